/*
 * Draws a full-screen ruler whose tick spacing comes from World.ScreenSize, the screen diagonal in
 * inches, and the pixel size passed to the constructor. Centimetres and millimetres run down the
 * left edge, and inches and sixteenths down the right. Outside setting mode, a touch moves a
 * horizontal pointer line, and each redraw shows the distance from the top mark to that line in
 * both units. Most lengths are scaled from a 480-pixel-wide layout. setViewInvalidate fades out
 * three buttons and setViewValidate shows them again; the owner must assign ibRight and ibLeft
 * before either is called.
 */
package com.dorbetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import com.dorbetra.R;
import com.dorbetra.World;

import java.util.Date;

public class RulerView extends MainView
{
	/**
	 * Pointer line's y in pixels; every touch event sets it, and the first draw resets it once.
	 */
	public float fCurrentY = 10;
	public float fCurrentX = 10;
	/**
	 * After a draw this holds the inch reading, because the cm reading is computed first and then
	 * overwritten.
	 */
	public double fCurrentLength = 0;
	/**
	 * When true, as SettingView passes, only the scales are drawn, with no pointer or readout.
	 */
	private boolean isSetting = false;
    /**
     * Screen height in inches, recomputed on every draw so that a changed World.ScreenSize takes
     * effect on the next invalidate.
     */
    double MonitorHigh;
    private Context mContext;
	public ImageButton ibRight;
	public ImageButton ibLeft;
	/**
	 * Lets the first draw move the pointer to its start position.
	 */
	private boolean bIsFirst = true;
	public ImageButton ibCalibration;
	/**
	 * Pixel size given by the caller; all drawing is derived from these values, not from the
	 * measured view size.
	 */
	public int devicewidth;
	public int devicehigh;
	public RulerView(Context context,int width,int heigh,boolean sign) 
	{
        super(context);
        
        mContext = context;
        
        devicewidth = width;
        devicehigh = heigh;
        
        isSetting = sign;

        fCurrentY = heigh/2;
		setBackgroundColor(0xFF131313);

        ibCalibration = new ImageButton(mContext);
        ibCalibration.setBackgroundResource(R.drawable.calibaration);
        // Stamps lastUpdateTime and schedules mtimer on mHandler after intervalScreenSaver; all
        // three come from MainView.
        lastUpdateTime=new Date(System.currentTimeMillis());  
     	mHandler.postDelayed(mtimer, intervalScreenSaver);
	}
	
	/**
	 * Paints both scales on every call with a fresh Paint, then, outside setting mode, the pointer
	 * and its readings. Each tick sits at the top margin devicehigh/24 plus the distance times
	 * pixels per unit. Pixels per inch is devicehigh/MonitorHigh, and pixels per cm is that
	 * divided by 2.54.
	 */
	private void DrawRuler(Canvas canvas)
	{
	        super.onDraw(canvas);
	        RectF ruler = new RectF(0,0,0,0);
	        
	        MonitorHigh = World.ScreenSize*0.8;
	        // screen height in inches, derived from the diagonal size and the pixel aspect
	        double fHighScale = devicehigh/(Math.sqrt(devicehigh*devicehigh+devicewidth*devicewidth));
	        // For 480x800 pixels and a 4-inch diagonal: 800/sqrt(800²+480²) = 800/932.95 = 0.8575,
	        // so MonitorHigh = 3.43 inches, which gives about 233 pixels per inch and 92 per cm.
	        MonitorHigh = (double)World.ScreenSize*fHighScale;
	        double high_cm = 0.0f;
	        double high_inch = 0.0f;
	        double high_mm = 0.0f;
	        double high_inch_16th = 0.0f;
	        
	        Paint border = new Paint();
	        border.setAntiAlias(true);
	        border.setStyle(Paint.Style.FILL);
	        border.setStrokeWidth(1);
	        // Sixty marks of each unit are drawn whatever the screen length; marks past the bottom
	        // fall outside the canvas and are not seen.
	        for(int i = 0;i<60;i++)
	        {
				// With the example above, cm mark i sits at 33 + 91.8·i pixels (800/24 is 33 in
				// integer division) and inch mark i at 33 + 233.2·i.
				high_cm = (devicehigh/24) +(double)(devicehigh*i/(MonitorHigh*2.54));		        	
				high_inch = (devicehigh/24) +(double)(devicehigh*i/(MonitorHigh));
	        	
	        	border.setColor(0xFF565656);
	        	canvas.drawLine(0, (float)high_cm, devicewidth*45/480, (float)high_cm, border);

	        	canvas.drawLine(devicewidth - devicewidth*45/480, (float)high_inch, devicewidth, (float)high_inch,border);
	        	
	        	border.setColor(0xFFBEBEBE);
	        	
	        	// drawText takes the label position from left and top, so the label's baseline
	        	// sits devicewidth*5/480 below its cm mark, at 65/480 of the width.
	        	ruler.bottom = (int)(high_cm+15);
	        	ruler.top = (int)(high_cm+devicewidth*5/480);
	        	ruler.left =devicewidth*65/480;
	        	ruler.right = 200;
	        	String strsize = String.format("%1$d ",i);
	        	strsize = strsize+mContext.getString(R.string.res_sCM);
	        	// Text size is a twentieth of the width, 24 px on a 480-wide screen.
	        	border.setTextSize(devicewidth*12/240);
	        	canvas.drawText(strsize, ruler.left , ruler.top, border);
	        	
	        	ruler.bottom = (int)(high_inch+devicewidth*15/480) ;
	        	ruler.top = (int)(high_inch+5);
	        	
	        	ruler.left = (int)(devicewidth*17/20 - devicewidth*50/480);
	        	ruler.right = devicewidth - 50;
	        	strsize = String.format("%1$d ",i);
	        	strsize = strsize+mContext.getString(R.string.res_sInch);
	        	
	        	canvas.drawText(strsize, ruler.left , ruler.top, border);
	        	
	        	border.setColor(0xFF565656);
	        	// Nine millimetre ticks fill each cm; the fifth, the half-centimetre, is longer,
	        	// at 35/480 of the width against 25/480.
	        	for(int k = 1;k<=9;k++)
	        	{	        		
	        		high_mm =  high_cm+(double)(devicehigh*k/(MonitorHigh*2.54*10));
					if(k==5)
	        		canvas.drawLine(0, (float)high_mm, devicewidth*35/480, (float)high_mm, border);
	        		else
	        		canvas.drawLine(0, (float)high_mm, devicewidth*25/480, (float)high_mm, border);	        		
	        		
	        	}
	        	
	        	
	        	// Tick length grows with the coarseness of the fraction: the half inch (l=8) is
	        	// 35/480, quarters (4, 12) 25/480, eighths (2, 6, 10, 14) 15/480, and odd
	        	// sixteenths 10/480.
	        	for(int l = 1;l<=15;l++)
	        	{
					high_inch_16th=high_inch+(float)(devicehigh*l)/(float)(MonitorHigh*16);	        		
						if(l==2||l==6||l==10||l==14)
						{
							canvas.drawLine(devicewidth-devicewidth*15/480, (float)high_inch_16th, devicewidth, (float)high_inch_16th,border);
						}					
						else if(l==4||l==12)
						{
							canvas.drawLine(devicewidth-devicewidth*25/480, (float)high_inch_16th, devicewidth, (float)high_inch_16th,border);
						}
						else if(l == 8)
						{
							canvas.drawLine(devicewidth-devicewidth*35/480, (float)high_inch_16th, devicewidth, (float)high_inch_16th,border);
						}
						else
						{
							canvas.drawLine(devicewidth-devicewidth*10/480 , (float)high_inch_16th, devicewidth, (float)high_inch_16th,border);
						}	        			        		
	        	}
	        	
	        }
                    
	        
			// On the first draw the pointer starts at half the width, replacing the height-based
			// start set in the constructor.
			if(bIsFirst)
			{
				fCurrentY = devicewidth/2;
				bIsFirst = false;
			}
			
			
            if(!isSetting)
            {
                {
                    // The pointer and readouts are drawn only when the pointer is at least 15 px
                    // down.
                    if (fCurrentY >= 15)
                    {
			            border.setStyle(Paint.Style.FILL);

                        border.setColor(0xFFC3055F);
				        // Dashed line marking the zero edge at devicehigh/24, made of 5 px dashes
				        // every 10 px across the middle of the width.
				        for(int i = devicewidth*14/48 ;i<devicewidth*34/48;i+=10)
				        {
				            canvas.drawLine(i, devicehigh/24, i+5 , devicehigh/24,border);
				        }            
				      border.setColor(0xFF5FC207);
                      // Pointer line across the full width. The next two strokes form a V whose
                      // tip touches the pointer, and the pair after them a V pointing up at the
                      // zero line.
                      canvas.drawLine(0, fCurrentY, devicewidth, fCurrentY,border);
                      //下三角
                     canvas.drawLine(devicewidth/2, fCurrentY, devicewidth/2 - devicewidth/48, fCurrentY - devicewidth/48,border);
                     canvas.drawLine(devicewidth/2, fCurrentY, devicewidth/2 + devicewidth/48, fCurrentY - devicewidth/48,border);
                     //上三角
                     canvas.drawLine(devicewidth/2, devicehigh/24, devicewidth/2 - devicewidth/48, devicewidth/48 + devicehigh/24,border);
                     canvas.drawLine(devicewidth/2, devicehigh/24, devicewidth/2 + devicewidth/48, devicewidth/48 + devicehigh/24,border);
                        
					// 刻度箭头对准点的CM数
                    fCurrentLength =  ((fCurrentY-devicehigh/24)/devicehigh)*(2.54*MonitorHigh);
                    
                           //与指针同高的 CM显示
                           String strlength = String.format("%.2f",fCurrentLength);
                           strlength = strlength+mContext.getString(R.string.res_sCM);
                           border.setTextSize(devicewidth*9/240);
                           border.setTextAlign(Paint.Align.RIGHT);
                        // The cm label is right-aligned at 218/480 of the width and the inch label
                        // left-aligned at 262/480, so they straddle the centre line. They sit
                        // halfway down to the pointer but never above y 40. In the 480x800
                        // example, pointer y 266 reads (266-33)/800 × 3.43 = 1.00 inch, or 2.54
                        // cm.
                        canvas.drawText(strlength, devicewidth*218/480, (fCurrentY/2)>40?(fCurrentY/2):40, border);
                        
					// 刻度箭头对准点的inch数					
                    fCurrentLength = ((fCurrentY-devicehigh/24)/devicehigh)*MonitorHigh;
                        
                           // 与指针同高的  inch 显示
                           strlength = String.format("%.2f",fCurrentLength);
                           strlength = strlength+mContext.getString(R.string.res_sInch);
                           border.setTextAlign(Paint.Align.LEFT);                           
                           border.setTextSize(devicewidth*9/240);
                       canvas.drawText(strlength, devicewidth*262/480, (fCurrentY/2)>40?(fCurrentY/2):40, border);
                       
                       //竖线
				      	for(int i = devicehigh/24;i< fCurrentY-5;i+=10)
				      	{
				      		// Dashed centre line from the zero line to 5 px above the pointer.
				      		canvas.drawLine(devicewidth/2, i , devicewidth/2 , i+5 ,border);
				      	}
                    }
                }
            }
    }
	
protected void onDraw(Canvas canvas) 
{
       super.onDraw(canvas);
       DrawRuler(canvas);
}

@Override
public boolean onTouchEvent(MotionEvent event) 
{
	// Coordinates are stored for every action before the switch, so even unlisted actions move the
	// pointer on the next draw.
	fCurrentY = event.getY();
	fCurrentX = event.getX();
   int eventaction = event.getAction(); 

   try
    { 
      switch (eventaction ) 
      { 
      // ACTION_DOWN has no break: it calls onUserWakeUpEvent from MainView, then falls through to
      // the invalidate shared with move and up.
      case MotionEvent.ACTION_DOWN: 
           onUserWakeUpEvent();
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:
          invalidate(); 
          break; 
      } 
    }
   catch (Exception e)
   {
     e.printStackTrace();
   }      
	// Returning true claims the whole gesture, so move and up events keep arriving after the down.
	return true; 
}

@Override
public void setViewInvalidate() {
    // Any exception here, such as ibRight not yet assigned, is swallowed and skips the buttons
    // after it.
    try
    {
	{
		 // One fade from opaque to transparent over 3000 ms is shared by all three buttons. Each
		 // button is set invisible right after its fade starts, so it stays hidden when the fade
		 // ends.
		 AlphaAnimation aa = new AlphaAnimation(1, 0);
		 aa.setDuration(3000);
         ibRight.startAnimation(aa);
        ibRight.setVisibility(View.INVISIBLE);

         ibLeft.startAnimation(aa);
		 ibLeft.setVisibility(View.INVISIBLE);
		 
		 ibCalibration.startAnimation(aa);
		 ibCalibration.setVisibility(View.INVISIBLE);
	}
}
catch(Exception e){
	
}
}

@Override
public void setViewValidate() {
    // Shows the three buttons at once with no animation; unlike setViewInvalidate, nothing here
    // catches an exception.
    ibRight.setVisibility(View.VISIBLE);
	ibLeft.setVisibility(View.VISIBLE);	
	ibCalibration.setVisibility(View.VISIBLE);
}

}
