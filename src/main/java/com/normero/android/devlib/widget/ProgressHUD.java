/*
 * Builds a dialog in code and shows it: a spinner above a line of white text on a translucent
 * black panel.
 */
package com.normero.android.devlib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 半透明的加载框：转圈与一行提示
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Must come before setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		layout.setPadding(40, 30, 40, 30);
		// Alpha 0xCC is 204 of 255, about 80% opaque.
		layout.setBackgroundColor(0xCC000000);
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(indeterminate);
		layout.addView(progress);
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setText(message);
		layout.addView(text);
		dialog.setContentView(layout);
		// A transparent window background leaves only the panel visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		// Returned already showing; the caller dismisses it.
		return dialog;
	}
}
