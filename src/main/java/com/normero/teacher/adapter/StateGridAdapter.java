/*
 * Shows the options of one daily-rating item in a grid, each with an icon and a description. The
 * checked option's cell is painted orange and the others stay transparent. An icon comes from a
 * bundled drawable when resId is set, or otherwise is loaded from the server by picUrl.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.State;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 日评一个项目的选项：图标和说明，选中的选项换底色
 */
public class StateGridAdapter extends BaseListAdapter<State> {

	public StateGridAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_state_grid, parent, false);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_state_pic);
			holder.descnView = (TextView) convertView.findViewById(R.id.tv_state_descn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		State state = mList.get(position);
		// A resId of 0 means there is no bundled drawable, since 0 is never a valid resource id,
		// so the remote picture is used instead.
		if (state.resId != 0) {
			holder.picView.setImageResource(state.resId);
		} else {
			ImageLoader.getInstance().displayImage("http://www.school-portal.example" + state.picUrl, holder.picView);
		}
		holder.descnView.setText(state.descn);
		// This is set on every bind, so a recycled cell drops the previous option's highlight.
		convertView.setBackgroundColor(state.checked ? Color.rgb(255, 200, 120) : Color.TRANSPARENT);
		return convertView;
	}

	static class ViewHolder {
		ImageView picView;
		TextView descnView;
	}
}
