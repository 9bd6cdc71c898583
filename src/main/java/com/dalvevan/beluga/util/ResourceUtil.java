package com.dalvevan.beluga.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Finds the host app's resources by name, since the SDK ships without an R class of its own, and
 * builds the splash views' default animations in code.
 */
public class ResourceUtil {

	private static final String TAG = ResourceUtil.class.getSimpleName();

	/**
	 * length of every default animation in milliseconds.
	 */
	private static final long DEFAULT_DURATION = 500;

	/**
	 * the id of the host app's layout of that name, 0 when there is none.
	 */
	public static int findLayoutIdByName(Context context, String name) {

		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	/**
	 * the id of the host app's view id of that name, 0 when there is none.
	 */
	public static int findViewIdByName(Context context, String name) {

		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	/**
	 * the animation resource of that id, or null when it can't be loaded.
	 */
	public static Animation getAnimationById(Context context, int id) {

		try {

			return AnimationUtils.loadAnimation(context, id);

		} catch (Exception e) {

			LogHelper.e(TAG, "no animation for id " + id);

			return null;
		}
	}

	/**
	 * fades in.
	 */
	public static Animation getFullScreenInDefaultAnimation() {

		return withDuration(new AlphaAnimation(0f, 1f));
	}

	/**
	 * fades out.
	 */
	public static Animation getFullScreenOutDefaultAnimation() {

		return withDuration(new AlphaAnimation(1f, 0f));
	}

	/**
	 * slides up from below its place.
	 */
	public static Animation getBottomInDefaultAnimation() {

		return withDuration(new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
	}

	/**
	 * slides down out of its place.
	 */
	public static Animation getBottomOutDefaultAnimation() {

		return withDuration(new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
	}

	/**
	 * grows from its centre.
	 */
	public static Animation getCenterInDefaultAnimation() {

		return withDuration(new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f));
	}

	/**
	 * shrinks into its centre.
	 */
	public static Animation getCenterOutDefaultAnimation() {

		return withDuration(new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f));
	}

	/**
	 * fades in.
	 */
	public static Animation getFloatInDefaultAnimation() {

		return withDuration(new AlphaAnimation(0f, 1f));
	}

	/**
	 * fades out.
	 */
	public static Animation getFloatOutDefaultAnimation() {

		return withDuration(new AlphaAnimation(1f, 0f));
	}

	private static Animation withDuration(Animation animation) {

		animation.setDuration(DEFAULT_DURATION);

		return animation;
	}
}
