package com.dorbetra.torch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.dorbetra.R;

/**
 * The torch screen: the screen colour (MainAbsoluteLayout's background view), the colour bar in
 * its float layout, the flashlight and screen-light buttons below, and the hidden surface that the
 * camera previews into while the flash is on.
 */
public class TorchView extends AbsoluteLayout {

	// FlashlightAPI8 starts the camera preview on this surface
	public SurfaceView mFlashHideView;

	private ButtonPanelView mButtonPanel;

	/**
	 * Config.widthPixels and heightPixels must be set first; context must be the Activity, as
	 * FlashlightAPI8.checkFlashlight casts it.
	 */
	public TorchView(Context context)
	{
		super(context);
		
		// A one pixel surface under the screen colour, so the preview stays hidden.
		mFlashHideView = new SurfaceView(context);
		addView(mFlashHideView, new LayoutParams(1, 1, 0, 0));
		
		MainAbsoluteLayout mMainLayout = new MainAbsoluteLayout(context);
		addView(mMainLayout);
		
		// The colour bar fills the float layout (10005) and colours the background view (100007).
		LinearLayout floatLayout = (LinearLayout)mMainLayout.findViewById(10005);
		floatLayout.setBackgroundResource(R.drawable.colorpickerbk);
		ColorPickerView mColorPicker = new ColorPickerView(context, Config.widthPixels,
				Config.heightPixels/3, null, mMainLayout);
		mColorPicker.setOnTouchColorPickerViewListener(new ColorPickerView.OnTouchColorPickerViewListener() {
			public void onTouch() {
				PrintfLog.D("ColorPickerView touched");
			}
		});
		floatLayout.addView(mColorPicker);
		
		// The button panel is centred in the lower third. For 480x800 it is 480x180 at (0, 576).
		mButtonPanel = new ButtonPanelView(context);
		mButtonPanel.setBackgroundResource(R.drawable.button_panel);
		mButtonPanel.setOnTouchFlashlightButtonListener(new ButtonPanelView.onTouchFlashlightButtonListener() {
			public void onTouchListener(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					switchFlashlight();
			}
		});
		mButtonPanel.setOnTouchScreenlightButtonListener(new ButtonPanelView.onTouchScreenlightButtonListener() {
			public void onTouchListener(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					switchScreenlight();
			}
		});
		int panelHeight = Config.widthPixels*3/8;
		mMainLayout.addView(mButtonPanel, new LayoutParams(Config.widthPixels, panelHeight,
				0, Config.heightPixels*2/3 + (Config.heightPixels/3 - panelHeight)/2));
	}
	
	//Flashlight on and off; where the device has no flash, a message instead
	private void switchFlashlight()
	{
		FlashlightAPI api = FlashlightAPI.getAPI();
		if (!api.checkFlashlight(getContext()))
		{
			// ButtonPanelView has already shown the "on" image for this release.
			mButtonPanel.setImageButtonBg(10001, R.drawable.flashlight_action_up_bt);
			new AlertDialog.Builder(getContext())
					.setTitle(R.string.flashlight_title)
					.setMessage(R.string.flashlight_info)
					.setPositiveButton(R.string.strOK, null)
					.show();
			return;
		}
		if (Config.isIfFlashlightBright())
			api.disableFlashlight();
		else
			api.enableFlashlight(this);
	}
	
	//Screen light: full brightness, or back to the system's brightness
	private void switchScreenlight()
	{
		Config.setIfScreenHighLight(!Config.isIfScreenHighLight());
		Window window = ((Activity)getContext()).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = Config.isIfScreenHighLight() ? 1.0f
				: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		window.setAttributes(lp);
	}

}
