/*
 * Builds a row of two image buttons, flashlight and screen light, placed by absolute pixel offsets
 * derived from Config.widthPixels. Each button gets its own touch listener that swaps the button's
 * background image on press and release. That listener then forwards the same event to an external
 * listener registered through the matching setter. The image shown on release is chosen from
 * Config's flashlight or screen-light flag as it stands before the external listener runs.
 * Config.widthPixels must be set before construction, and the external listeners before the first
 * touch.
 */
package com.dorbetra.torch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.dorbetra.R;

//功能定义：ButtonPanelView主要是“手电筒，屏幕灯”按钮面板
// 以父布局为绝对布局的子布局

//ButtonPanelView is the panel holding the buttons of
//"flashlight and screen light".
//It is a sub layout of the parent layout, whose type is android.widget.AbsoluteLayout,
//and its own layout is also set as AbsoluteLayout type.

public class ButtonPanelView extends AbsoluteLayout { 
		
	private onTouchPaletteButtonListener mOnTouchPaletteButtonListener;
	
	/**
	 * Receives every touch event of the flashlight button after its image is updated;
	 * FlashlightButtonTouchListener calls it without a null check, so it must be set before the
	 * button is touched.
	 */
	private onTouchFlashlightButtonListener mOnTouchFlashlightButtonListener;
	
	/**
	 * Same role and precondition for the screen-light button, called from
	 * ScreenlightButtonTouchListener.
	 */
	private onTouchScreenlightButtonListener mOnTouchScreenlightButtonListener;
	
	
	
	
	public ButtonPanelView(Context context)
	{
		
		super(context);
		
		// 手电筒按钮
		//Flashlight button
		
		ImageButton mFlashlightButton = new ImageButton(context);
		
		// The fixed ids 10001 and 10002 are how the constructor and both touch listeners find each
		// button again through findViewById.
		mFlashlightButton.setId(10001);
		mFlashlightButton.setBackgroundResource(R.drawable.flashlight_action_up_bt);
		
		//屏幕灯按钮
		//Screenlight button
		
		ImageButton mScreenlightButton = new ImageButton(context);

		mScreenlightButton.setId(10002);
		mScreenlightButton.setBackgroundResource(R.drawable.screenlight_action_up_bt);
		
		// Each button is a third of the width wide and 3/8 of it tall at y 0, and the x offsets
		// 5/48 and 27/48 leave equal side margins: with width 480 the buttons are 160x180 at x 50
		// and 270, the second ends at 430, so 50 px remain on each side.
		LayoutParams params1 = new LayoutParams(Config.widthPixels/3,
				Config.widthPixels*3/8,Config.widthPixels*5/48,0);
		LayoutParams params3 = new LayoutParams(Config.widthPixels/3,
				Config.widthPixels*3/8,Config.widthPixels*27/48,0);
		
		addView(mFlashlightButton,params1);
		addView(mScreenlightButton,params3);
		
		findViewById(10001).setOnTouchListener(new FlashlightButtonTouchListener());
		findViewById(10002).setOnTouchListener(new ScreenlightButtonTouchListener());
		
		
	}

	/**
	 * Looks the button up by id on every call; an id that is not a child added in the constructor
	 * yields null here.
	 */
	public void setImageButtonBg(int buttonID,int DrawableID)
	{
		ImageButton ib = (ImageButton)findViewById(buttonID);
		ib.setBackgroundResource(DrawableID);
	}
	
	
	
	// 取色面板按钮监听器
	//Palette button listener's initialization and establishment
	
	public void setOnTouchPaletteButtonListener(onTouchPaletteButtonListener listener)
	{
		mOnTouchPaletteButtonListener = listener;
	}
	
	public interface onTouchPaletteButtonListener{
		void onTouchListener(View v,MotionEvent event);
	}
	
	
	
	// 手电筒按钮监听器
	//Flashlight button listener's initialization and establishment
	
	public void setOnTouchFlashlightButtonListener(onTouchFlashlightButtonListener listener)
	{
		mOnTouchFlashlightButtonListener = listener;
	}
	
	
	
	
	public interface onTouchFlashlightButtonListener{
		void onTouchListener(View v,MotionEvent event);
	}
	
	
	
	// 屏幕灯按钮监听器
	//Screenlight button listener's initialization and establishment 
	
	public void setOnTouchScreenlightButtonListener(onTouchScreenlightButtonListener listener)
	{
		mOnTouchScreenlightButtonListener = listener;
	}
	
	public interface onTouchScreenlightButtonListener{
		void onTouchListener(View v,MotionEvent event);
	}
	
	
	
	
	// 手电筒按钮侦听器
	//Flashlight button touch listener
	
	class FlashlightButtonTouchListener implements OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
	
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				setImageButtonBg(10001,R.drawable.flashlight_action_down_bt);
			break;
		
			case MotionEvent.ACTION_UP:
				// The released image depends on the flashlight flag read now, before the external
				// listener below is called with this event.
				if(Config.isIfFlashlightBright())
				{
					setImageButtonBg(10001,R.drawable.flashlight_action_up_bt);
				}
				else
				{
					setImageButtonBg(10001,R.drawable.flashlight_action_bt);
				}
			break;
			}
			
			// 每个触摸事件都转发给外部监听器
			mOnTouchFlashlightButtonListener.onTouchListener(v, event);
		
			// Returning false leaves the event unconsumed by this listener, so the ImageButton's
			// own touch handling still runs.
			return false;
		}
	
	}
	
	
	// 屏幕灯按钮侦听器
	//Screenlight button touch listener
	
	class ScreenlightButtonTouchListener implements OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
		
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				setImageButtonBg(10002,R.drawable.screenlight_action_down_bt);
			break;
		
			case MotionEvent.ACTION_UP:
				// The released image depends on the screen-light flag read now, before the
				// external listener below sees the event.
				if(Config.isIfScreenHighLight())
				{
					setImageButtonBg(10002,R.drawable.screenlight_action_up_bt);
				}
				else
				{
					setImageButtonBg(10002,R.drawable.screenlight_action_bt);
				}
			break;
			}
			
			// 每个触摸事件都转发给外部监听器
			mOnTouchScreenlightButtonListener.onTouchListener(v, event);
		
			return false;
		}
	
	}
	
	
}
