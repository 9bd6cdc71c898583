/*
 * Holds process-wide static state shared by the views and flashlight code: screen size in pixels,
 * the current background colour and alpha, and the flashlight and screen-light on flags. Screen
 * sizes must be set before the button panel, colour bar and main layout are built, because their
 * constructors size their children from them.
 */
package com.dorbetra.torch;

//功能定义：Config保存全局的屏幕尺寸、颜色和开关状态
//Global screen size, color and switch states

public class Config {
	
	public static int widthPixels;
	public static int heightPixels;
	//当前背景色
	public static int mColor = 0xffffffff;
	//0表示透明
	public static int mAlpha = 0;
	
	/**
	 * Written by the flashlight implementation on enable and disable, and read by the button panel
	 * to choose its released image.
	 */
	public static boolean ifFlashlightBright = false;
	public static boolean ifScreenHighLight = false;
	
	public static int getmAlpha()
	{
		return mAlpha;
	}
	
	public static void setmAlpha(int mAlpha)
	{
		// Values above 255 are clamped to 255; negative values are stored as given.
		if(mAlpha > 255){
			Config.mAlpha = 255;
		}else{
			Config.mAlpha = mAlpha;
		}
		
	}
	
	public static boolean isIfScreenHighLight()
	{
		return ifScreenHighLight;
	}
	
	public static void setIfScreenHighLight(boolean screenHighLight)
	{
		Config.ifScreenHighLight = screenHighLight;
	}
	
	
	public static boolean isIfFlashlightBright()
	{
		return ifFlashlightBright;
	}
	
	public static void setIfFlashlightBright(boolean flashlightBright)
	{
		Config.ifFlashlightBright = flashlightBright;
	}
	
	public static int getWidthPixels()
	{
		return widthPixels;
	}
	
	public static void setWidthPixels(int widthpixels)
	{
		Config.widthPixels = widthpixels;
		PrintfLog.V("widthpixels:"+widthpixels);
	}
	
	public static int getHeightPixels()
	{
		return heightPixels;
	}
	
	public static void setHeightPixels(int heightpixels)
	{
		Config.heightPixels = heightpixels;
		PrintfLog.V("heightPixels:"+heightpixels);
	}
	
	public static int getmColor() {
		return mColor;
	}
	public static void setmColor(int mColor) {
		Config.mColor = mColor;
	}

}
