/*
 * Lists the days of the week beside the timetable, one text row per day. It marks the checked day
 * by setting the text view's selected state from isChecked, and reuses rows through a view holder
 * in the tag.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.WeekDay;

/**
 * 课程表左侧的星期列表，选中的一天高亮
 */
public class WeekdaysListAdapter extends BaseListAdapter<WeekDay> {

	public WeekdaysListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_weekday, parent, false);
			holder = new ViewHolder();
			holder.tvWeekday = (TextView) convertView.findViewById(R.id.tv_weekday);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WeekDay day = mList.get(position);
		holder.tvWeekday.setText(day.name);
		// This is set on every bind, true or false, so a recycled row does not carry over the
		// previous day's selection.
		holder.tvWeekday.setSelected(day.isChecked);
		return convertView;
	}

	static class ViewHolder {
		TextView tvWeekday;
	}
}
