/*
 * Lists message entries one per row: sender name, time, a preview line, an unread mark and a head
 * photo loaded with Picasso. Rows are inflated once and their views cached in a holder kept as the
 * tag, so a reused row is only rebound. The preview falls back from text to a voice label to a
 * no-message label.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.teacher.R;
import com.normero.teacher.model.ScanAllMsgInfo;
import com.squareup.picasso.Picasso;

public class SeeMsgAdapter extends BaseListAdapter<ScanAllMsgInfo> {

	public SeeMsgAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_see_msg, null);
			holder.ivUser = (ImageView) convertView.findViewById(R.id.iv_user);
			holder.ivMsgMark = (ImageView) convertView.findViewById(R.id.iv_msg_mark);
			holder.tvParentName = (TextView) convertView.findViewById(R.id.tv_parent_name);
			holder.tvMsgTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mList.get(position).isread) {
			holder.ivMsgMark.setVisibility(View.GONE);
		} else {
			holder.ivMsgMark.setVisibility(View.VISIBLE);
		}
		holder.tvParentName.setText(mList.get(position).realname);
		// Non-empty content is shown as is. With empty content but a non-empty sound path the row
		// shows the voice label; with both empty it shows the no-message text.
		if (!StringUtils.isEmpty(mList.get(position).content)) {
			holder.tvMsg.setText(mList.get(position).content);
		} else {
			if (!StringUtils.isEmpty(mList.get(position).sound)) {
				holder.tvMsg.setText("[语音]");
			} else {
				holder.tvMsg.setText("暂无消息");
			}
		}
		// After the time, the head photo is loaded from the fixed server prefix plus stuheadphoto.
		// The default photo shows while loading and on error, and the image is resized to 70 by 70
		// and centre-cropped.
		holder.tvMsgTime.setText(mList.get(position).createtime);
		//加载头像
		Picasso.with(mContext)
				.load("http://www.school-server.example" + mList.get(position).stuheadphoto)
				.placeholder(R.drawable.default_photo)
				.error(R.drawable.default_photo).resize(70, 70).centerCrop()
				.into(holder.ivUser);
		return convertView;
	}

	static class ViewHolder {
		public ImageView ivUser;
		public ImageView ivMsgMark;
		public TextView tvParentName;
		public TextView tvMsgTime;
		public TextView tvMsg;
	}
}
