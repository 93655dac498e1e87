/*
 * Renders the comments under a growth record, one row per Remark with the sender's avatar, name,
 * text and time. Rows are recycled through a view holder in the tag. Avatars come from one shared
 * loader whose options show the default photo while loading, for empty URIs and on failure, and
 * cache on disk and in memory.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.Remark;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 成长记录的评论列表：头像、评论人、内容、时间
 */
public class RemarkAdapter extends BaseListAdapter<Remark> {
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.photo_default)
			.showImageForEmptyUri(R.drawable.photo_default)
			.showImageOnFail(R.drawable.photo_default)
			.cacheOnDisk(true).cacheInMemory(true).build();

	public RemarkAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_remark, parent, false);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_remark_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_remark_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_remark_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_remark_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Remark remark = mList.get(position);
		// headerPic is a path relative to the fixed host. The loading placeholder replaces a
		// recycled row's old avatar until the new one arrives.
		imageLoader.displayImage("http://www.school-server.example" + remark.headerPic, holder.ivHead, options);
		holder.tvName.setText(remark.senderName);
		holder.tvContent.setText(remark.content);
		// The time is shown exactly as the server sent it, with no formatting.
		holder.tvTime.setText(remark.time);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName, tvContent, tvTime;
	}
}
