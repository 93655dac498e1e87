/*
 * Binds each notice in the list to a row of the notice layout, showing its title, short content
 * and time. A row is inflated only when the list passes no view to reuse. Its child views are
 * cached in a holder kept as the view's tag, so a reused row is only rebound.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.SchoolNotice;

public class NoticeListAdapter extends BaseListAdapter<SchoolNotice> {

	public NoticeListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_notice, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.notice_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.simplified_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.notice_time);
			holder.markView = (ImageView) convertView.findViewById(R.id.iv_msg_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(mList.get(position).title);
		holder.contentView.setText(mList.get(position).simplifiedContent);
		holder.timeView.setText(mList.get(position).time);
		// Visibility is set in both branches because a reused row may still show the mark from an
		// earlier notice. The mark is visible only while isRead is false.
		if (!mList.get(position).isRead) {
			holder.markView.setVisibility(View.VISIBLE);
		} else {
			holder.markView.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
		public ImageView markView;
	}
}
