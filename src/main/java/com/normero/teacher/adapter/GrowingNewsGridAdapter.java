/*
 * Fills a grid of thumbnails from a list of relative image paths, loading each through the shared
 * ImageLoader from the server base address. Tapping a thumbnail first notifies the optional
 * OnPictureClickListener, then opens ViewPagerActivity with the whole path list and the tapped
 * index. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.activity.ViewPagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class GrowingNewsGridAdapter extends BaseListAdapter<String> {

	/**
	 * Called on each thumbnail tap before the pager activity starts; the adapter works with no
	 * listener set.
	 */
	public interface OnPictureClickListener {

		// 图片点击事件
		void onPictureClick();
	}

	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = null;
	private OnPictureClickListener onPictureClickListener;

	public GrowingNewsGridAdapter(Activity context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		// Every image slot shows the default picture while loading, for an empty path and on
		// failure. Images are cached in memory and on disk, decoded as RGB_565 and faded in over
		// 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.picture_default)
				.showImageForEmptyUri(R.drawable.picture_default)
				.showImageOnFail(R.drawable.picture_default).resetViewBeforeLoading(true)
				.cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
		this.onPictureClickListener = onPictureClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView != null) {
			// A recycled view already carries the holder stored in its tag below, so the view
			// lookup is skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.item_dynamic_pic_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_grid_img = (ImageView) convertView.findViewById(R.id.iv_grid_img);

			convertView.setTag(viewHolder);
		}

		// Paths are stored relative, so the base address is prepended. resetViewBeforeLoading
		// clears a recycled view's old picture first.
		imageLoader.displayImage("http://www.server.example" + mList.get(position), viewHolder.iv_grid_img,options);
		viewHolder.iv_grid_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (onPictureClickListener != null) {

					onPictureClickListener.onPictureClick();
				}

				Bundle bd = new Bundle();
				// The cast needs the adapter's list to be an ArrayList. The pager receives every
				// path so it can page from the tapped position.
				bd.putStringArrayList("PICURLS",	(ArrayList<String>) mList);
				bd.putInt("POSITION", position);

				Intent intent = new Intent(mContext, ViewPagerActivity.class);
				intent.putExtras(bd);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			}
		});

		return convertView;
	}

	static class ViewHolder {

		ImageView iv_grid_img;
	}

}
