/*
 * Wraps an inflated spinlayout view holding a number, mScreenSize, shown in an EditText, which the
 * add and subtract buttons change in steps of 0.1.
 */
package com.dorbetra.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorbetra.R;

public class MySpin {
	public Button addBtn, subBtn;
	public EditText numEdit;
	public Context mContext;
	public double mScreenSize = 3.2;
	public View view;

	public MySpin(Context context, double screenSize) {
		mContext = context;
		view = LayoutInflater.from(mContext)
				.inflate(R.layout.spinlayout, null);
		addBtn = (Button) view.findViewById(R.id.AddButton);
		subBtn = (Button) view.findViewById(R.id.SubButton);
		numEdit = (EditText) view.findViewById(R.id.NumEditText);
		// Not focusable, so the keyboard cannot edit the number; only the buttons change it.
		numEdit.setFocusable(false);

		this.mScreenSize = screenSize;
		numEdit.setText(this.mScreenSize + "");
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("btn ", "addBtn");
				// Scaling by 10 makes the step one unit: 3.2 becomes (32 + 1) / 10 = 3.3.
				mScreenSize = (mScreenSize * 10 + 1) / 10;
				numEdit.setText(mScreenSize + "");
			}
		});

		subBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("btn ", "addBtn");
				// At or above 0.1 one step is subtracted, so 0.1 gives 0; anything lower is set
				// straight to 0.
				if (mScreenSize >= 0.1) {
					mScreenSize = (mScreenSize * 10 - 1) / 10;
				} else {
					mScreenSize = 0;
				}
				numEdit.setText(mScreenSize + "");

			}
		});

	}

}
