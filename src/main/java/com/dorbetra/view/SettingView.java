/*
 * Builds the screen-size calibration page: a RulerView in setting mode under a size readout, plus
 * and minus buttons, a drag strip between them, and Cancel and OK buttons. Each control changes
 * the shared World.ScreenSize in 0.01-inch steps, clamped to 0.1–20.99, then redraws the readout
 * and the ruler, which rescales from that value. The children are created in onAttachedToWindow,
 * so invalidateLayout must not run before attachment. OK saves the size in hundredths to shared
 * preferences and Cancel restores the value seen at construction; both then call finishBack.
 */
package com.dorbetra.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorbetra.R;
import com.dorbetra.World;
import com.dorbetra.callback.CallBack;

public class SettingView extends AbsoluteLayout
{
    private ImageButton addBtn ;
    private ImageButton subBtn ;

    private TextView myNumView ;

	private ImageButton scrollView ;
	private ImageButton ibOK;
	private ImageButton ibCancel;

	private AbsoluteLayout.LayoutParams rlpScrollView;
	private AbsoluteLayout.LayoutParams rlpAddBtn ;
	private AbsoluteLayout.LayoutParams rlpSubBtn ;

	private RulerView rulerView;
	private AbsoluteLayout.LayoutParams rlpMyNumView ;
	public int preBarPointY;
	/**
	 * Raw screen y where the drag strip last applied a step; moves shorter than 4 px are measured
	 * from here, so they add up.
	 */
	public int preEventY;
	
	/**
	 * Called after OK or Cancel.
	 */
	private CallBack finishBack;
	
	private int devicewidth;
	private int devicehigh;
	/**
	 * World.ScreenSize as it was when this view was constructed; Cancel restores it.
	 */
	private double screenSize;
	
    private Context mContext;
	/**
	 * Indexes into CurrItemPara.
	 */
	public interface LayoutItem
	{
		//  定义组件位置码
		int AddBtn  = 0 ;//+
		int SubBtn =  1 ;//-
		int ScrollView = 2;//滚动箭头
		int BarBtn = 3;//滑动条
		int ScreenSizeEdit  = 4 ;
		int MyNumView = 5;
	}

	/**
	 * Pixel box of one control: left, top, width and height.
	 */
	public class  ItemSize//定义组件尺寸的类
	{		
		int xPos ;
		int yPos ;
		int mWidth ;
		int mHeight ;
	}
	/**
	 * Filled in onAttachedToWindow; ItemParaAllStyleInit sets the AddBtn, SubBtn, ScrollView and
	 * MyNumView entries.
	 */
	ItemSize[] CurrItemPara = new ItemSize[6] ;
	public SettingView(Context context,int width,int heigh,CallBack obj) {
		super(context);
		mContext = context;


		devicewidth = width;
		devicehigh = heigh;
		
		finishBack = obj;
		
		screenSize = World.ScreenSize;
	}

	/**
	 * A Handler built with no looper binds to the thread that constructs the view. The repeat
	 * threads send empty messages here so that the redraw runs on that thread and not on theirs.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			invalidateLayout();
		}
	};
   /**
    * Rounds half-up to hundredths before showing: 4.016 becomes (int)(4.021 × 100) = 402, shown as
    * 4.02 inch. The ruler is then invalidated so its ticks follow the new size.
    */
   public void invalidateLayout()
   {
       myNumView.setText(((float)((int)((World.ScreenSize+0.005)*100)))/100f  +" inch" );	
       rulerView.invalidate();
   }
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// Passing true makes the ruler show only its scales.
		rulerView = new RulerView(mContext,devicewidth,devicehigh,true);

		// Each entry must exist before ItemParaAllStyleInit writes into it.
		for (int i = 0; i < 6; i++)
		{
			CurrItemPara[i] = new ItemSize();
		}
		ItemParaAllStyleInit();//初始化主界面控件位置标点－－即显示效果

		//设置主界面的LAYOUT布局中各控件的位置
		rlpAddBtn = new AbsoluteLayout.LayoutParams(
				CurrItemPara[LayoutItem.AddBtn].mWidth, CurrItemPara[LayoutItem.AddBtn].mHeight,
				CurrItemPara[LayoutItem.AddBtn].xPos, CurrItemPara[LayoutItem.AddBtn].yPos);
		rlpSubBtn = new AbsoluteLayout.LayoutParams(
				CurrItemPara[LayoutItem.SubBtn].mWidth, CurrItemPara[LayoutItem.SubBtn].mHeight,
				CurrItemPara[LayoutItem.SubBtn].xPos, CurrItemPara[LayoutItem.SubBtn].yPos);
		rlpScrollView = new AbsoluteLayout.LayoutParams(
				CurrItemPara[LayoutItem.ScrollView].mWidth, CurrItemPara[LayoutItem.ScrollView].mHeight,
				CurrItemPara[LayoutItem.ScrollView].xPos, CurrItemPara[LayoutItem.ScrollView].yPos );


		rlpMyNumView = new AbsoluteLayout.LayoutParams(
				CurrItemPara[LayoutItem.MyNumView].mWidth, CurrItemPara[LayoutItem.MyNumView].mHeight,
				CurrItemPara[LayoutItem.MyNumView].xPos, CurrItemPara[LayoutItem.MyNumView].yPos);

		ibCancel = new ImageButton(mContext);
		ibCancel.setBackgroundResource(R.drawable.cancel);

		ibOK = new ImageButton(mContext);
		ibOK.setBackgroundResource(R.drawable.numback);


		//屏幕位置
        AbsoluteLayout llButton = new AbsoluteLayout(mContext);
		// Cancel and OK are 100/480 of the width wide and 58/480 tall, at x 132/480 and 248/480,
		// inside a full-width strip at 710/800 of the height. On 480x800 they span 132–232 and
		// 248–348 at y 710.
		AbsoluteLayout.LayoutParams alpleft = new AbsoluteLayout.LayoutParams(devicewidth*100/480,devicewidth*58/480,devicewidth*132/480,0);
		
		AbsoluteLayout.LayoutParams alpRight = new AbsoluteLayout.LayoutParams(devicewidth*100/480,devicewidth*58/480,devicewidth*248/480,0);
		
		llButton.addView(ibCancel,alpleft);
		llButton.addView(ibOK,alpRight);
		
	    AbsoluteLayout.LayoutParams ll= new AbsoluteLayout.LayoutParams(devicewidth, devicewidth*58/480, 0, devicehigh*710/800);

		scrollView = new ImageButton(mContext);
		SetButtonImage(scrollView, CurrItemPara[LayoutItem.ScrollView].mWidth, CurrItemPara[LayoutItem.ScrollView].mHeight, 
				 R.drawable.scrollview);
		// The drag strip has only a touch listener and changes the size on ACTION_MOVE.
		scrollView.setOnTouchListener(btnTouch);


		//+按钮
		addBtn = new ImageButton(mContext);
		SetButtonImage(addBtn, CurrItemPara[LayoutItem.AddBtn].mWidth, CurrItemPara[LayoutItem.AddBtn].mHeight, 
				 R.drawable.addbutton);
		addBtn.setOnTouchListener(btnTouch);		
		
		//-按钮
		subBtn = new ImageButton(mContext);
		SetButtonImage(subBtn, CurrItemPara[LayoutItem.SubBtn].mWidth, CurrItemPara[LayoutItem.SubBtn].mHeight, 
				 R.drawable.subbutton);
		subBtn.setOnTouchListener(btnTouch);
		
		ibOK.setOnTouchListener(btnTouch);
		ibCancel.setOnTouchListener(btnTouch);

		myNumView = new TextView(mContext);
		myNumView.setText(((float)((int)((World.ScreenSize+0.005)*100)))/100f  +" inch" );
		myNumView.setTextColor(0xFF5FC207);
		myNumView.setGravity(Gravity.CENTER);
		
        // Text size in sp by height bracket: up to 240 px 13, up to 320 px 15, up to 480 px 18,
        // taller 22.
        if(devicehigh<=240)
        {
        	myNumView.setTextSize(13);
        }
        else if(devicehigh<=320)
        {
        	myNumView.setTextSize(15);        	
        }
        else if(devicehigh<=480)
        {
        	myNumView.setTextSize(18);        	
        }
        else if(devicehigh>480)
        {
        	myNumView.setTextSize(22);        	
        }
		
		//+按钮的响应事件
        addBtn.setOnClickListener(
        new OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	//放大显示
	            	World.ScreenSize = (World.ScreenSize*100+1)/100;
	            	// Adds 0.01 inch by working in hundredths, capped at 20.99. btnTouch returns
	            	// false, so this click also runs after every press it handles.
	            	if(World.ScreenSize>=20.99)
	            		World.ScreenSize=20.99;
	            	invalidateLayout();
	            }
	        }
        );
		
		
		//-按钮的响应事件
        subBtn.setOnClickListener(
		        new OnClickListener()
		        {
		            public void onClick(View v)
		            {
		            	// Subtracts 0.01 inch, with 0.1 as the floor.
		            	World.ScreenSize = (World.ScreenSize*100-1)/100;
		            	if(World.ScreenSize<=0.1)
		            		World.ScreenSize=0.1;
		                invalidateLayout();
		            }
		        }
		);

		// The label spans the width at half the readout's top: y 35 on an 800-px screen, above the
		// readout at 70.
		AbsoluteLayout.LayoutParams alpTvScreen = new AbsoluteLayout.LayoutParams(devicewidth, CurrItemPara[LayoutItem.MyNumView].mHeight, 0, CurrItemPara[LayoutItem.MyNumView].yPos/2);
		TextView tvScreen = new TextView(mContext);
		tvScreen.setGravity(Gravity.CENTER);
		tvScreen.setText("Screen Size");
        
		// Same height brackets as the readout, one size step smaller: 10, 12, 15 and 18.
		if(devicehigh<=240)
        {
        	tvScreen.setTextSize(10);
        }
        else if(devicehigh<=320)
        {
        	tvScreen.setTextSize(12);        	
        }
        else if(devicehigh<=480)
        {
        	tvScreen.setTextSize(15);        	
        }
        else if(devicehigh>480)
        {
        	tvScreen.setTextSize(18);    
        }
		
		tvScreen.setTextColor(0xFFBEBEBE);
		
		// Added first and without layout params, so every later child draws over it.
		addView(rulerView);

		addView(scrollView, rlpScrollView);
		addView(addBtn, rlpAddBtn);
		addView(subBtn, rlpSubBtn);
		addView(myNumView,rlpMyNumView);
		addView(tvScreen, alpTvScreen);
		addView(llButton,ll);

	}
	
	
   	/**
   	 * Places four controls as fractions of the screen. On a 480x800 screen, + is 72x58 at (208,
   	 * 177) and − is the same size at (208, 575). The drag strip is 56x310 at (220, 250), between
   	 * them, and the readout is full-width and 103 tall at y 70.
   	 */
   	private void ItemParaAllStyleInit()//按钮起始点及宽度高度  
   	{  
               CurrItemPara[LayoutItem.AddBtn].mWidth = (int)(0.15 * devicewidth); //+
               CurrItemPara[LayoutItem.AddBtn].mHeight = (int)(devicewidth * 0.12083333333333333);
               CurrItemPara[LayoutItem.AddBtn].xPos = (int) (0.43333333333333335 * devicewidth);
               CurrItemPara[LayoutItem.AddBtn].yPos = (int) (0.22125 * devicehigh);
               
               CurrItemPara[LayoutItem.SubBtn].mWidth = (int)(0.15 * devicewidth);//-       
               CurrItemPara[LayoutItem.SubBtn].mHeight = (int)(devicewidth * 0.12083333333333333);
               CurrItemPara[LayoutItem.SubBtn].xPos = (int) (0.43333333333333335 * devicewidth);
               CurrItemPara[LayoutItem.SubBtn].yPos = (int) (0.71875 * devicehigh);
               
               CurrItemPara[LayoutItem.ScrollView].mWidth = (int)(0.11666666666666667 * devicewidth);//上下滚动箭头
       	    CurrItemPara[LayoutItem.ScrollView].mHeight = (int)(0.3875 * devicehigh);
               CurrItemPara[LayoutItem.ScrollView].xPos = (int) (0.4583333333333333 * devicewidth);
               CurrItemPara[LayoutItem.ScrollView].yPos = (int) (0.3125 * devicehigh);
               
               CurrItemPara[LayoutItem.MyNumView].mWidth = devicewidth;
               CurrItemPara[LayoutItem.MyNumView].mHeight = (int)(0.1288056206088993 * devicehigh);
               CurrItemPara[LayoutItem.MyNumView].xPos = 0;
               CurrItemPara[LayoutItem.MyNumView].yPos = (int)(0.0875 * devicehigh);  
               
   	}
  
      /**
       * Decodes the drawable and scales it to the target size by separate x and y factors with
       * filtering, then sets it as the background. A 96x80 image aimed at 72x58 is scaled by 0.75
       * and 0.725. Press and release call it again to swap between pressed and normal images.
       */
      public void SetButtonImage(ImageButton Btn, int nDestWidth, int nDestHeight, int nResourceID)
      {  
          Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), nResourceID);
          int nBottomOrgWidth = bitmapOrg.getWidth();
          int nBottomOrgHeight = bitmapOrg.getHeight(); 
          
          float fScaleX = (float)nDestWidth / (float)nBottomOrgWidth;
          float fScaleY =  (float)nDestHeight / (float)nBottomOrgHeight;
          
          Matrix matrix = new Matrix();
          matrix.postScale(fScaleX, fScaleY);	
          Bitmap bitmapLast = Bitmap.createBitmap(bitmapOrg, 0, 0, 
        		  nBottomOrgWidth,nBottomOrgHeight, matrix, true);
          BitmapDrawable bd = new BitmapDrawable(bitmapLast);
          Btn.setBackgroundDrawable(bd);  
  }	

	//+/-按钮事件监听
	private View.OnTouchListener btnTouch = new View.OnTouchListener()
	{
		// One flag serves both the + and - repeat threads; the up or cancel event of either
		// clears it.
		private boolean isAddBtnRunning;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int eventaction = event.getAction();

			// Raw y is measured on the screen, so the drag strip's own position does not shift it.
			int eventPointY = (int) event.getRawY();
			
			
			if (v == addBtn)
			{
	            switch (eventaction)
	            {
	                case MotionEvent.ACTION_DOWN: 
	                {
	                    SetButtonImage(addBtn, CurrItemPara[LayoutItem.AddBtn].mWidth, CurrItemPara[LayoutItem.AddBtn].mHeight, 
	                    									 R.drawable.addbutton_press);
	                     isAddBtnRunning = true;
	                    new Thread()
	                    {
	                        public void run()
	                        {	                        	
	                            // While the flag holds, this thread adds 0.01 every 400 ms and
	                            // asks the handler to redraw. The flag is tested only after each
	                            // step, so a release during a sleep still gets one more step.
	                            do
	                            {
	                                try
	                                {
	                                    Thread.sleep(400);
	                					World.ScreenSize = (World.ScreenSize*100+1)/100;
	                					//屏幕尺寸不能太大
	                	            	if(World.ScreenSize>=20.99)
	                	            		World.ScreenSize=20.99;
	                                     handler.sendMessage(new Message());
	                                }
	                                catch (Exception e)
	                                {
	                                    e.printStackTrace();
	                                    return;
	                                }
	                            }
	                            while(isAddBtnRunning);
	                        }
	                    }.start();

	                    break; 
	                }
	                case MotionEvent.ACTION_UP: 
	                {
	                	// offsets the step the following click adds
	                	World.ScreenSize = (World.ScreenSize*100-1)/100;	                 
	                	SetButtonImage(addBtn, CurrItemPara[LayoutItem.AddBtn].mWidth, CurrItemPara[LayoutItem.AddBtn].mHeight, 
							 			R.drawable.addbutton);	
	                	// Net effect: this −0.01 and the click's +0.01 cancel out, so a tap under
	                	// 400 ms changes the size by the one thread step, +0.01. A press held for
	                	// 1 s gets steps at 400, 800 and 1200 ms, for +0.03.
	                	isAddBtnRunning = false;
	                    break; 
	                } 
	                case MotionEvent.ACTION_CANCEL: 
	                {
	                	// no click follows a cancelled press, so there is no step to offset
	                	isAddBtnRunning = false;
	                    break; 
	                } 
	            }
			}
			else if (v == subBtn)
			{
	            switch (eventaction)
	            {
	                case MotionEvent.ACTION_DOWN:
	                {
	                	 SetButtonImage(subBtn, CurrItemPara[LayoutItem.SubBtn].mWidth, CurrItemPara[LayoutItem.SubBtn].mHeight, 
	 	                		             R.drawable.subbutton_press);
	                     isAddBtnRunning = true;
	                    new Thread()
	                    {	
	                        public void run()
	                        {	                        	
	                            // Mirror of the + repeat: one step down every 400 ms, floored at
	                            // 0.1, with the same extra step when the release comes mid-sleep.
	                            do
	                            {
	                                try
	                                {
	                                    Thread.sleep(400);
	                                    //屏幕尺寸调整的步长 0.01(1/100)
	                                    World.ScreenSize= (World.ScreenSize*100-1)/100;
	                					
	                					if(World.ScreenSize<=0.1)
	                	            		World.ScreenSize=0.1;	                					
	                                    
	                					handler.sendMessage(new Message());
	                                }
	                                catch (Exception e)
	                                {
	                                    e.printStackTrace();
	                                    return;
	                                }
	                            }
	                            while(isAddBtnRunning);
	                        }
	                    }.start();
	                    break; 
	                }
	                case MotionEvent.ACTION_UP: 
	                {
	                	isAddBtnRunning = false;	                    
	                	// offsets the step the following click removes
	                	World.ScreenSize = (World.ScreenSize*100+1)/100;
                		SetButtonImage(subBtn, CurrItemPara[LayoutItem.SubBtn].mWidth, CurrItemPara[LayoutItem.SubBtn].mHeight, 
	 	                		   R.drawable.subbutton);
	                    break; 
	                } 
	                case MotionEvent.ACTION_CANCEL: 
	                {
	                	// no click follows a cancelled press, so there is no step to offset
	                	isAddBtnRunning = false;
	                    break; 
	                } 
	            }
			}
			else if(v==ibOK){
	            switch (eventaction)
	            {
	                case MotionEvent.ACTION_DOWN:               	
	                {
	                	ibOK.setBackgroundResource(R.drawable.numback_press);
				
	                    break; 
	                }
	                case MotionEvent.ACTION_UP: 
	                {    	                		                	
	                    // Preferences file AndroidRuler, key screensize, holds the size in
	                    // hundredths of an inch.
	                    SharedPreferences sharedPreferences =mContext.getSharedPreferences("AndroidRuler", Context.MODE_PRIVATE);
	                   
						// commit() writes before finishBack runs. Rounded to hundredths: 4.02 (times
						// 100 is 401.99999999999994) is stored as 402.
						sharedPreferences.edit().putInt("screensize", (int)Math.round(World.ScreenSize*100)).commit();
					
						
	                	// finishBack runs only after the save; the normal image is restored
	                	// afterwards.
	                	finishBack.excute();
	                	ibOK.setBackgroundResource(R.drawable.numback);
	                    break; 
	                } 
	            }
			}
			else if(v==ibCancel){

	            switch (eventaction)
	            {
	                case MotionEvent.ACTION_DOWN:               	
	                {
	                	ibCancel.setBackgroundResource(R.drawable.cancel_down);
					
	                    break; 
	                }
	                case MotionEvent.ACTION_UP:
	                {
	                	// Restores the size from construction time, dropping every change made
	                	// since this view was built.
	                	World.ScreenSize = screenSize;	                			
	                	finishBack.excute();
		                ibCancel.setBackgroundResource(R.drawable.cancel);
	                	break; 
	                } 
	            }
			}
			else if(v==scrollView)
			{
                switch (eventaction)
                {
                    case MotionEvent.ACTION_DOWN:               	
                    {
                    	// Drag origin for the following moves.
                    	preEventY = eventPointY;
                        break; 
                    }
                    case MotionEvent.ACTION_MOVE: 
                    {    	                		                	
                		// Moves under 4 px change nothing and leave preEventY as it is, so they
                		// add up. From 4 px on, the size drops by dy/4 hundredths in integer
                		// division, and the origin jumps to the current point: a 10-px drag down
                		// takes off 0.02 and the 2-px remainder is lost.
                		if(eventPointY>=preEventY+4)//向下，变小
                		{
                			World.ScreenSize = (World.ScreenSize*100-((eventPointY-preEventY)/4))/100;
        	            	if(World.ScreenSize<=0.1)
        	            		World.ScreenSize=0.1;
                			// Set directly, since touch callbacks already run on the view's
                			// thread.
                			myNumView.setText(((float)((int)((World.ScreenSize+0.005)*100)))/100f  +" inch" );
                			
                			preEventY=eventPointY;
                		}		
                		else if(eventPointY<=preEventY-4)//向上，变大
                		{
                			// Upward drags mirror this: moving up 9 px adds 0.02, capped at 20.99.
                			World.ScreenSize = (World.ScreenSize*100+((preEventY-eventPointY)/4))/100;
        	            	if(World.ScreenSize>=20.99)
        	            		World.ScreenSize=20.99;		
			                myNumView.setText(((float)((int)((World.ScreenSize+0.005)*100)))/100f  +" inch" );
			                preEventY=eventPointY;
                		}                				
                		
                		// The ruler is redrawn on every move, even when no step was applied.
                		rulerView.invalidate();
	                    break; 
	                }
                }
				
			}

			// Returning false leaves the event to the view's own handling, which fires the + and −
			// click listeners after ACTION_UP.
			return false;
		}
	};
   
}
