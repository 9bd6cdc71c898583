/*
 * Draws a horizontal rainbow gradient bar and turns the x position of a touch into a colour
 * interpolated between thirteen key colours. A touch only stores the colour in a paint and sets a
 * flag. The next onDraw then pushes it to the background image view found in the parent, to Config
 * and to the OnColorChangedListener, and clears the flag. Every touch event first notifies the
 * OnTouchColorPickerViewListener. The parent passed in must already contain the view with id
 * 100007, which MainAbsoluteLayout creates.
 */
package com.dorbetra.torch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

//功能定义：ColorPickerView功能是取色条
//The ColorPickerView is a color picker bar that sets the background color

public class ColorPickerView extends View
{
	// 声明监听器
	//Touch listener	
	private OnTouchColorPickerViewListener mOnTouchColorPickerView;
	
	private ImageView mPaletteBackground;
	
	private Bitmap bmpBack;
	private Bitmap bmpDst;
	
	
	private Paint mPaint;
	private Paint mCenterPaint;
	private final int[] mColors;
	private OnColorChangedListener mListener;
	
	 private boolean mTrackingCenter;
	
     /**
      * Set by touch events and cleared in onDraw, so a colour is applied once per touch rather
      * than on every redraw.
      */
     private boolean bIfColorChanged;
	
	private int mOuterRadius;
	private int mCenterRadius;
	
	private int mCenterX;
	private int mCenterY;
	
	
	public ColorPickerView(Context context, int realWidth,int realHeight,
			OnColorChangedListener listener,View father)
	{
		super(context);
		
		PrintfLog.I("ColorPickerView initialize");
		
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        mListener = listener;
        bIfColorChanged = false;
        mCenterX = realWidth/2;
        mCenterY = realHeight/2;
        
        // Both radii use the shorter side minus 20: with 480x600 the outer radius is (480-20)/2 =
        // 230 and the centre radius half of that, 115.
        if(realWidth <= realHeight)
        	mOuterRadius = (realWidth - 20)/2;
        else
        	mOuterRadius = (realHeight - 20)/2;
        if(realWidth <= realHeight)
        	mCenterRadius = (realWidth -20)/2/2;
        else
        	mCenterRadius = (realHeight - 20)/2/2;
        
        //渐变色的关键颜色
        mColors = new int[] { 
                0xFFFF0000, 0xFFFF9900, 0xFFFFFF00, 0xFFFF0000, 0xFF00FF00,
                0xFF00FF99, 0xFF00FFFF, 0xFF0066FF, 0xFF0000FF, 0xFF6600FF,
                0xFFFF00FF, 0xFFFF0033, 0xFFFFFFFF
        };
        
		// The gradient spans x 0 to 5/6 of realWidth and MIRROR repeats it reversed beyond that;
		// the colour picked on touch comes from interpColor, not from these pixels.
		Shader s = new LinearGradient(0,0,realWidth*5/6,0,mColors,
				null,Shader.TileMode.MIRROR);

	    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mPaint.setShader(s);
	    mPaint.setStyle(Paint.Style.FILL);
	    mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // This paint holds the current pick, starting from Config's colour; only its colour is
	    // read later.
	    mCenterPaint.setColor(Config.getmColor());
	    mCenterPaint.setStyle(Paint.Style.STROKE);
	    mCenterPaint.setStrokeWidth(mCenterRadius);

	    // The cast requires father to hold an ImageView with id 100007; the next line uses it at
	    // once.
	    mPaletteBackground = (ImageView)father.findViewById(100007);
	    
	    mPaletteBackground.setBackgroundColor(Config.getmColor());
	    
	    PrintfLog.I("ColorPickerView OK");
	}
	
	/**
	 * Changes only the background view; unlike onDraw it updates neither Config nor the colour
	 * listener.
	 */
	public void setBk(int back)
	{
		mPaletteBackground.setBackgroundColor(back);
	}
	
	@Override protected void onDraw(Canvas canvas) {
		PrintfLog.D("ColorPickerView is on draw...");
    
		// The bar's size comes from Config's screen width, 17/24 by 8/24 of it, not from the sizes
		// passed to the constructor.
		canvas.drawRect(0, 0, Config.widthPixels*17/24,Config.widthPixels*8/24, mPaint);
        
	    // The picked colour reaches the background view, Config and the listener only here, once
	    // per draw after a touch sets the flag.
	    if(bIfColorChanged)
	    {
	    	mPaletteBackground.setBackgroundColor(mCenterPaint.getColor());
	    	Config.setmColor(mCenterPaint.getColor());
	    	if (mListener != null)
	    		mListener.colorChanged(mCenterPaint.getColor());
	    	bIfColorChanged = false;
	    }
	    
    }

    @SuppressWarnings("unused")
	private void setBackgroundFromId(int id) {
        setBackgroundDrawable(getResources().getDrawable(id));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Runs for every touch action before any colour handling, with no null check, so a
    	// listener must be set before touches arrive.
    	mOnTouchColorPickerView.onTouch();
        // Only x is used; the vertical position has no effect on the colour.
        float x = event.getX();
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.invalidate();
            // 按下时继续执行移动的取色逻辑
        case MotionEvent.ACTION_MOVE:
            //选择的颜色赋值
        	bIfColorChanged = true;
            int color =  interpColor(mColors, x);
        	mCenterPaint.setColor(color);
        	
        	invalidate();
            break;
        case MotionEvent.ACTION_UP:
            mTrackingCenter = false;    // so we draw w/o halo
            // UP sets the flag again without changing the colour, so one more draw re-applies the
            // last picked colour.
            bIfColorChanged = true;
            invalidate();
            break;
        }
        // Returning true claims the gesture so MOVE and UP events keep arriving after DOWN.
        return true;
    }
    
    
    // 按横坐标在相邻的两种关键颜色之间线性插值
    private int interpColor(int colors[], float unit) {
        int result;
        int i = 0;
        // x at or below 0 gives the first colour and x of 400 or more the last; between, x is
        // scaled onto the 12 intervals, so x = 50 gives p = 12*50/400 = 1.5, i = 1, and a colour
        // halfway between colors[1] and colors[2].
        if (unit <= 0) {
            result = colors[0];
        } else if (unit / 400 >= 1) {
            result = colors[colors.length - 1];
        } else {
            float p = (colors.length - 1) * unit / 400;
            // Here unit/400 < 1, so p < 12 and i is at most 11, keeping colors[i+1] inside the
            // 13-entry array.
            i = (int) p;
            p = p - i;

            int c0 = colors[i];
            int c1 = colors[i+1];
           
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);
           
            result = Color.argb(a, r, g, b);
        }
        
        return result;
    }
    
    private int ave(int s, int d, float p) {
        // Moves from s toward d by the fraction p, rounded: s=0, d=255, p=0.5 gives 0 +
        // round(127.5) = 128.
        return s + java.lang.Math.round(p * (d - s));
    }

	public interface OnColorChangedListener {
        void colorChanged(int color);
    }
	
	public void setOnTouchColorPickerViewListener(OnTouchColorPickerViewListener listener)
	{
		mOnTouchColorPickerView = listener;
	}
	
	public interface OnTouchColorPickerViewListener
	{
		void onTouch();
	}
	
    @Override
    protected void onDetachedFromWindow()
    {
    	 // Each bitmap is recycled only if present and not yet recycled, and the reference is
    	 // dropped so a later detach skips it.
    	 if(bmpBack!= null&&!bmpBack.isRecycled()){
	            bmpBack.recycle();
	            bmpBack = null;
	          }
        if(bmpDst!= null&&!bmpDst.isRecycled()){
            bmpDst.recycle();
            bmpDst = null;
          }
       super.onDetachedFromWindow();
    }
}
