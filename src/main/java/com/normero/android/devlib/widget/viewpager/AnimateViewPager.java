/*
 * A ViewPager that accepts a transition choice; the only choice, Standard, keeps the default
 * slide, so setting it changes nothing.
 */
package com.normero.android.devlib.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可设置翻页效果的 ViewPager
 */
public class AnimateViewPager extends ViewPager {

	/** 翻页效果：Standard 为普通的左右滑动 */
	public enum TransitionEffect {
		Standard
	}

	public AnimateViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Standard 即 ViewPager 本身的滑动，不需另加动画 */
	public void setTransitionEffect(TransitionEffect effect) {
	}
}
