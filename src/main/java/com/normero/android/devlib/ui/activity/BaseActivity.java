/*
 * Base activity that keeps a reference to itself and to the global image loader for subclasses. It
 * adds helpers for toasts, a single progress dialog, hiding the keyboard and starting activities
 * by class.
 */
package com.normero.android.devlib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.widget.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {
	protected BaseActivity me;
	protected ImageLoader imageLoader;
	private ProgressHUD mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// me lets anonymous listeners in subclasses reach the activity without writing
		// BaseActivity.this.
		me = this;
		imageLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
	}

	public void showMessage(String msg) {
		ToastUtil.showShortMessage(this, msg);
	}

	public void showProgress(String msg) {
		// Dismissing the old dialog first means at most one progress dialog is tracked, so
		// disProgress can close it.
		disProgress();
		mProgress = ProgressHUD.show(this, msg, true, false, null);
	}

	public void disProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		// Cleared even if the dialog was already hidden, so the next show starts fresh.
		mProgress = null;
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
