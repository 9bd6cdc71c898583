/*
 * Draws the zoom label one character at a time along a short vertical path, so the text appears
 * rotated. The layout sets the text with setText and then asks for a redraw, and onDraw reads the
 * title field on each draw.
 */
package com.dorbetra.magnifier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

// 类TextRotate功能：旋转绘图,绘制倍数时使用
public class TextRotate extends View {

	Context mContext;
	private Paint mPaint;
	private Path mPath;
	private float left = 0f;
	private float top = 0f;
	public String title = "";
	public float mymidfactor;

	// TextRotate构造函数
	public TextRotate(Context context,final int intScreenX,final int intScreenY) {
		super(context);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF5FC207);
		mPath = new Path();

		if(intScreenX/800.0f>=intScreenY/480.0f)
		{
			mPaint.setTextSize(intScreenY*5/48);
			// The path runs upward at x = Y/8 from y = Y/4 to Y/24; a 720-pixel height gives (90,
			// 180) to (90, 30).
			mPath.moveTo(intScreenY/8, intScreenY/4);
			mPath.lineTo(intScreenY/8, intScreenY/24);
		}
		else
		{
			mPaint.setTextSize(intScreenX/20);
			mPath.moveTo(intScreenX/15, intScreenX/7);
			mPath.lineTo(intScreenX/15, intScreenX/24);
		}
	}

	
	// 功能：使用canvas绘制图形
	@Override
	protected void onDraw(Canvas canvas) {

		showText(canvas, this.title);

	}

	
	// 功能：显示绘制的结果
	private void showText(Canvas canvas, String text) {

		int len = text.length();
		float py = 0f + top;
		// Each character is placed along the path at the summed width of the characters before it,
		// so the path's upward direction sets the reading direction.
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			float w = mPaint.measureText(text, i, i + 1);
			StringBuffer buffer = new StringBuffer();
			buffer.append(c);
			// The left field is passed as the offset away from the path, and py as the distance
			// along it.
			canvas.drawTextOnPath(buffer.toString(), mPath, py, left, mPaint);
			py += w;
		}

	}

	public void setText(String mTitle) {
		title = mTitle;
	}

	public String getText() {
		return title;
	}
}
