/*
 * Lists the classes to choose from when posting homework, one row per LoginGradeInfo showing its
 * categoryname. The row's text view is kept in a view holder stored in the tag.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.LoginGradeInfo;

/**
 * 发布作业选择班级的列表，每行显示班级名称
 */
public class WorkSelectClassAdapter extends BaseListAdapter<LoginGradeInfo> {

	public WorkSelectClassAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_select_class, null);
			holder.className = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text is replaced on every bind, so recycled rows show only the current class.
		holder.className.setText(mList.get(position).categoryname);
		return convertView;
	}

	static class ViewHolder {
		public TextView className;
	}
}
