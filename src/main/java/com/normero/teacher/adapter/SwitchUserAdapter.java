/*
 * Shows each switchable user's name in a grid cell, inflating a new cell only when no recycled
 * view is given.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.SwitchUser;

/**
 * 切换用户的宫格
 */
public class SwitchUserAdapter extends BaseListAdapter<SwitchUser> {

	public SwitchUserAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is. Only the name text is rewritten, and it is looked up
		// again on every bind because no holder is kept.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_switch_user, null);
		}
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(mList.get(position).userName);
		return convertView;
	}
}
