/*
 * Builds the root full-screen layout as three stacked children: a full-size background image, then
 * a centred strip layout, then an image over the same strip. Children added later draw on top, so
 * the image with id 10006 covers the strip with id 10005. Config's screen size must be set before
 * construction, since both strip children are sized from it.
 */
package com.dorbetra.torch;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

//该类是程序部署的底层基类

//This class is the base class of the program deployment

public class MainAbsoluteLayout extends AbsoluteLayout{
	
	private ImageView imageViewBg;
	private ImageView aboveImageView;
	private LinearLayout floatLinearLayout;

	public MainAbsoluteLayout(Context context) 
	{
		super(context);
		
		//创建自身的布局文件
		//Create own layout
		setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
		
		imageViewBg = new ImageView(context);
		//背景视图的id，ColorPickerView通过该id查找并设置背景色
		//Id of the background view, looked up by ColorPickerView to set the background color
		imageViewBg.setId(100007);
		imageViewBg.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
		addView(imageViewBg);
		
		//创建悬浮布局		
		//Establish float layout
		floatLinearLayout = getFloatLinearLayout(context);	
		addView(floatLinearLayout);
		
		aboveImageView = getAboveImageView(context);
		addView(aboveImageView);
	}
	
	private LinearLayout getFloatLinearLayout(Context context)
	{
		LinearLayout l = new LinearLayout(context); 

		l.setId(10005);
		
		// The strip is full width and a third of the height, centred: px = W/2 - W/2 = 0, and with
		// height 800, realHeight = 266 and py = 400 - 133 = 267.
		int x = Config.widthPixels/2;
		int y = Config.heightPixels/2;
		
		int realWidth = Config.widthPixels;
		int realHeight = Config.heightPixels/3;
		
		int px = x-realWidth/2; 
		int py = y-realHeight/2;
		
		l.setLayoutParams(new AbsoluteLayout.LayoutParams(realWidth, realHeight, px, py));
		
		
		l.setGravity(Gravity.CENTER);
		
		return l;
	}
	
	private ImageView getAboveImageView(Context context)
	{
		ImageView iv = new ImageView(context);
		iv.setId(10006);
		// Uses the same rectangle as the strip layout, so this image lies exactly over it.
		int x = Config.widthPixels/2;
		int y = Config.heightPixels/2;
		
		int realWidth = Config.widthPixels;
		int realHeight = Config.heightPixels/3;
		
		int px = x-realWidth/2; 
		int py = y-realHeight/2;
		
		iv.setLayoutParams(new AbsoluteLayout.LayoutParams(realWidth, realHeight, px, py));
		
		return iv;
	}
	
	
	
	/**
	 * Only defers to the superclass; no resources of its own are released here.
	 */
	@Override
	 protected void onDetachedFromWindow() {
		 super.onDetachedFromWindow();
	 }
	

}
