/*
 * Shows the hot-apps screen in one of two forms chosen by the intent's "type" extra: a WebView
 * loading the intent's data URL, or a list of ad records that AdManager returns for the
 * "ha_adinfo" extra. The list form keeps those records in adInfos, which HotAppsAdapter renders
 * and HotAppsItemClickListener reads on tap. trackedPackages collects packages whose impression
 * has been tracked, so the adapter skips them. Each branch reports success or failure through
 * AdManager.
 */
package com.dalvevan.beluga.hotapps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * hotapps activity : 1). request from api 2). show web url
 */
public class HotAppsActivity extends Activity {
	final static String TAG = HotAppsActivity.class.getSimpleName();
	public static final String KEY_TYPE = "type";

	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_WEB = 1;
	public static final int TYPE_API = 2;

	private int requestType = TYPE_WEB;
	private String adInfo;

	private LayoutParams layoutParams;

	private LinearLayout rootLayout;
	private ImageView titleImage;
	private ListView adList;
	private WebView webView;
	private WebChromeClient webChromeClient = new HotAppsWebChromeClient(this);

	private WebViewClient webViewClient = new HotAppsWebViewClient(this);;

	/**
	 * Raw list of HotAppsAdInfo records shared with the adapter and click listener, which read it
	 * by position.
	 */
	ArrayList adInfos = new ArrayList();
	/**
	 * Key and value are both the package name; only the presence of the key is checked.
	 */
	HashMap trackedPackages = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; these enable the title-bar
		// progress indicators that the web clients show and hide.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);

		// A missing extra gives TYPE_UNKNOWN, which falls to the default branch and finishes.
		requestType = getIntent().getIntExtra(KEY_TYPE, TYPE_UNKNOWN);
		adInfo = getIntent().getStringExtra("ha_adinfo");

		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		rootLayout.removeAllViews();

		LogHelper.d(TAG, "request type (0-url , 1-api) :" + requestType);
		switch (requestType) {
			case TYPE_WEB:
				// The page to show comes as the intent's data.
				String url = getIntent().getDataString();
				if (TextUtils.isEmpty(url)) {
					LogHelper.d(TAG, "url is empty , finish .");
					AdManager.dispatchShowAdsFailedMessage(4, "hot apps url is empty .");
					// finish() does not end onCreate, so after the break the empty root layout is
					// still set as the content.
					finish();
					break;
				}

				webView = new WebView(this);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(webViewClient);
				webView.setWebChromeClient(webChromeClient);
				rootLayout.addView(webView, layoutParams);
				webView.loadUrl(url);

				LogHelper.i(TAG, "hot apps show ads successed .");
				AdManager.dispatchShowAdsSuccessedMessage(4, "hot apps show ads successed .");

				break;
			case TYPE_API:
				adInfos = AdManager.getAvailableAdInfos(4, adInfo);
				// A null list closes the screen without sending a failure message, unlike the
				// empty-URL case.
				if (adInfos == null) {
					finish();
					break;
				}
				titleImage = new ImageView(this);

				Bitmap bitmap = null;
				try {
					InputStream title = this.getAssets().open("hotapps_title.png");
					bitmap = BitmapFactory.decodeStream(title);
					title.close();
					titleImage.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				rootLayout.addView(titleImage, paramsTitle);

				adList = new ListView(this);
				adList.setCacheColorHint(Color.TRANSPARENT);
				adList.setBackgroundColor(Color.WHITE);
				try {
					InputStream dividerImage = this.getAssets().open("hotapps_divider.png");
					BitmapDrawable divider = new BitmapDrawable(dividerImage);
					dividerImage.close();
					adList.setDivider(divider);
				} catch (Exception e) {
					e.printStackTrace();
				}
				adList.setAdapter(new HotAppsAdapter(this));
				adList.setOnItemClickListener(new HotAppsItemClickListener(this));

				rootLayout.addView(adList, layoutParams);

				LogHelper.i(TAG, "hot apps show ads successed .");
				AdManager.dispatchShowAdsSuccessedMessage(4, "hot apps show ads successed .");

				break;
			default:
				LogHelper.i(TAG, "hot apps request type error .");
				AdManager.dispatchShowAdsFailedMessage(4, "hot apps request type error .");
				finish();

				break;
		}

		// Reached on every branch, including those that called finish().
		setContentView(rootLayout);
	}
}
