/*
 * Hosts a measuring tool set (ruler, diagonal ruler, protractor, level, compass, torch, about page
 * and a menu) in one activity, building a fresh content view each time a screen is chosen.
 * onCreate records the screen size with the shorter side in devicewidth and the longer side in
 * devicehigh, queues analytics start-up, and then shows a license prompt whose callback runs
 * showMain. showMain either asks once for the screen size through a dialog or goes straight to
 * startAndroidRuler, which picks a screen from the launch intent's data. The tool and menu screens
 * write an index to World.g_CurrentView, which onResume, onPause and onKeyDown read. Ads are
 * requested only when the launch intent carries no numeric view index.
 */
package com.dorbetra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalvevan.beluga.analytics.ZTracker;
import com.dalvevan.beluga.model.AdListener;
import com.dalvevan.beluga.model.UserConfig;
import com.dalvevan.beluga.model.info.AdManager;
import com.dalvevan.beluga.service.BelugaBoost;
import com.dorbetra.callback.CallBack;
import com.dorbetra.callback.MenuAction;
import com.dorbetra.torch.Config;
import com.dorbetra.torch.TorchView;
import com.dorbetra.util.LogApi;
import com.dorbetra.util.MediaPlayerAdapter;
import com.dorbetra.util.Util;
import com.dorbetra.view.AboutView;
import com.dorbetra.view.CompassView;
import com.dorbetra.view.FlashLightView;
import com.dorbetra.view.LevelMachine;
import com.dorbetra.view.LoadView;
import com.dorbetra.view.MenuView;
import com.dorbetra.view.MySpin;
import com.dorbetra.view.ProtractorView;
import com.dorbetra.view.RulerDiagonalView;
import com.dorbetra.view.RulerView;
import com.dorbetra.view.SettingView;

public class AndroidRuler extends MainActivity {
	/**
	 * Used by onResume and onPause to hold or release the screen wake lock while the torch (index
	 * 15) is current, and checked for null before each use.
	 */
	private static FlashLightView flashLightView;
	/**
	 * Set to this activity in onCreate and used as the Context for views and dialogs built later,
	 * so those calls depend on onCreate having run.
	 */
	public static Context mContext;
	/**
	 * After onCreate, devicehigh holds the longer screen side and devicewidth the shorter side in
	 * pixels, whatever the orientation, and every layout in this class is sized from them.
	 */
	public static int devicehigh = 0;
	public static int devicewidth = 0;
	/**
	 * Opened in showMain, and onSettingDialog writes to it, so the dialog must only appear after
	 * showMain has assigned it.
	 */
	public static SharedPreferences preferences;
	private static MenuView menuView;
	private UpdateModel update;
	public Button menuHome;
	private static final String BELUGA_TAG = "Beluga";
	/**
	 * Message codes for mHandler, which runs the ad and analytics calls on the main thread.
	 */
	private static final int MSG_SHOW_BELUGA_ADS = 1;
	private static final int MSG_INIT_BELUGA_ADS = 2;
	private static final int MSG_INIT_BELUGA_ANALYTICS = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogApi.DebugV("onCreate");

		// Posted to the handler rather than called directly, so the tracker starts after onCreate
		// returns.
		mHandler.sendEmptyMessage(MSG_INIT_BELUGA_ANALYTICS); //初始化统计
		mContext = this;
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		float ydpi = dm.ydpi;

		// Example: an 800x480 landscape display gives h = 800, then devicewidth = 480 and
		// devicehigh = 800, so later layouts always treat the longer side as the height.
		AndroidRuler.devicehigh = display.getHeight();
		AndroidRuler.devicewidth = display.getWidth();
		int h= AndroidRuler.devicehigh > AndroidRuler.devicewidth ? AndroidRuler.devicehigh
				: AndroidRuler.devicewidth;
		AndroidRuler.devicewidth = AndroidRuler.devicehigh < AndroidRuler.devicewidth ? AndroidRuler.devicehigh
				: AndroidRuler.devicewidth;
		AndroidRuler.devicehigh = h;
		
		// Runs once the license prompt is done. The main screen is set up first, and then the
		// launch intent is probed. When there is no data (getData returns null and the call
		// throws) or the part after the scheme is not an integer, the catch queues ad
		// initialisation instead.
		CallBack callBack = new CallBack() {
			public void excute() {
				showMain();
				try {
					Intent intent = getIntent();
					Uri data = intent.getData();
					Integer.parseInt(data.getSchemeSpecificPart());
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_INIT_BELUGA_ADS);
				}
			}
		};
		UtoooEula.show(this, callBack);
	}

	/**
	 * Handles the queued messages in order: analytics comes first from onCreate, ad setup follows
	 * the license callback, and splash and push display run only after the ad listener reports a
	 * successful spec sync.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_BELUGA_ADS:
				BelugaBoost bb = new BelugaBoost(AndroidRuler.this);
				bb.showSplashWindow();
				bb.showPushNotification();
				break;
			case MSG_INIT_BELUGA_ADS:
				initAds();
				break;
			case MSG_INIT_BELUGA_ANALYTICS:
				ZTracker.init(getApplicationContext());	
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Registers the listener before setting the user config and requesting ads, so the success
	 * callback is in place when the request completes. Of all the callbacks, only
	 * syncSpecSuccessed acts, and it posts MSG_SHOW_BELUGA_ADS rather than showing ads inside the
	 * callback.
	 */
	private void initAds() {
	       AdManager.initialize(getApplicationContext());
	       //设置回调
			AdManager.setAdListener(new AdListener() {
				@Override
				public void syncSpecSuccessed(String message) {
					mHandler.sendEmptyMessage(MSG_SHOW_BELUGA_ADS);
					//请求成功的回调接口-- 这里展示开屏广告和推送
				}

				@Override
				public void syncSpecFailed(String message) {
					//请求失败的回调接口
				}

				@Override
				public void syncAdInfoSuccessed(int adType, String message) {
					//广告同步成功的回调接口
				}

				@Override
				public void syncAdInfoFailed(int adType, String message) {
					//广告同步失败的回调接口
				}

				@Override
				public void showAdsSuccessed(int adType, String message) {
					//用户配置显示完毕的回调接口
				}

				@Override
				public void showAdsFailed(int adType, String message) {
					//用户配置显示失败的回调接口
				}
			});

			//设置用户配置
			UserConfig userConfig = new UserConfig();
			userConfig.setPublisherId("YOUR_PUBLISHER_ID");
			userConfig.setAppId("YOUR_APP_ID");
			// 是否展示开屏广告 true 展示或 false 不展示
			userConfig.setOpenSplashWindow(true);
			// 是否展示拉活推送 true 展示或 false 不展示
			userConfig.setOpenPushNotification(true);
			AdManager.setUserConfig(userConfig);

			//贝鲁加，请求广告
			BelugaBoost belugaBoost = new BelugaBoost(this);
			belugaBoost.requestAds();
	}

	@Override
	public void onResume() {
		// The torch keeps the screen awake only while it is the current view, and onPause releases
		// the same lock.
		if (World.g_CurrentView == 15 && flashLightView != null)
			flashLightView.wakeLock();

		super.onResume();
		ZTracker.onResume(this); // 统计时长
	}

	public void showMain() {
		// screensize is stored in hundredths: a stored 320 becomes a World.ScreenSize of 3.2, and
		// onSettingDialog writes it back as Math.round(ScreenSize * 100). isfirsttelent defaults
		// to true, so a fresh install asks for the size before any tool is shown.
		preferences = getSharedPreferences("AndroidRuler", MODE_PRIVATE);
		boolean isFirstTelent = preferences.getBoolean("isfirsttelent", true);
		World.ScreenSize = preferences.getInt("screensize", 320) / 100.0;
		if (isFirstTelent) {
			onSettingDialog();	
		} else {
			startAndroidRuler();
		}
	}

	/**
	 * Replaces the content with a full-screen loading view. The menu callback shows it before
	 * switching screens, and the next setContentView discards it.
	 */
	public void showLoadView()

	{
		LoadView loadView = new LoadView(mContext);
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		AbsoluteLayout.LayoutParams alpLoadVoew = new AbsoluteLayout.LayoutParams(
				devicewidth, devicehigh, 0, 0);
		mainLayout.addView(loadView, alpLoadVoew);
	}

	/**
	 * Parses the launch intent's data into a view index; for example, custom:5 has the
	 * scheme-specific part "5" and opens the protractor. Missing data or a non-numeric part leaves
	 * 0, which showView turns into the menu. A failure while clearing extras happens after the
	 * index is assigned, so the parsed value is kept.
	 */
	public void startAndroidRuler() {
		int witchView = 0;
		try {
			Intent intent = getIntent();
			Uri data = intent.getData();
			witchView = Integer.parseInt(data.getSchemeSpecificPart());
			intent.getExtras().clear();
		} catch (Exception e) {

		}
		showView(witchView);
	}

	/**
	 * These indices match the values each show method writes to World.g_CurrentView. Anything not
	 * listed, including 0, falls through to the menu.
	 */
	public void showView(int viewIndex) {
		switch (viewIndex) {
		case 3:
			showRuler();
			break;
		case 5:
			showProtractorView();
			break;
		case 11:
			showLevelMachine();
			break;
		case 15:
			showFlashLight();
			break;
		case 16:
			showCompassView();
			break;

		case 1:
			onAboutDialog();
			break;
		default:
			showMenuView();
			break;
		}
	}

	boolean isAddBtnRunning = false;
	boolean isSubBtnRunning = false;

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The options menu is cleared and rebuilt on each request. onCreateOptionsMenu shows the
	 * in-app menu screen and returns false, so no system options menu is displayed.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		onCreateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		showMenuView();
		return false;
	}

	public void showCompassView() {
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		World.g_CurrentView = 16;
		CompassView compassView = new CompassView(mContext, devicewidth,
				devicehigh);
		mainLayout.addView(compassView, new AbsoluteLayout.LayoutParams(
				devicewidth, devicehigh, 0, 0));
		addHomeMenuButton();
	}

	/**
	 * Calibration screen, opened from the ruler's calibration button (index 6); its finish
	 * callback returns to the ruler.
	 */
	private void showSettingOperation() {
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		World.g_CurrentView = 6;
		CallBack finishBack = new CallBack() {
			public void excute() {
				showRuler();
			}
		};
		SettingView settingView = new SettingView(this, devicewidth, devicehigh,
				finishBack);
		mainLayout.addView(settingView);
		addHomeMenuButton();

	}

	/**
	 * The left arrow goes to the ruler and the right arrow to the diagonal ruler. Right arrows
	 * cycle ruler → protractor → diagonal ruler → ruler, and left arrows go the other way.
	 */
	private void showProtractorView() {
		LogApi.DebugV("showProtractorView");
		final ProtractorView ViewProtractor = new ProtractorView(this,
				devicewidth, devicehigh);
		World.g_CurrentView = 5;
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		mainLayout.addView(ViewProtractor);
		ViewProtractor.ibRight = new ImageButton(mContext);
		ViewProtractor.ibRight.setBackgroundResource(R.drawable.right);
		ViewProtractor.ibLeft = new ImageButton(mContext);
		ViewProtractor.ibLeft.setBackgroundResource(R.drawable.left);
		LinearLayout llButton = new LinearLayout(mContext);
		// Button sizes scale from a 480-pixel-wide design. On a 720-pixel-wide screen, each button
		// is 720*82/480 = 123 by 720*58/480 = 87 pixels.
		LinearLayout.LayoutParams alpRight = new LinearLayout.LayoutParams(
				devicewidth * 82 / 480, devicewidth * 58 / 480);
		llButton.addView(ViewProtractor.ibLeft, alpRight);
		llButton.addView(ViewProtractor.ibRight, alpRight);

		// Each arrow swaps to its pressed image on ACTION_DOWN, then restores the normal image and
		// changes screen on ACTION_UP. Returning false leaves the event to the button's own
		// handling.
		ViewProtractor.ibRight.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewProtractor.ibRight
							.setBackgroundResource(R.drawable.right_down);
					break;
				case MotionEvent.ACTION_UP:
					ViewProtractor.ibRight
							.setBackgroundResource(R.drawable.right);
					showRulerDiagonalView();
					break;
				default:
					break;
				}
				return false;
			}
		});
		ViewProtractor.ibLeft.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewProtractor.ibLeft
							.setBackgroundResource(R.drawable.left_down);
					break;
				case MotionEvent.ACTION_UP:
					ViewProtractor.ibLeft
							.setBackgroundResource(R.drawable.left);
					showRuler();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// The arrow bar is 164/480 of the width and sits on the bottom edge. For a width of 480
		// and a height of 800, it is 164x58 at x 158, y 742.
		AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(
				devicewidth * 164 / 480, devicewidth * 58 / 480, devicewidth
						* 158 / 480, devicehigh - devicewidth * 58 / 480);
		mainLayout.addView(llButton, ll);
		addHomeMenuButton();
		setContentView(mainLayout);
	}

	/**
	 * Diagonal ruler (index 4). Its right arrow leads to the ruler and its left arrow to the
	 * protractor, with the same bar layout as the other measuring screens.
	 */
	private void showRulerDiagonalView() {
		final RulerDiagonalView ViewRulerDiagonal = new RulerDiagonalView(
				this, devicewidth, devicehigh);
		World.g_CurrentView = 4;
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		mainLayout.addView(ViewRulerDiagonal);
		ViewRulerDiagonal.ibRight = new ImageButton(mContext);
		ViewRulerDiagonal.ibRight.setBackgroundResource(R.drawable.right);
		ViewRulerDiagonal.ibLeft = new ImageButton(mContext);
		ViewRulerDiagonal.ibLeft.setBackgroundResource(R.drawable.left);
		LinearLayout llButton = new LinearLayout(mContext);
		LinearLayout.LayoutParams alpRight = new LinearLayout.LayoutParams(
				devicewidth * 82 / 480, devicewidth * 58 / 480);
		llButton.addView(ViewRulerDiagonal.ibLeft, alpRight);
		llButton.addView(ViewRulerDiagonal.ibRight, alpRight);
		llButton.setGravity(Gravity.CENTER);
		ViewRulerDiagonal.ibRight
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							ViewRulerDiagonal.ibRight
									.setBackgroundResource(R.drawable.right_down);
							break;
						case MotionEvent.ACTION_UP:
							ViewRulerDiagonal.ibRight
									.setBackgroundResource(R.drawable.right);
							showRuler();
							break;
						default:
							break;
						}
						return false;
					}
				});
		ViewRulerDiagonal.ibLeft.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewRulerDiagonal.ibLeft
							.setBackgroundResource(R.drawable.left_down);
					break;
				case MotionEvent.ACTION_UP:
					ViewRulerDiagonal.ibLeft
							.setBackgroundResource(R.drawable.left);
					showProtractorView();
					break;
				default:
					break;
				}
				return false;
			}
		});
		AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(
				devicewidth * 164 / 480, devicewidth * 58 / 480, devicewidth
						* 158 / 480, devicehigh - devicewidth * 58 / 480);
		mainLayout.addView(llButton, ll);
		addHomeMenuButton();
		setContentView(mainLayout);
	}

	/**
	 * Ruler (index 3). The right arrow leads to the protractor, the left arrow to the diagonal
	 * ruler, and the calibration button to the settings screen.
	 */
	private void showRuler() {
		LogApi.DebugV("showRuler");
		World.g_CurrentView = 3;
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		final RulerView ViewRuler = new RulerView(this, devicewidth,
				devicehigh, false);
		mainLayout.addView(ViewRuler);
		ViewRuler.ibRight = new ImageButton(mContext);
		ViewRuler.ibRight.setBackgroundResource(R.drawable.right);
		ViewRuler.ibLeft = new ImageButton(mContext);
		ViewRuler.ibLeft.setBackgroundResource(R.drawable.left);
		LinearLayout llButton = new LinearLayout(mContext);
		LinearLayout.LayoutParams alpRight = new LinearLayout.LayoutParams(
				devicewidth * 82 / 480, devicewidth * 58 / 480);
		llButton.addView(ViewRuler.ibLeft, alpRight);
		llButton.addView(ViewRuler.ibRight, alpRight);

		ViewRuler.ibRight.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewRuler.ibRight.setBackgroundResource(R.drawable.right_down);
					break;
				case MotionEvent.ACTION_UP:
					ViewRuler.ibRight.setBackgroundResource(R.drawable.right);
					showProtractorView();
					break;
				default:
					break;
				}
				return false;
			}
		});
		ViewRuler.ibLeft.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewRuler.ibLeft.setBackgroundResource(R.drawable.left_down);
					break;
				case MotionEvent.ACTION_UP:
					ViewRuler.ibLeft.setBackgroundResource(R.drawable.left);
					showRulerDiagonalView();
					break;
				default:
					break;
				}
				return false;
			}
		});

		AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(
				devicewidth * 164 / 480, devicewidth * 58 / 480, devicewidth
						* 158 / 480, devicehigh - devicewidth * 58 / 480);
		mainLayout.addView(llButton, ll);
		// The calibration button sits to the right of the arrow bar. For a width of 480 and a
		// height of 800, it is 70x60 at x 330, y 740. Unlike the arrow buttons, ibCalibration is
		// not assigned in this method.
		AbsoluteLayout.LayoutParams alpCalibration = new AbsoluteLayout.LayoutParams(
				devicewidth * 70 / 480, devicewidth * 60 / 480, devicewidth
						* 330 / 480, devicehigh - devicewidth * 60 / 480);
		mainLayout.addView(ViewRuler.ibCalibration, alpCalibration);
		ViewRuler.ibCalibration.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewRuler.ibCalibration
							.setBackgroundResource(R.drawable.calibaration_down);
					break;
				case MotionEvent.ACTION_UP:
					ViewRuler.ibCalibration
							.setBackgroundResource(R.drawable.calibaration);
					showSettingOperation();
					break;
				default:
					break;
				}
				return false;
			}
		});
		addHomeMenuButton();
		setContentView(mainLayout);
	}

	public void addHomeMenuButton() {

	}

	/**
	 * Shows a fixed notice whose OK button only dismisses the dialog.
	 */
	private void infoTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setTitle("温馨提示")
				.setMessage("因移动CP评比公平，关于信息暂时屏蔽。请您谅解")
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}
						}).show();
	}

	/**
	 * Full-screen about page, recorded as index 1 so that the back key returns to the menu.
	 */
	private void onAboutDialog() {
		
		AboutView aboutView = new AboutView(this, true, devicewidth,
				devicehigh);
		aboutView.setBackgroundColor(0xFF131313);
		
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		World.g_CurrentView = 1;
		mainLayout.addView(aboutView, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
		addHomeMenuButton();
	}

	/**
	 * Only the negative button saves. It stores the spinner's size in hundredths (3.5 becomes
	 * 350), clears the first-run flag so showMain skips this dialog next time, and then opens the
	 * start screen. It relies on the preferences already opened by showMain.
	 */
	public void onSettingDialog() {
		final MySpin spin = new MySpin(mContext, World.ScreenSize);
		new AlertDialog.Builder(mContext)
				.setView(spin.view)
				.setNegativeButton(R.string.res_sSetDialogSet,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								World.ScreenSize = spin.mScreenSize;
								preferences
										.edit()
										.putInt("screensize",
												(int) Math.round(World.ScreenSize * 100))
										.commit();
								preferences.edit()
										.putBoolean("isfirsttelent", false)
										.commit();
								startAndroidRuler();

							}
						})
				.show();
	}

	/**
	 * Releases the torch wake lock taken in onResume before the activity leaves the foreground.
	 */
	protected void onPause() {
		if (World.g_CurrentView == 15  && flashLightView != null)
			flashLightView.wakeUnlock();
		super.onPause();
		ZTracker.onPause(this);
	}

	/**
	 * broadcastReceiver is not declared here, so it is inherited. It is unregistered before
	 * super.onDestroy.
	 */
	public void onDestroy() {
		LogApi.DebugV("onDestroy");
		if (menuHome != null) {
			menuHome = null;
		}
		if (menuView != null) {
			menuView = null;
		}
		// World's fields are static and outlive this activity, so the current view is reset to 0
		// for the next start.
		World.g_CurrentView = 0;
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Full-screen level (index 11), sized from the stored screen dimensions.
	 */
	public void showLevelMachine() {
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		World.g_CurrentView = 11;
		LevelMachine view = new LevelMachine(mContext, devicewidth, devicehigh);
		mainLayout.addView(view, new AbsoluteLayout.LayoutParams(devicewidth,
				devicehigh, 0, 0));
	}

	/**
	 * Menu screen (index 13). Setting g_bMenuEnable lets the next tap through; the callback clears
	 * it at once, so further taps are ignored until showMenuView runs again.
	 */
	public void showMenuView() {
		Log.d(BELUGA_TAG, "[showMenuView] .");
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		World.g_bExitMenu = true;
		World.g_bMenuEnable = true;
		World.g_CurrentView = 13;
		int siderLen = devicewidth > devicehigh ? devicehigh : devicewidth;
		if (siderLen <= 400) {
			int innerLen = siderLen - 20;
		}

		// Actions 6, 8, 9 and 11 hand off to the landscape activity with indices 10, 12, 17 and 8.
		// Actions 1 (store page) and 2 (share) skip the loading view and redraw the menu, which
		// also re-enables taps, while starting an outside activity.
		MenuAction menuAction = new MenuAction() {
			public void onClickMenu(int nAction) {
				if (!World.g_bMenuEnable)
					return;
				World.g_bMenuEnable = false;
				Log.d("nAction1", nAction + " " + "yes");
				// 分享和市场页面不显示加载界面
				if (nAction != 2 && nAction != 1)
					showLoadView();
				Log.d("nAction2", nAction + " " + "yes");
				switch (nAction) {
		
				case 0:
					onAboutDialog();
					
					break;
		
				case 3:
					showFlashLight();
					break;
				case 4:
					showRuler();
					break;
				case 5:
					showCompassView();
					break;
				case 6:// 星象图点
					showLandscapeApp(10);
					break;
				case 9:
					showLandscapeApp(17);
					break;
				case 8:// 吉他临时
					showLandscapeApp(12);
					break;
				case 1: {
					World.g_CurrentView = 19;
					showMenuView();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.dorbetra"));
					startActivity(intent);
					break;
				}
				case 2: {// 分享给好友
					World.g_CurrentView = 18;
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent
							.putExtra(Intent.EXTRA_SUBJECT,
									getString(R.string.ShareTitle));
					intent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.ShareText));
					startActivity(Intent.createChooser(intent,
							getString(R.string.ShareTitle)));
					showMenuView();
					break;
				}
				case 10:
					showLevelMachine();
					break;
				case 11:
					showLandscapeApp(8);
					break;
				}
			}

			
		};
		MenuView menuView = new MenuView(this, devicewidth, devicehigh,
				menuAction);
		menuView.setBackgroundColor(0xFF000000);
		Log.d("Beluga", "Device High :"+ devicehigh + ",width :" +devicewidth);
		mainLayout.addView(menuView, new AbsoluteLayout.LayoutParams(devicewidth,
				devicehigh, 0, 0));
		setContentView(mainLayout);
		if (!this.getResources().getConfiguration().locale.getCountry()
				.equalsIgnoreCase("CN")) {
			 
		}
	}

	/**
	 * The back key returns to the menu from any other screen and asks to quit on the menu itself.
	 * The menu key always opens the quit prompt. Both return false after their handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (World.g_CurrentView != 13) {
				showMenuView();
			} else {
				quitApp();
			}
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (World.g_CurrentView == 13) {
					quitApp();
			} else {
				quitApp();
			}

			return false;
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
		    // Volume keys move the music stream by one step (at level 5, up gives 6 and down gives
		    // 4), then play a sound at the new level and return true so the key counts as handled.
		    AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		    int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		        volume = volume + 1;
		    else
		        volume = volume - 1;

		    am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
		    MediaPlayerAdapter.init(AndroidRuler.mContext);
	        MediaPlayerAdapter.setVolume(volume);
	        MediaPlayerAdapter.playRight();
		    super.onKeyDown(keyCode, event);
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void finish() {
		super.finish();
	}

	/**
	 * Passes the index as data of the form custom:N, whose scheme-specific part is the number N.
	 * This activity then finishes, so it does not stay beneath the landscape one.
	 */
	private void showLandscapeApp(int viewIndex) {
		Intent intent = new Intent();
		intent.setClass(this, AndroidRulerLandscape.class);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:" + viewIndex));
		startActivity(intent);
		finish();
	};

	/**
	 * Icon edge lengths in pixels for the quit dialog, chosen by screen width in quitApp.
	 */
	final static int TITLE_ICON_LARGE_SIZE = 70;
	final static int TITLE_ICON_SMALL_SIZE = 40;
	final static int TITLE_ICON_XMID_SIZE = 50;
	final static int TITLE_ICON_XSMALL_SIZE = 25;

	/**
	 * Scales the app icon by screen width: above 1000 it uses 50; from 481 to 1000, and at exactly
	 * 480, it uses 70; from 320 to 479 it uses 40; below 320 it uses 25. Yes calls the inherited
	 * close(), and No only dismisses the dialog.
	 */
	public void quitApp() {

		Bitmap bmpIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		int h = 0;
		if (AndroidRuler.devicewidth > 1000) {
			h = TITLE_ICON_XMID_SIZE;
		} else if (AndroidRuler.devicewidth > 480) {
			h = TITLE_ICON_LARGE_SIZE;
		} else if (AndroidRuler.devicewidth == 480) {
			h = TITLE_ICON_LARGE_SIZE;
		} else if (AndroidRuler.devicewidth >= 320) {
			h = TITLE_ICON_SMALL_SIZE;
		} else {
			h = TITLE_ICON_XSMALL_SIZE;
		}
		bmpIcon = Util.changeBitmap(bmpIcon, h, h);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.Info)
				.setMessage(R.string.ExitAppInfo)
				.setIcon(new BitmapDrawable(bmpIcon));
		builder.setPositiveButton(R.string.Yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						close();
					}
				});
		builder.setNeutralButton(R.string.No,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * Ensures that the torch Config gets portrait sizes, with the height as the longer side,
	 * before TorchView is built.
	 */
	public void showFlashLight() {
		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(0xFF131313);
		setContentView(mainLayout);
		World.g_CurrentView = 15;
		if(devicehigh < devicewidth)
		{
			int temp = devicehigh;
			devicehigh = devicewidth;
			devicewidth = temp;
		}
		Config.setWidthPixels(devicewidth);
		Config.setHeightPixels(devicehigh);
		TorchView torchView = new TorchView(this);
		torchView.setBackgroundColor(0xFF131313);
		
		mainLayout.addView(torchView, new AbsoluteLayout.LayoutParams(devicewidth,
				devicehigh, 0, 0));	
		addHomeMenuButton();
	}
	
	/**
	 * Scales a drawable resource to exactly nDestWidth x nDestHeight, ignoring its aspect ratio,
	 * and sets the result as the button background. Example: a 100x50 image with a target of 82x58
	 * is scaled by 0.82 horizontally and 1.16 vertically.
	 */
	public void SetButtonImage(ImageButton Btn,
								int nDestWidth, 
								int nDestHeight, 
								int nResourceID)
	{
		Bitmap bitmapOrg = BitmapFactory.decodeResource(this.getResources(),
				nResourceID);
		int nBottomOrgWidth = bitmapOrg.getWidth();
		int nBottomOrgHeight = bitmapOrg.getHeight();

		float fScaleX = nDestWidth / (float) nBottomOrgWidth;
		float fScaleY = nDestHeight / (float) nBottomOrgHeight;
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(fScaleX, fScaleY);
		// The filter flag smooths the scaled bitmap instead of sampling the nearest pixels.
		Bitmap bitmapLast = Bitmap.createBitmap(bitmapOrg, 0, 0, nBottomOrgWidth,
				nBottomOrgHeight, matrix, true);
		// 创建bitmapdrawable对象
		BitmapDrawable bd = new BitmapDrawable(bitmapLast);
		Btn.setBackgroundDrawable(bd);
	}
}
