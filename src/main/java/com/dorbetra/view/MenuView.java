/*
 * Builds a vertical menu of twelve image buttons: a short row of three on top and three rows of
 * three beneath, then, when the screen leaves room, a logo panel and a strip of three footer
 * images, all sized from nWidth and nHeight. One touch listener serves every button but index 7:
 * pressing swaps in a pressed drawable, and releasing restores the normal one, records the index
 * in nAction and reports it to the MenuAction callback. World.g_bExitMenu is set true when the
 * layout is built and false after each release.
 */
package com.dorbetra.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbetra.R;
import com.dorbetra.World;
import com.dorbetra.callback.MenuAction;

public class MenuView extends LinearLayout {

	private int nWidth;// 菜单的宽度
	private int nHeight;// 菜单的高度
	private int nCenterR;
	public int nAction = 0;

	private Context mContext;

	private Button menuClick;
	private Button[] menuButton;

	private MenuAction menuAction;

	public MenuView(Context context, int w, int h, MenuAction menuAction) {
		super(context);
		this.nWidth = w;
		this.nHeight = h;
		this.mContext = context;
		this.menuButton = new Button[12];

		this.menuButton[0] = new Button(context);
		this.menuButton[0].setBackgroundResource(R.drawable.menu_1);
		this.menuButton[1] = new Button(context);
		this.menuButton[1].setBackgroundResource(R.drawable.menu_2);
		this.menuButton[2] = new Button(context);
		this.menuButton[2].setBackgroundResource(R.drawable.menu_3);

		// 按钮图片资源id连续
		for (int i = 3; i < 12; i++) {
			int tempI = i - 3;
			this.menuButton[i] = new Button(context);
			// Buttons 3 to 11 take drawables from menu11 onward in order, e.g. button 5 gets
			// menu11 + 2; menuAction relies on the same offsets.
			this.menuButton[i].setBackgroundResource(R.drawable.menu11 + tempI);
		}

		this.setOrientation(LinearLayout.VERTICAL);

		menuClick = new Button(context);
		menuClick.setBackgroundColor(Color.argb(0, 0, 0, 0));

		init();
		// init only installs listeners and never calls menuAction, so assigning it afterwards
		// still reaches every touch callback.
		this.menuAction = menuAction;
	}

	protected void init() {
		World.g_bExitMenu = true;
		this.removeAllViews();
		AbsoluteLayout llButton;
		LinearLayout.LayoutParams algMenu11 = new LinearLayout.LayoutParams(
				nWidth, nWidth * 95 / 480);
		llButton = new AbsoluteLayout(this.getContext());
		this.addView(llButton, algMenu11);
		llButton.setPadding(0, 0, 0, nWidth / 160);
		// Top-row sizes for a 480 px width: each button is 160 - 2 = 158 wide and 95 - 2 = 93
		// high, placed at x 0, 161 and 322, leaving 3 px gaps.
		AbsoluteLayout.LayoutParams algMenu35 = new AbsoluteLayout.LayoutParams(
				nWidth / 3 - nWidth / 240, nWidth * 95 / 480 - nWidth / 240, 0,
				0);
		AbsoluteLayout.LayoutParams algMenu36 = new AbsoluteLayout.LayoutParams(
				nWidth / 3 - nWidth / 240, nWidth * 95 / 480 - nWidth / 240,
				nWidth * 161 / 480, 0);
		AbsoluteLayout.LayoutParams algMenu37 = new AbsoluteLayout.LayoutParams(
				nWidth / 3 - nWidth / 240, nWidth * 95 / 480 - nWidth / 240,
				nWidth * 322 / 480, 0);

		llButton.addView(this.menuButton[0], algMenu35);
		llButton.addView(this.menuButton[1], algMenu36);
		llButton.addView(this.menuButton[2], algMenu37);
		for (int i = 1; i < 4; i++) {
			llButton = new AbsoluteLayout(this.getContext());
			LinearLayout.LayoutParams algMenu10 = new LinearLayout.LayoutParams(
					nWidth, nWidth);
			this.addView(llButton);
			llButton.setPadding(0, 0, 0, nWidth / 160);
			// Row i holds buttons 3i to 3i + 2, as 158 px squares at a 480 px width.
			AbsoluteLayout.LayoutParams algMenu34 = new AbsoluteLayout.LayoutParams(
					nWidth / 3 - nWidth / 240, nWidth / 3 - nWidth / 240, 0, 0);
			AbsoluteLayout.LayoutParams algMenu39 = new AbsoluteLayout.LayoutParams(
					nWidth / 3 - nWidth / 240, nWidth / 3 - nWidth / 240,
					nWidth * 161 / 480, 0);
			AbsoluteLayout.LayoutParams algMenu40 = new AbsoluteLayout.LayoutParams(
					nWidth / 3 - nWidth / 240, nWidth / 3 - nWidth / 240,
					nWidth * 322 / 480, 0);

			llButton.addView(this.menuButton[i * 3], algMenu34);
			llButton.addView(this.menuButton[i * 3 + 1], algMenu39);
			llButton.addView(this.menuButton[i * 3 + 2], algMenu40);

		}
		LinearLayout llDorbeTra;
		ImageView ivImage;
		// Height left below the button grid: 800 - 480 - 95 = 225 on a 480 x 800 screen.
		int nhigh = nHeight - nWidth - nWidth * 95 / 480;
		// True when the screen is at least as tall, relative to its width, as 480 x 800; then the
		// logo is sized from the width, otherwise from the leftover height.
		if ((float) nHeight / 800 >= (float) nWidth / 480) {
			llDorbeTra = new LinearLayout(this.getContext());
			llDorbeTra.setBackgroundResource(R.drawable.easytoysbk);
			// Of the 225 px left, 29/32 (203 px) goes to the logo panel and 3/32 (21 px) to the
			// footer strip.
			LinearLayout.LayoutParams algMenu34 = new LinearLayout.LayoutParams(
					nWidth, nhigh * 29 / 32);
			this.addView(llDorbeTra, algMenu34);
			llDorbeTra.setGravity(Gravity.CENTER);

			ivImage = new ImageView(this.getContext());
			ivImage.setBackgroundResource(R.drawable.dorbetra);
			LinearLayout.LayoutParams algMenu42 = new LinearLayout.LayoutParams(
					nWidth * 3 / 4, nWidth * 3 / 16);

			llDorbeTra.addView(ivImage, algMenu42);
			llDorbeTra.setPadding(0, 0, 0, nWidth / 160);
			llButton = new AbsoluteLayout(this.getContext());
			LinearLayout.LayoutParams algMenu43 = new LinearLayout.LayoutParams(
					nWidth, nhigh * 3 / 32);
			this.addView(llButton);
			llButton.setPadding(0, nWidth / 160, 0, 0);

			for (int i = 0; i < 3; i++) {
				ivImage = new ImageView(this.getContext());
				ivImage.setBackgroundResource(R.drawable.main_bottom);
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						nWidth / 3 - nWidth / 240, nhigh * 3 / 32,
						nWidth * (i * 161) / 480, 0);
				llButton.addView(ivImage, lp);
			}
		} else {
			// On a wider screen the panel and footer are added only when some height is left over.
			if (nhigh > 0) {
				llDorbeTra = new LinearLayout(this.getContext());
				llDorbeTra.setBackgroundResource(R.drawable.easytoysbk);
				LinearLayout.LayoutParams algMenu34 = new LinearLayout.LayoutParams(
						nWidth, nhigh * 29 / 32);
				this.addView(llDorbeTra, algMenu34);
				llDorbeTra.setGravity(Gravity.CENTER);

				ivImage = new ImageView(this.getContext());

				ivImage.setBackgroundResource(R.drawable.dorbetra);
				// 9/4 and 9/16 of nhigh keep the logo at 4:1, the same ratio as 3/4 and 3/16 of
				// the width above.
				LinearLayout.LayoutParams algMenu42 = new LinearLayout.LayoutParams(
						nhigh * 9 / 4, nhigh * 9 / 16);
				llDorbeTra.addView(ivImage, algMenu42);

				llButton = new AbsoluteLayout(this.getContext());
				LinearLayout.LayoutParams algMenu43 = new LinearLayout.LayoutParams(
						nWidth, nhigh * 3 / 32);
				this.addView(llButton);
				llButton.setPadding(0, nWidth / 160, 0, nWidth / 160);

				for (int i = 0; i < 3; i++) {
					ivImage = new ImageView(this.getContext());
					ivImage.setBackgroundResource(R.drawable.main_bottom);
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							nWidth / 3 - nWidth / 240, nhigh * 3 / 32,
							nWidth * (i * 161) / 480, 0);
					llButton.addView(ivImage, lp);
				}

			}
		}

		View.OnTouchListener onTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int id = checkWitchClick(v);
				switch (event.getAction()) {

				// A press only shows the pressed image; the callback fires on release.
				case MotionEvent.ACTION_DOWN:
					menuAction(0, id);
					break;
				case MotionEvent.ACTION_UP:
					menuAction(1, id);
					World.g_bExitMenu = false;
					break;

				default:
					break;
				}
				// Returning false passes each event on to the Button's own touch handling.
				return false;
			}
		};

		for (int i = 0; i < 12; i++) {
			// Button 7 gets no listener, so it neither changes image nor reports a click.
			if (i != 7)
				this.menuButton[i].setOnTouchListener(onTouch);

		}

		super.onAttachedToWindow();
	}

	public void menuAction(int action, int id) {
		// Indices 0 to 2 map to menu_down_1 or menu_1 plus id, the rest to menu21 or menu11 plus
		// id - 3; e.g. id 4 presses to menu21 + 1 and restores menu11 + 1, the drawable the
		// constructor set.
		if (id < 3) {
			if (0 == action) {
				this.menuButton[id].setBackgroundResource(R.drawable.menu_down_1 + id);
			} else {
				this.menuButton[id].setBackgroundResource(R.drawable.menu_1 + id);
				nAction = id;
				menuAction.onClickMenu(id);
			}
		} else {
			if (0 == action) {
				this.menuButton[id].setBackgroundResource(R.drawable.menu21
						+ id - 3);
			} else {
				this.menuButton[id].setBackgroundResource(R.drawable.menu11
						+ id - 3);
				nAction = id;
				menuAction.onClickMenu(id);
			}
		}
	}

	private int checkWitchClick(View v) {
		// Returns the index of v in menuButton, or 12, one past the last index, when v is not one
		// of them.
		int ret = 12;

		for (int i = 0; i < 12; i++) {
			if (v == this.menuButton[i]) {
				return i;
			}
		}
		return ret;
	}

}
