/*
 * Builds the magnifier screen at fixed pixel positions: a full-screen camera preview, a round
 * magnified view over it, a frame image, minus and plus buttons, side or top fill images and a
 * rotated zoom label. All views are created in onAttachedToWindow, and the button listeners are
 * set right after because they need the buttons to exist. Each size and position comes from the
 * screen size given to the constructor, with one formula set for screens at least as wide as
 * 800:480 and another for taller ones. The zoom factor lives in the magnifier view; the buttons
 * read it, step it and write it back through setMagnifierFactor, which also updates the label.
 */
package com.dorbetra.magnifier;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorbetra.R;

import java.text.DecimalFormat;

//类MagnifierLayout功能：绝对布局，包括摄像头和放大镜的绘图区
public class MagnifierLayout extends AbsoluteLayout {
	public Context mContext;
	private CameraView mCameraView=null;
	public MagnifierView mMagnifierView=null;
	public TextRotate mTextRotate=null;
	private SeekBarView mSeekBarView;
	private ImageButton subBtn=null;
	private ImageButton addBtn=null;

	
	private ImageView nullleftBitmap=null;
	private ImageView nullrightBitmap=null;
	
	private ImageView nulltopBitmap=null;
	private ImageView nullbottomBitmap=null;
	
	private ImageView mMagnifierBitmap=null;
	/**
	 * Screen size in pixels; every position and size below is derived from these two values.
	 */
	private int intScreenX,intScreenY;

	// Layout的构造函数
	public MagnifierLayout(Context context,int w,int h) {
		super(context);
		mContext = context;
		intScreenX=w;
		intScreenY=h;
	}

	@Override
	protected void onAttachedToWindow() {
		// initLayout must run before setListener, which dereferences the buttons it creates.
		initLayout();
		setListener();
		super.onAttachedToWindow();
	}

	private void setListener() {
		OnTouchListener btnTouch = new OnTouchListener() {

        	public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the button still gets its normal
				// touch handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Any view other than subBtn is treated as the plus button; only these two
					// views get this listener.
					if (v == subBtn) {
						subBtn.setBackgroundResource(R.drawable.magnifier_sub_down);
					} else
						addBtn.setBackgroundResource(R.drawable.magnifier_add_down);
					break;

				case MotionEvent.ACTION_UP: {
					// Each tap changes the factor by 0.2. Starting from 1.2 it floors at 1.0 and
					// tops out at 3.2. The limits sit half a step inside, so float drift cannot
					// decide the last step.
					float factor = getMagnifierFactor();

					if (v == subBtn) {
						if (factor >= 1.1)
							factor -= 0.2f;
						subBtn.setBackgroundResource(R.drawable.magnifier_sub);
					} else {
						if (factor <= 3.1)
							factor += 0.2f;
						addBtn.setBackgroundResource(R.drawable.magnifier_add);
					}

					// Written back even when no step was taken, which refreshes the label with the
					// same value.
					setMagnifierFactor(factor);
					break;
				}
				}
				return false;
			}
		};

		subBtn.setOnTouchListener(btnTouch);
		addBtn.setOnTouchListener(btnTouch);
	}

	private void initLayout() {
		// Added first so each later view draws above the preview.
		mCameraView = new CameraView(this,intScreenX,intScreenY);
		addView(mCameraView,
				new AbsoluteLayout.LayoutParams(
						intScreenX, intScreenY, 0, 0));
		mMagnifierView = new MagnifierView(this,intScreenX,intScreenY);

		// Chooses the wide formulas when width/800 is at least height/480; for 1280x720, 1.6 >=
		// 1.5, so the wide branch runs.
		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			// For 1280x720 this gives a 600x600 view at x = 640 - 600 + 90 = 130, y = 60.
			addView(mMagnifierView,
					new AbsoluteLayout.LayoutParams(
							intScreenY*(40)/48, intScreenY*(40)/48,intScreenX/2-intScreenY*5/6+intScreenY/8, intScreenY*8/96));
		}
		else
		{
			addView(mMagnifierView,
					new AbsoluteLayout.LayoutParams(
							intScreenX/2, intScreenX/2,intScreenX*24/320, intScreenX/20+(intScreenY/2-intScreenX*3/10)));
		}

		mMagnifierBitmap=new ImageButton(mContext);
		mMagnifierBitmap.setBackgroundResource(R.drawable.magnifier);

		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			// For 1280x720 the frame is 1200x720 at x = 40, which centers it with 40 pixels left
			// on each side.
			addView(mMagnifierBitmap,
					new AbsoluteLayout.LayoutParams(
							intScreenY*5/3, intScreenY,intScreenX/2-intScreenY*5/6+0, 0));
		}
		else
		{
			// On taller screens the frame spans the full width with a height of 3/5 of it,
			// centered vertically.
			addView(mMagnifierBitmap,
					new AbsoluteLayout.LayoutParams(
							intScreenX, intScreenX*3/5,0, intScreenY/2-intScreenX*3/10+0));
		}
	
		subBtn = new ImageButton(mContext);
		subBtn.setBackgroundResource(R.drawable.magnifier_sub);
		// Both branches use the same button formulas.
		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			addView(subBtn,
					new AbsoluteLayout.LayoutParams(
							intScreenY*10/48, intScreenY*10/48, intScreenX*58/80, intScreenY*55/480));
		}
		else
		{
			addView(subBtn,
					new AbsoluteLayout.LayoutParams(
							intScreenY*10/48, intScreenY*10/48, intScreenX*58/80, intScreenY*55/480));
		}
		
		addBtn = new ImageButton(mContext);
		addBtn.setBackgroundResource(R.drawable.magnifier_add);
		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			// For 1280x720 the plus button sits at y = 487, 405 pixels below the minus button.
			addView(addBtn,
					new AbsoluteLayout.LayoutParams(
							intScreenY*10/48, intScreenY*10/48,intScreenX*58/80, intScreenY*325/480));
		}
		else
		{
			addView(addBtn,
					new AbsoluteLayout.LayoutParams(
							intScreenY*10/48, intScreenY*10/48,intScreenX*58/80, intScreenY*325/480));
		}

		
		
		int seek_width,seek_height,seek_left,seek_top;
		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			seek_width=intScreenY*33/24;
			seek_height=intScreenY*5/48;

			seek_left=intScreenX/2-intScreenY*5/6+intScreenY*7/48;
			seek_top=0+intScreenY/48;
		}
		else
		{
			seek_width=intScreenX*33/40;
			seek_height=intScreenX/16;

			seek_left=intScreenX*7/80;
			seek_top=intScreenY/2-intScreenX*3/10+intScreenX/80;
		}
		// The seek bar's size and position are computed above, but only the size is passed in
		// here.
		mSeekBarView= new SeekBarView(mContext,seek_width,seek_height);

		
		// Range 0..200 matches the 200 * (3 - factor) / 2 mapping in setMagnifierFactor.
		mSeekBarView.setMax(200);
		mSeekBarView.setSecondaryProgressDrawable(R.drawable.magnifier_ruler);
		mSeekBarView.setProgressDrawable(R.drawable.magnifier_progress);
		mSeekBarView.setThumb(R.drawable.magnifier_thumb);
		
		nullbottomBitmap=new ImageView(mContext);
		nullbottomBitmap.setBackgroundResource(R.drawable.magnifier_fill);
		nulltopBitmap=new ImageView(mContext);
		nulltopBitmap.setBackgroundResource(R.drawable.magnifier_fill);
		nullleftBitmap=new ImageView(mContext);
		nullleftBitmap.setBackgroundResource(R.drawable.magnifier_fill);
		nullrightBitmap=new ImageView(mContext);
		nullrightBitmap.setBackgroundResource(R.drawable.magnifier_fill);

		// The fill images cover the areas outside the frame: the 40-pixel side strips for
		// 1280x720, or bands above and below it on taller screens.
		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			addView(nullleftBitmap,
					new AbsoluteLayout.LayoutParams(
							intScreenX/2-intScreenY*5/6, intScreenY,0-0, 0));
			addView(nullrightBitmap,
					new AbsoluteLayout.LayoutParams(
							intScreenX/2-intScreenY*5/6, intScreenY,intScreenX-(intScreenX/2-intScreenY*5/6), 0));
		}
		else
		{			
			addView(nulltopBitmap,
					new AbsoluteLayout.LayoutParams(
							intScreenX, intScreenY/2-intScreenX*3/10,0, 0));
			addView(nullbottomBitmap,
					new AbsoluteLayout.LayoutParams(
							intScreenX, intScreenY/2-intScreenX*3/10,0, intScreenY-(intScreenY/2-intScreenX*3/10)));
		}

		mTextRotate = new TextRotate(mContext,intScreenX,intScreenY);

		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			addView(mTextRotate,
					new AbsoluteLayout.LayoutParams(
							intScreenY*5/12, intScreenY*5/12, 0, 0));
		}
		else
		{
			addView(mTextRotate,
					new AbsoluteLayout.LayoutParams(
							intScreenX/4, intScreenX/4, 0, 0));
		}
		
		// Starting factor, replacing the 3.0 the magnifier view sets in its constructor.
		setMagnifierFactor(1.2f);
	}

	private void setMagnifierFactor(float factor) {
		mMagnifierView.setFactor(factor);

		// The "#.0" pattern keeps one decimal, so float drift such as 1.4000001 still shows as
		// 1.4X.
		DecimalFormat formatter = new DecimalFormat("#.0");
		String text = formatter.format(factor);

		mTextRotate.setText(text+"X");
		// postInvalidate lets the redraw be requested from any thread.
		mTextRotate.postInvalidate();

		// Maps factor 1.0 to 200 and 3.0 to 0; the starting 1.2 gives 200 * 1.8 / 2 = 180.
		float seekValue = 200.0f * (3.0f - factor) / 2.0f;
	}

	private float getMagnifierFactor() {
		return mMagnifierView.getFactor();
	}

	public void setMagnifierBitmap(byte[] data,Camera myCamera,int intScreenX,int intScreenY) {
		// The preview size from the camera, not the two int parameters, is what gets passed on.
		mMagnifierView.setBitmap(data,myCamera,myCamera.getParameters().getPreviewSize().width,myCamera.getParameters().getPreviewSize().height);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops frame delivery before the magnifier view reference is cleared, because the frame
		// callback reaches that view through this layout.
		if(mCameraView!=null)
		{
			mCameraView.stop();
		}
		if(mMagnifierBitmap!=null)
		{
			mMagnifierBitmap=null;
		}
		if(mMagnifierView!=null)
		{
			mMagnifierView=null;
		}
		if(subBtn!=null)
		{
			subBtn=null;
		}
		if(addBtn!=null)
		{
			addBtn=null;
		}
		if(mSeekBarView!=null)
		{
			mSeekBarView=null;
		}
		if(nullbottomBitmap!=null)
		{
			nullbottomBitmap=null;
		}
		if(nulltopBitmap!=null)
		{
			nulltopBitmap=null;
		}
		if(nullleftBitmap!=null)
		{
			nullleftBitmap=null;
		}
		if(nullrightBitmap!=null)
		{
			nullrightBitmap=null;
		}
		if(mTextRotate!=null)
		{
			mTextRotate=null;
		}
		
		super.onDetachedFromWindow();
	}

}
