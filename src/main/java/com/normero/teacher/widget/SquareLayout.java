/*
 * A RelativeLayout whose height is measured from its width.
 */
package com.normero.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度等于宽度的 RelativeLayout，用于网格中的方块
 */
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec makes the measured height match the width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
