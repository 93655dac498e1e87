/*
 * Shows local pictures in a selection grid: each cell loads its picture from the item's SD card
 * path through the shared image loader and shows a check mark only for selected items. Cells are
 * recycled through a view holder kept as the view's tag.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.CustomGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片选择网格：本机图片，选中的打勾
 */
public class CustomGalleryAdapter extends BaseListAdapter<CustomGallery> {

	public CustomGalleryAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_custom_gallery, parent, false);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_gallery_pic);
			holder.checkView = (ImageView) convertView.findViewById(R.id.iv_gallery_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomGallery item = mList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.sdcardPath, holder.picView);
		// This is set both ways on every bind, since a recycled cell may still show the previous
		// item's check.
		holder.checkView.setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView picView;
		ImageView checkView;
	}
}
