/*
 * Lists a class's students as rows with an avatar and a name. Each row's view holder is kept in
 * the view's tag, so recycled rows skip the lookups. Avatars load through one shared loader whose
 * options show the default photo while loading, for an empty URI and on failure, and cache on disk
 * and in memory.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.Student;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 成长档案：班级里每个孩子的头像和名字
 */
public class GrowingRecordsAdapter extends BaseListAdapter<Student> {
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.photo_default)
			.showImageForEmptyUri(R.drawable.photo_default)
			.showImageOnFail(R.drawable.photo_default)
			.cacheOnDisk(true).cacheInMemory(true).build();

	public GrowingRecordsAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_growing_records, parent, false);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_child_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_child_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Student student = mList.get(position);
		// stuheadphoto is a server-relative path joined to the fixed host. A null value becomes
		// the text "null" in the URL rather than an empty URI.
		imageLoader.displayImage("http://www.school-platform.example" + student.stuheadphoto, holder.ivHead, options);
		holder.tvName.setText(student.name);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}
