/*
 * A red rounded TextView that shows a count at the top-right corner of another view. The
 * constructor styles the badge, hides it and calls applyTo, which wraps the target in a
 * FrameLayout together with the badge. show, hide and decrement then change only the badge.
 */
package com.normero.android.devlib.widget.viewbager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标 View 右上角的数字角标，创建时隐藏，show() 后显示
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		// 4dp horizontal padding; the corner radius is twice this, so short numbers get rounded
		// ends.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(padding * 2);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
		applyTo(target);
	}

	/** 用一个 FrameLayout 替换目标在父布局中的位置，把目标和角标放进去 */
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		// A target that is not yet in a layout is left alone, and the badge is then never
		// attached.
		if (parent == null) {
			return;
		}
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		// The container takes the target's old index and LayoutParams, so the siblings keep their
		// order and the target keeps its sizing.
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		hide(false);
	}

	/** animate 为 true 时淡出 */
	public void hide(boolean animate) {
		if (animate) {
			AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(200);
			startAnimation(fadeOut);
		}
		setVisibility(View.GONE);
	}

	/** 角标数字减 offset，返回新的数字 */
	public int decrement(int offset) {
		int count;
		try {
			// Empty or non-numeric text counts as 0, so decrement(1) on blank text gives -1; the
			// result can go below zero.
			count = Integer.parseInt(getText().toString().trim());
		} catch (NumberFormatException e) {
			count = 0;
		}
		count -= offset;
		setText(String.valueOf(count));
		return count;
	}
}
