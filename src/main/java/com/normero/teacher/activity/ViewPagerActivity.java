/*
 * A full-screen pager over the image paths passed in PICURLS, opening at POSITION. The adapter
 * makes one ImageView per page, loads the image through the inherited image loader with a shared
 * set of options, and removes the view when the pager drops the page.
 */
package com.normero.teacher.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.teacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 左右滑动查看成长记录的大图，从点击的那张开始
 */
public class ViewPagerActivity extends BaseActivity {

	private ArrayList<String> picUrls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		picUrls = getIntent().getStringArrayListExtra("PICURLS");
		// A missing extra becomes an empty list, so getCount returns 0 instead of failing.
		if (picUrls == null) {
			picUrls = new ArrayList<String>();
		}
		// The same placeholder is used for loading, an empty path and failure; images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.picture_default)
				.showImageForEmptyUri(R.drawable.picture_default)
				.showImageOnFail(R.drawable.picture_default)
				.cacheOnDisk(true).cacheInMemory(true).build();
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new PicturePagerAdapter());
		// Starts at page 0 when POSITION is absent.
		pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView picture = new ImageView(me);
			picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 与 GrowingNewsGridAdapter 相同的服务器地址
			imageLoader.displayImage("http://www.server.example" + picUrls.get(position), picture, options);
			container.addView(picture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return picture;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself.
			return view == object;
		}
	}
}
