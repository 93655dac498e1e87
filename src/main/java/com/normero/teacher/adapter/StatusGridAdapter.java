/*
 * Shows the rating items of a day as grid cells, each holding the item name and its chosen option
 * text. A pressed item gets an orange background and the others light grey. Cells are reused
 * through a view holder stored in the tag.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.DailyStatus;

/**
 * 日评的七项：项目名和已选的选项，已选的项目换底色
 */
public class StatusGridAdapter extends BaseListAdapter<DailyStatus> {

	public StatusGridAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_status_grid, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_status_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_status_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DailyStatus status = mList.get(position);
		holder.nameView.setText(status.name);
		holder.stateView.setText(status.state);
		// Both branches set a color, so a recycled cell never keeps the previous item's highlight.
		convertView.setBackgroundColor(status.pressed ? Color.rgb(255, 200, 120) : Color.rgb(230, 230, 230));
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView stateView;
	}
}
