/*
 * Hosts the landscape tools of the ruler app in one activity. onCreate reads a view index from the
 * launching Intent's data, and showView swaps the matching tool into a full-screen AbsoluteLayout
 * whose width is the longer display side. Each show method clears the layout, records its index in
 * World.g_CurrentView and adds its views; the cross ruler and heavy-vertical tools first ask
 * whether to put a camera preview underneath. The back key and the options menu hand control to
 * the AndroidRuler activity with index 13 and finish this one. The inner DistantRulerView runs a
 * four-step survey: keypad height entry, two tilt readings, then a computed distance and height.
 */
package com.dorbetra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevan.beluga.analytics.ZTracker;
import com.dorbetra.magnifier.MagnifierLayout;
import com.dorbetra.util.MediaPlayerAdapter;
import com.dorbetra.util.Util;
import com.dorbetra.view.CameraView;
import com.dorbetra.view.CrossRuler;
import com.dorbetra.view.HeavyVertical;
import com.dorbetra.view.LoadView;
import com.dorbetra.view.MenuView;

import java.text.DecimalFormat;

public class AndroidRulerLandscape extends MainActivity
{
	private Context mContext;
	/**
	 * Kept static and reused by showDistantRuler, so its survey state and the size it was built
	 * with carry over between visits until onDestroy clears it.
	 */
	public static DistantRulerView drView;
	private static MenuView menuView;
	/**
	 * Landscape size in pixels, shared statically; onCreate and the camera tools refill both from
	 * the display with the longer side as width.
	 */
	public static int devicehigh = 0;
	public static int devicewidth = 0;
	private View blackView;
	private LoadView loadView;
	public Button menuHome;
	public AbsoluteLayout mainLayout;
	/**
	 * Index that showView last found in World.g_CurrentView.
	 */
	int sp_view = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		WindowManager wm=getWindowManager();
    	  Display d = wm.getDefaultDisplay();
    	  devicewidth=d.getWidth();
    	  devicehigh=d.getHeight();
	      {
	    	  // landscape: width is the longer side
	    	  int tempw,temph;
	    	  // A 480x800 portrait reading becomes devicewidth 800 and devicehigh 480.
	    	  tempw=devicehigh>devicewidth?devicehigh:devicewidth;
	    	  temph=devicehigh<devicewidth?devicehigh:devicewidth;
	    	  devicewidth=tempw;
	    	  devicehigh=temph;
     	  }
    	  mainLayout = new AbsoluteLayout(this);
          mainLayout.setBackgroundColor(0xFF131313);
          setContentView(mainLayout); 
      
          // Data arrives as custom:<index>, the form showMenuView and showLandscapeApp build, so
          // "custom:8" yields 8. With no data or a non-number the exception is caught, and index 0
          // falls to showView's default, which leaves only the dark background.
          int tmpView = 0;
          try
          {
        	    Intent intent = getIntent(); 
			    Uri data = intent.getData();
		 	    tmpView = Integer.parseInt(data.getSchemeSpecificPart());
          }
           catch(Exception e)
           {
        	   e.printStackTrace();
           }
          
          showView(tmpView);
	}
	
	
	  /**
	   * Replaces everything in mainLayout with one full-screen LoadView, built on the first call
	   * and reused after that.
	   */
	  public void showLoadView()
	  {
		  if(loadView==null)
		  {
			  loadView=new LoadView(mContext);
		  }
		  mainLayout.removeAllViews();
		  AbsoluteLayout.LayoutParams alpLoadVoew=new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0);
	      mainLayout.addView(loadView, alpLoadVoew);
	  }
	  
	  /**
	   * Only 8, 10, 12 and 17 show a tool. Any other index changes nothing, so sp_view then copies
	   * whatever World.g_CurrentView already held.
	   */
	  public void showView(int viewIndex)
	  {
		  switch(viewIndex)
		  {
		  case 8:
			  {
				  showDistantRuler();
			  }
			  break;
		  case 10:
			  {
				  showCrossRuler();
			  }
			  break;
		  case 12:
			  {
				  showHeavyVericalVew();
			  }
			  break;
		  case 17:
			  {
				  showMagnifierView();
			  }
			  break;
		  default:
			  
			  break;
		  }
		  sp_view=World.g_CurrentView;
	  }
	  
	  /**
	   * Clears the menu and calls onCreateOptionsMenu each time the menu is about to open, so
	   * asking for the menu leaves for the menu activity.
	   */
	  public boolean onPrepareOptionsMenu(android.view.Menu menu)
	  {     
		  menu.clear();
		  this.onCreateOptionsMenu(menu);     
		  return super.onPrepareOptionsMenu(menu);  }

	  
	  /**
	   * Opens the AndroidRuler menu activity instead of adding items; returning false tells
	   * Android not to show an options menu.
	   */
	  public boolean onCreateOptionsMenu(android.view.Menu menu)
	  {  
		  showMenuView();
			return false;
		}
	
	public void onResume()
	{
		super.onResume();
		ZTracker.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		ZTracker.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Drops the static references so the next instance builds a fresh DistantRulerView and
		// MenuView, and unregisters the receiver before the superclass teardown.
		mainLayout.removeAllViews();
		if(drView!=null)
		{
			drView=null;	
		}
		if(menuView!=null)
		{
			menuView=null;
		}
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
		  // Back from any tool opens the menu activity. When the current view is 13 it sends the
		  // user to the home screen with a new-task Intent instead.
		  if(World.g_CurrentView!=13)
		  {
			  showMenuView();
		  }
		  else
		  {
		 		      Intent it = new Intent(Intent.ACTION_MAIN);   
		 	                it.addCategory(Intent.CATEGORY_HOME);   
		 	                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		 	                startActivity(it);  
		  }
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key opens the exit confirmation, and nothing else.
			quitApp();
			rt = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// Volume keys move the music stream by one step and show the system volume UI, then
			// play the confirming sound at the new level. The superclass result is ignored, so the
			// key always counts as handled.
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				volume++;
			}
			else
			{
				volume--;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
			MediaPlayerAdapter.init(mContext);
			MediaPlayerAdapter.setVolume(volume);
			MediaPlayerAdapter.playRight();
			super.onKeyDown(keyCode, event);
			rt =  true;
		}
		else
		{
			rt = super.onKeyDown(keyCode, event);
		}
		
		return rt;
	}
	
	/**
	 * Shows a Yes/No exit dialog with the app icon scaled to 50x50. Only Yes acts, by calling
	 * close; No just dismisses the dialog.
	 */
	public void quitApp()
	{
		Bitmap bmpIcon=BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		bmpIcon=Util.changeBitmap(bmpIcon, 50, 50);
		AlertDialog.Builder builder=new AlertDialog.Builder(this)
		.setTitle(R.string.Info)//标题 
		.setMessage(R.string.ExitAppInfo)//内容
		.setIcon(new BitmapDrawable(bmpIcon));
		// 添加按钮
		builder
		.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				close();
			}
		})
		.setNeutralButton(R.string.No, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
				
			}
		})
		.show();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Reuses the static drView when there is one. Attaching it runs its onAttachedToWindow, which
	 * restarts the survey at step one.
	 */
	public void showDistantRuler()
	{
	 	 mainLayout.removeAllViews();   
	     World.g_CurrentView=8;
		  if(drView==null)
		  {
			  drView=new DistantRulerView(mContext,devicewidth, devicehigh);
		  }
		  mainLayout.addView(drView, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
	}
	/**
	 * Re-reads the display size before building the camera dialog. The ruler is added only from a
	 * button handler, and the dialog can't be cancelled, so the user must pick one.
	 */
	private void showCrossRuler() 
	{
		WindowManager wm=getWindowManager();
  	  	Display d = wm.getDefaultDisplay();
  	  	devicewidth=d.getWidth();
  	  	devicehigh=d.getHeight();
	  	{
	  	  int tempw,temph;
	  	  tempw=devicehigh>devicewidth?devicehigh:devicewidth;
	  	  temph=devicehigh<devicewidth?devicehigh:devicewidth;
	  	  devicewidth=tempw;
  	  	  devicehigh=temph;
   	  }
		mainLayout.removeAllViews();
		World.g_CurrentView=10;
		{
			 
			 Bitmap bmpIcon=BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			 int size;
			 // Icon size by short side: above 1000 px gives 50, 480 to 1000 gives 70, 320 to 479
			 // gives 40, and below that 25. A 720 px height gets 70.
			 if(devicehigh>1000)
			 {
				 size=50;
			 }
			 else if(devicehigh>=480)
			 {
				 size=70;
			 }
			 else if(devicehigh>=320)
			 {
				 size=40;
			 }
			 else
			 {
				 size=25;
			 }
			 bmpIcon=Util.changeBitmap(bmpIcon, size, size);
			 AlertDialog.Builder builder=new AlertDialog.Builder(this)
			 .setTitle(R.string.Info)//标题 
			 .setMessage(R.string.OpenCameraInfo)//内容 
			 .setIcon(new BitmapDrawable(bmpIcon));
			 builder.setCancelable(false);
			 // 添加按钮 
			 builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() 
			 {
				 public void onClick(DialogInterface dialog, int which)
				 {
					 // The camera preview is added first so the ruler added after it draws on top.
					 // If CameraView fails to build, a toast shows and the ruler is still added
					 // over the bare layout.
					 try
					 {
						 CameraView cameraView=new CameraView(mContext);
						 mainLayout.addView(cameraView, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
					 }
					 catch(Exception e)
					 {
						 Toast.makeText(getApplicationContext(), R.string.OpenCameraError, Toast.LENGTH_LONG).show();
					 }
					 CrossRuler crossRuler=new CrossRuler(mContext,devicewidth, devicehigh);
					 mainLayout.addView(crossRuler, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
					 addHomeMenuButton();
				 } 
			}) 
			.setNeutralButton(R.string.No, new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which)
				{ 
					// Without the camera, the ruler gets the same dark color as mainLayout as its
					// own background.
					CrossRuler crossRuler=new CrossRuler(mContext,devicewidth, devicehigh);
					crossRuler.setBackgroundColor(0xFF131313);
					mainLayout.addView(crossRuler, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
					addHomeMenuButton();
				} 
				
			})
			.show();
		}
	}
	/**
	 * Same flow as showCrossRuler, with a HeavyVertical view in place of the cross ruler and index
	 * 12.
	 */
	public void showHeavyVericalVew()
	{
		WindowManager wm=getWindowManager();
  	  	Display d = wm.getDefaultDisplay();
  	  	devicewidth=d.getWidth();
  	  	devicehigh=d.getHeight();
	  	{
	  	  int tempw,temph;
	  	  tempw=devicehigh>devicewidth?devicehigh:devicewidth;
	  	  temph=devicehigh<devicewidth?devicehigh:devicewidth;
	  	  devicewidth=tempw;
  	  	  devicehigh=temph;
   	  }
		mainLayout.removeAllViews();
		World.g_CurrentView=12;
		{
			 
			 Bitmap bmpIcon=BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			 int size;
			 if(devicehigh>1000)
			 {
				 size=50;
			 }
			 else if(devicehigh>=480)
			 {
				 size=70;
			 }
			 else if(devicehigh>=320)
			 {
				 size=40;
			 }
			 else
			 {
				 size=25;
			 }
			 bmpIcon=Util.changeBitmap(bmpIcon, size, size);
			 AlertDialog.Builder builder=new AlertDialog.Builder(this)
			 .setTitle(R.string.Info)//标题 
			 .setMessage(R.string.OpenCameraInfo)//内容 
			 .setIcon(new BitmapDrawable(bmpIcon));
			 builder.setCancelable(false);
			 // 添加按钮 
			 builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() 
			 {
				 public void onClick(DialogInterface dialog, int which)
				 {
					 try
					 {
						 CameraView cameraView=new CameraView(mContext);
						 mainLayout.addView(cameraView, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
					 }
					 catch(Exception e)
					 {
						 Toast.makeText(getApplicationContext(), R.string.OpenCameraError, Toast.LENGTH_LONG).show();
					 }
					 HeavyVertical heavyvertical=new HeavyVertical(mContext,devicewidth, devicehigh);
					 mainLayout.addView(heavyvertical, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
					 addHomeMenuButton();
				 } 
			}) 
			.setNeutralButton(R.string.No, new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which)
				{
					HeavyVertical heavyvertical=new HeavyVertical(mContext,devicewidth, devicehigh);
					heavyvertical.setBackgroundColor(0xFF131313);
					mainLayout.addView(heavyvertical, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
					addHomeMenuButton();
				} 
				
			})
			.show();
		}
	}
	public void addHomeMenuButton()
	{
	}
	/**
	 * Hands over to AndroidRuler with index 13 in the data and finishes this activity.
	 */
	public void showMenuView()
	{
		Intent intent=new Intent();
	    intent.setClass(this, AndroidRuler.class);
	    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:"+13));
		startActivity(intent);
		finish();
	}
	/**
	 * Starts AndroidRuler with any index in the same custom:<index> form that onCreate here
	 * parses, then finishes.
	 */
	private void showLandscapeApp(int viewIndex)
	{
		Intent intent=new Intent();
	    intent.setClass(this, AndroidRuler.class);
	    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:"+viewIndex));
		startActivity(intent);
		finish();
	}
	/**
	 * Unlike the camera tools, it keeps the current devicewidth and devicehigh and shows the
	 * magnifier at once.
	 */
	public void showMagnifierView() {
		mainLayout.removeAllViews();
		World.g_CurrentView=17;
		MagnifierLayout mMagnifierLayout=new MagnifierLayout(this, devicewidth, devicehigh);
		mainLayout.addView(mMagnifierLayout, new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0));
		addHomeMenuButton();
	}

	/**
	 * Survey panel with its own copy of the screen size. nStep selects which of four screens fills
	 * it, and dHeight, dBottomAngle and dTopAngle carry the inputs between screens, with zero
	 * meaning not yet set.
	 */
	public class DistantRulerView extends AbsoluteLayout
	{ 	
		public static final int Step_First=1;
		public static final int Step_Second=2;
		public static final int Step_Third=3;
		public static final int Step_Last=4;
		
		public static final String HEIGHT="height";
		private Context mContext;
		private TextView tvHeight;
		private int nStep=Step_First;
		/**
		 * Observer height in centimetres, typed on the keypad.
		 */
		private double dHeight=0.0;
		/**
		 * Angles in radians from SensorAngleView; the bottom angle must be positive and the top
		 * angle negative.
		 */
		private double dTopAngle=0.0;
		private double dBottomAngle=0.0;
		/**
		 * Four decimal places, so 3.02034 formats as 3.0203.
		 */
		DecimalFormat myformat=new DecimalFormat("#0.0000");
		private Button menuHome;
		/**
		 * Slots 0-8 hold digits 1-9 in a 3x3 grid, slot 9 holds 0, slot 10 Cancel and slot 11 OK.
		 */
		private KeyButton[] keyButton;
		SharedPreferences preferences;
		private int devicewidth,devicehigh;
		/**
		 * One sensor view shared by steps two and three.
		 */
		private SensorAngleView sensorAngleViewSecond;
		
		
		
		public DistantRulerView(Context context,int width,int high) 
		{
			super(context);
			mContext=context;
			devicewidth=width;
			devicehigh=high;
			sensorAngleViewSecond=new SensorAngleView(mContext);
			keyButton=new KeyButton[12];
			preferences=mContext.getSharedPreferences("AndroidRuler", Context.MODE_PRIVATE);
			MediaPlayerAdapter.init(mContext);
			setBackgroundColor(0xFF131313);
		}
		
		/**
		 * Every attach, including each return through showDistantRuler, starts again at the keypad
		 * step.
		 */
		@Override
		protected void onAttachedToWindow()
		{
			super.onAttachedToWindow();
			showStep(Step_First);
		}
		@Override
		protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();
		}

		/**
		 * nStep is stored before the screen is built, so setAngle checks against the new step.
		 * Values other than 1-4 are stored but show nothing new.
		 */
		public void showStep(int step)
		{
			nStep=step;
			if(step==Step_First)
			{
				ShowFirstStepView();
			}
			else if(step==Step_Second)
			{
				ShowSecondStepView();
			}
			else if(step==Step_Third)
			{
				showThirdStepView();
			}
			else if(step==Step_Last)
			{
				showLastResultView();
			}
		}

		/**
		 * Called with the tilt at the moment of a touch. Step two accepts only a positive angle,
		 * as the bottom reading, and step three only a negative one, as the top reading. Anything
		 * else, including touches at other steps, plays the error sound and shows a toast.
		 */
		public void setAngle(double angle)
		{
			if(nStep==Step_Second&&angle>0)
			{
				MediaPlayerAdapter.playRight();
				setBottomAngle(angle);
			}
			else if(nStep==Step_Third&&angle<0)
			{
				MediaPlayerAdapter.playRight();
				setTopAngle(angle);
			}
			else
			{
				MediaPlayerAdapter.playWrong();
				Toast.makeText(mContext, mContext.getString(R.string.DistantRuler_Action_Error), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Takes the top angle once, and only after a bottom angle has been taken, then moves to
		 * the results.
		 */
		public void setTopAngle(double topAngle)
		{
			if(dBottomAngle!=0.0&&dTopAngle==0.0)
			{
				dTopAngle=topAngle;
				showStep(Step_Last);
			}
		}

		/**
		 * Takes the bottom angle once; later calls while it is nonzero do nothing.
		 */
		public void setBottomAngle(double bottomAngle)
		{
			if(dBottomAngle==0.0)
			{
				dBottomAngle=bottomAngle;
				showStep(Step_Third);
			}
		}
		
		public void showThirdStepView()
		{
			// Clearing the children detaches the shared sensor view, which unregisters its
			// listener and clears this panel as well. Adding it back over the new diagram
			// registers the listener again and restarts the redraw loop.
			removeAllViews();
			BkView bkView=new BkView(mContext,R.drawable.schema3);
			AbsoluteLayout.LayoutParams alpThird=new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0);
			addView(bkView,alpThird);
			addView(sensorAngleViewSecond, alpThird);
		}
		
		public void showLastResultView()
		{
			removeAllViews();
			setBackgroundColor(0xFF131313);
			TextView result=new TextView(mContext);
			result.setTextColor(0xFF565656);
			TextView result3 = new TextView(mContext);
			TextView result2 = new TextView(mContext);
			// Text sizes step with screen height: 30/24 from 480 px, 25/20 from 320 px, and 23/18
			// below that.
			if(devicehigh>=480)
			{
				result3.setTextSize(30);
				result2.setTextSize(24);
				result.setTextSize(24);
			}
			else if(devicehigh>=320)
			{
				result3.setTextSize(25);
				result2.setTextSize(20);
				result.setTextSize(20);
			}
			else
			{
				result3.setTextSize(23);
				result2.setTextSize(18);
				result.setTextSize(18);
			}
			// Both results use the entered height minus 10 cm and the angles in radians. With
			// dHeight 175 (165 after the offset), a bottom angle of 0.5 rad (tan 0.5463) and a top
			// angle of -0.3 rad (tan -0.3093), distant is 165/0.5463 ≈ 302.0 cm and high is
			// 165*0.3093/0.5463 + 165 ≈ 258.4 cm. These show as 3.0203m and 2.5843m. dBottomAngle
			// is never zero here, because setAngle only passes positive angles to it.
			double distant=Math.abs((dHeight-10)/Math.tan(dBottomAngle));
			double high=Math.abs((dHeight-10)*Math.tan(dTopAngle)/Math.tan(dBottomAngle))+(dHeight-10);
			result.setTextColor(0xFF565656);
			result.setText(mContext.getString(R.string.SurveyHeight)+" \n"+
						   mContext.getString(R.string.SurveyBottomAngle)+" \n"+
						   mContext.getString(R.string.SurveyTopAngle)+" \n"+
						   mContext.getString(R.string.SurveyDistent)+"\n"+
						   mContext.getString(R.string.SurveyObjectHeight)+"\n"
						   );
			result.setLineSpacing(0.0f, 1.3f);
			// Positions scale from an 800 px wide design. At 800x480 the labels start at (60,
			// 110), the values column at (533, 110) and the reset button at (300, 396).
			AbsoluteLayout.LayoutParams alpResult=new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, devicewidth*6/80, devicewidth*110/800);
			addView(result, alpResult);
			result3.setTextColor(0xFFbebebe);
			result3.setGravity(Gravity.LEFT);
			result3.setText(mContext.getString(R.string.SurveyResult)+"\n");
			AbsoluteLayout.LayoutParams alpResult2=new AbsoluteLayout.LayoutParams(devicewidth, devicehigh/3, devicewidth*3/80, devicewidth*20/800);
			addView(result3, alpResult2);
			result2.setGravity(Gravity.RIGHT);
			result2.setLineSpacing(0.0f, 1.3f);
			result2.setTextColor(0xFF5FC207);
			// The height prints as the raw double, such as 175.0cm. The top angle shows as a
			// positive degree value, and both lengths convert from cm to m.
			result2.setText(dHeight+"cm"+"\n"+
							myformat.format(dBottomAngle*180/Math.PI)+"°"+"\n"+
							myformat.format(Math.abs(dTopAngle*180/Math.PI))+"°"+
							"\n"+
							myformat.format(distant/100)+"m"+"\n"+
							myformat.format(high/100)+"m"+"\n"
							);
			
			AbsoluteLayout.LayoutParams alpResult1=new AbsoluteLayout.LayoutParams(devicewidth/4, devicehigh, devicewidth*2/3, devicewidth*110/800);
			addView(result2, alpResult1);
			
			Button btnReset = new Button(mContext);
			btnReset.setBackgroundResource(R.drawable.resurveyup);
			AbsoluteLayout.LayoutParams alpReset=new AbsoluteLayout.LayoutParams((devicewidth*200)/800,(devicewidth*66)/800, (devicewidth*300)/800,(devicehigh*660)/800);
			addView(btnReset,alpReset);
			
			btnReset.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Press plays a sound and swaps in the pressed image. Release clears all three
					// inputs and goes back to step one, which reloads the saved height.
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
					{
						MediaPlayerAdapter.playRight();
						btnReset.setBackgroundResource(R.drawable.resurveydown);
					}
						break;
					case MotionEvent.ACTION_UP:{
						btnReset.setBackgroundResource(R.drawable.resurveyup);
						dHeight=0.0;
						dTopAngle=0.0;
						dBottomAngle=0.0;
						showStep(Step_First);
					}break;
					}
					return false;
				}
			});
		}

		public void ShowSecondStepView()
		{
			removeAllViews();
			BkView bkView=new BkView(mContext,R.drawable.schema2);
			AbsoluteLayout.LayoutParams alpSecond=new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0);
			addView(bkView,alpSecond);
			addView(sensorAngleViewSecond, alpSecond);
		}

		public void ShowFirstStepView()
		{
			removeAllViews();
			BkView bkView=new BkView(mContext,R.drawable.schema1);			
			AbsoluteLayout.LayoutParams alpSF=new AbsoluteLayout.LayoutParams(devicewidth, devicehigh, 0, 0);
			addView(bkView,alpSF);
			
			// Keypad geometry at 800x480: keys are 104x72 with a 6 px gap, starting from (420,
			// 45). Key (row i, column j) sits at (420+110j, 45+78i), so the bottom row of Cancel,
			// 0 and OK lands at y 279 with x 420, 530 and 640.
			int keyW=(devicewidth*104)/800;
			int keyH=(devicewidth*72)/800;
			int space=(devicehigh*10)/800;
			int keyStartX=devicewidth*420/800;
			int keyStartY=devicehigh*45/480;
			for(int i=0;i<3;i++)
			{
				for(int j=0;j<3;j++)
				{
					// Keys are built once and kept, so repeated visits re-add the same objects.
					if(keyButton[i*3+j]==null)
					{
						keyButton[i*3+j]=new KeyButton(mContext, i*3+j+1);
					}
					AbsoluteLayout.LayoutParams alpKey=new AbsoluteLayout.LayoutParams(keyW, keyH, (keyW+space)*j+keyStartX, (keyH+space)*i+keyStartY);
					addView(keyButton[i*3+j], alpKey);
				}
			}
			if(keyButton[9]==null)
			{
				keyButton[9]=new KeyButton(mContext, 0);
			}
			AbsoluteLayout.LayoutParams alpKey9=new AbsoluteLayout.LayoutParams(keyW, keyH, (keyW+space)+keyStartX, (keyH+space)*3+keyStartY);
			addView(keyButton[9], alpKey9);
			
			if(keyButton[10]==null)
			{
				keyButton[10]=new KeyButton(mContext, -1);
			}
			AbsoluteLayout.LayoutParams alpKey10=new AbsoluteLayout.LayoutParams(keyW, keyH, keyStartX, (keyH+space)*3+keyStartY);
			addView(keyButton[10], alpKey10);
			
			if(keyButton[11]==null)
			{
				keyButton[11]=new KeyButton(mContext, -2);
			}
			AbsoluteLayout.LayoutParams alpKey11=new AbsoluteLayout.LayoutParams(keyW, keyH, (keyW+space)*2+keyStartX, (keyH+space)*3+keyStartY);
			addView(keyButton[11], alpKey11);
			
			tvHeight=new TextView(mContext);
			TextView tv=new TextView(mContext);
			// Font size scales with height: 40 per 480 px from 480 up (720 gives 60), otherwise 50
			// per 480 (320 gives 33).
			if(devicehigh>=480)
			{
				tvHeight.setTextSize(devicehigh*40/480);
				tv.setTextSize(devicehigh*40/480);
			}
			else
			{
				tvHeight.setTextSize(devicehigh*50/480);
				tv.setTextSize(devicehigh*50/480);
			}
			// Starts from the last height saved by OK, or 175 when none was saved. Digits append
			// to this value, so Cancel is needed before typing a new one.
			dHeight=preferences.getFloat(HEIGHT, 175);
			tvHeight.setText((int)dHeight+" ");
			tvHeight.setTextColor(0xFFBEBEBE);
			tvHeight.setGravity(Gravity.RIGHT);
			AbsoluteLayout.LayoutParams alpHeight=new AbsoluteLayout.LayoutParams(devicewidth*200/800, devicehigh*100/480, devicewidth*20/800, devicehigh*30/480);
			addView(tvHeight, alpHeight);
			
			tv.setTextColor(0xFF565656);
			tv.setText("cm");
			tv.setGravity(Gravity.LEFT);
			AbsoluteLayout.LayoutParams alpCM=new AbsoluteLayout.LayoutParams(devicehigh/3, devicehigh*100/480, devicewidth*215/800, devicehigh*30/480);
			addView(tv,alpCM);
			
		}
		/**
		 * One keypad key. It shows a digit, Cancel or OK image and applies its action 250 ms after
		 * a touch.
		 */
		class KeyButton extends FrameLayout
		{	
			private  Context context;
			private  ImageView ivKeyBk;
			private   ImageView ivKeyNumber;
			
			private  int number;
			private static final int Key_Cancel=-1;
			private static final int Key_OK=-2;
			private static final int Msg_Key_Back=1000;
			
			public KeyButton(Context context, int number)
			{
				super(context);
				this.context=context;
				this.number=number;
				ivKeyBk=new ImageView(context);
				ivKeyNumber=new ImageView(context);
			}
			@Override
			protected void onAttachedToWindow()
			{
				super.onAttachedToWindow();
				// Children are rebuilt on each attach, so a key re-added on a later visit holds
				// only one copy of each image view.
				removeAllViews();
				setKeyDefault();
				addView(ivKeyBk, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				addView(ivKeyNumber, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
			}
			@Override
			protected void onDetachedFromWindow()
			{
				System.gc();
				super.onDetachedFromWindow();	
			}
			
			public void setKeyDefault()
			{
				if(number==Key_Cancel)
				{
					ivKeyNumber.setBackgroundResource(R.drawable.keycancel);
				}
				else if(number==Key_OK)
				{
					ivKeyNumber.setBackgroundResource(R.drawable.keyok);
				}
				else
				{
					// digit drawables are consecutive resource ids
					ivKeyNumber.setBackgroundResource(R.drawable.number0+number);
				}
			}
			private void setKeyDown()
			{
				if(number!=Key_Cancel&&number!=Key_OK)
				{
					// pressed digit drawables are consecutive resource ids
					ivKeyNumber.setBackgroundResource(R.drawable.number_down_0+number);
				}
				else
				{
					if(number==Key_Cancel)
					{
						ivKeyNumber.setBackgroundResource(R.drawable.keycancel_down);
					}
					else
					{
						ivKeyNumber.setBackgroundResource(R.drawable.keyok_down);
					}
				}
			}
	
			/**
			 * Shows the pressed image and plays a sound at once, then posts the key action for 250
			 * ms later. Returning false means the view normally receives only the ACTION_DOWN of
			 * each gesture, so a tap produces one message.
			 */
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				setKeyDown();
				MediaPlayerAdapter.playRight();
				handler.sendEmptyMessageDelayed(Msg_Key_Back, 250);
				return false;
			}
			/**
			 * Each key owns this handler. After the delay it restores the normal image and then
			 * applies the key.
			 */
			private Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == Msg_Key_Back)
					{
						setKeyDefault();
						// Cancel zeroes the height; the label then reads 0.0 because the double is
						// printed as it is.
						if(number==Key_Cancel)
						{
							dHeight=0;
							tvHeight.setText(dHeight+" ");
						}
						else if(number==Key_OK)
						{
							// OK with a zero height does nothing. Otherwise it drops this key's
							// pending messages, saves the height as a float under "height" and
							// moves to step two.
							if(dHeight!=0)
							{
								if (handler.hasMessages(Msg_Key_Back))
								{
									handler.removeMessages(Msg_Key_Back);
								}
								preferences.edit().putFloat(HEIGHT, (float) dHeight).commit();
								showStep(Step_Second);
							}
						}
						else
						{
							// Digits append in base ten: 17 then 5 gives 175. A result above 1000
							// resets to 280, so 175 followed by 2 (1752) shows 280.
							dHeight=dHeight*10+number;
							if(dHeight>1000)
							{
								dHeight=280;
							}
							tvHeight.setText((int)dHeight+" ");
						}
					}
				}
			};
		}
		
		/**
		 * Invisible overlay that tracks the device tilt from the accelerometer and passes it to
		 * setAngle when touched.
		 */
		public class 	SensorAngleView extends View implements SensorListener
		{
			private final static int Msg_Invalidate = 1000;
			private int Time_Invalidate = 100;
			
			private double angle;
			private float x,y,z;
			public SensorAngleView(Context context)
			{
				super(context);
				x=0;y=0;z=0;
				angle = 0;
				// The redraw message posts itself again every Time_Invalidate ms, starting from
				// construction, until the view leaves the window.
				hHandler.sendEmptyMessageDelayed(Msg_Invalidate, Time_Invalidate);
			}
			
			@Override
			protected void onDraw(Canvas canvas)
			{
				super.onDraw(canvas);
			}
			
			@Override
			public void onAccuracyChanged(int sensor, int accuracy) {
			}


			@Override
			protected void onAttachedToWindow()
			{
				SensorManager manager = (SensorManager) DistantRulerView.this.mContext.getSystemService(Context.SENSOR_SERVICE);
				// Registers through the SensorListener interface. The redraw loop restarts only if
				// no message is pending, so the constructor's message and this one don't run two
				// loops.
				manager.registerListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER | SensorManager.SENSOR_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_UI);
				if (!hHandler.hasMessages(Msg_Invalidate))
					hHandler.sendEmptyMessageDelayed(Msg_Invalidate, Time_Invalidate);
				// The listener returns false, so touches still reach onTouchEvent.
				setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				super.onAttachedToWindow();
			}
			@Override
			protected void onDetachedFromWindow() {
				super.onDetachedFromWindow();
				// Leaving the window unregisters the sensor listener and stops the redraws. Steps
				// two and three start both again when they attach the view.
				DistantRulerView.this.removeAllViews();
				SensorManager manager=(SensorManager) DistantRulerView.this.mContext.getSystemService(Context.SENSOR_SERVICE);
				manager.unregisterListener(this);
				hHandler.removeMessages(Msg_Invalidate);
			}

			@Override
			public void onSensorChanged(int sensor, float[] values)
			{
				if (sensor == SensorManager.SENSOR_ACCELEROMETER)
				{
					float x = values[SensorManager.DATA_X];
					float y = values[SensorManager.DATA_Y];
					float z = values[SensorManager.DATA_Z];
					this.x=x;this.y=y;	this.z=z;
					// Tilt from the x component over the gravity left after z. With z at 0 and x
					// at 4.9, asin(4.9/9.80665) ≈ 0.4996 rad. If noise makes the ratio exceed 1,
					// or z² exceed g², the result is NaN, which setAngle rejects as neither
					// positive nor negative.
					angle=Math.asin(x/Math.sqrt(Math.pow(SensorManager.STANDARD_GRAVITY, 2)-Math.pow(z, 2)));
			    }
			}
			

			private Handler hHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case Msg_Invalidate:
						invalidate();
						hHandler.sendEmptyMessageDelayed(Msg_Invalidate, Time_Invalidate);
						break;
					default:
						break;
					}
				}
			};
			
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				// Each touch event delivered passes the latest angle; returning false normally
				// limits this to the press.
				setAngle(angle);
				return false;
			}
		}

		
		/**
		 * Full-size step diagram, drawn as the background of a TextView. The bitmap is decoded at
		 * construction, set on attach and recycled on detach, so each step builds a new BkView
		 * rather than reusing one.
		 */
		public class BkView extends TextView
		{
			private Bitmap bmpBk;
			
			public BkView(Context context, int resId)
			{
				super(context);
				if (bmpBk == null)
				{
					bmpBk = BitmapFactory.decodeResource(DistantRulerView.this.mContext.getResources(), resId);
				}
			}
			@Override
			protected void onAttachedToWindow() {
				setBackgroundDrawable(new BitmapDrawable(bmpBk));
				super.onAttachedToWindow();
			}
			@Override
			protected void onDetachedFromWindow() {
				if (bmpBk != null && !bmpBk.isRecycled())
				{
					bmpBk.recycle();
				}
				bmpBk = null;
				super.onDetachedFromWindow();
			}
		}
	}
	
}
