package com.dalvevan.beluga.view;

/**
 * Created by each CachedImageView, which keeps no reference to it.
 */
final class ViewScrollListener {

	ViewScrollListener(CachedImageView view) {
	}
}
