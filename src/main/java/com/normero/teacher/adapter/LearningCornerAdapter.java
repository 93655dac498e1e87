/*
 * Fills the learning-corner grid. Each cell shows an icon loaded from the server by its relative
 * path, a name from childName and a description from contentDesc. Cell views are reused through a
 * view holder in the tag. Icons use the picture placeholder while loading, for an empty URI and on
 * failure.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.LearningCorner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 学习园地的宫格：图标、名称和简介
 */
public class LearningCornerAdapter extends BaseListAdapter<LearningCorner> {
	/**
	 * There is no cacheOnDisk here, unlike the student and remark lists, so icons are fetched
	 * again once the memory cache drops them.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.picture_default)
			.showImageForEmptyUri(R.drawable.picture_default).showImageOnFail(R.drawable.picture_default).cacheInMemory(true).build();

	public LearningCornerAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_learning_corner, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_corner_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_corner_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_corner_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LearningCorner corner = mList.get(position);
		// corner.icon is a path joined to the fixed host; a null icon yields a URL ending in
		// "null".
		ImageLoader.getInstance().displayImage("http://www.school-portal.example" + corner.icon, holder.icon, options);
		holder.name.setText(corner.childName);
		holder.desc.setText(corner.contentDesc);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView desc;
	}
}
