/*
 * Turns each task entry into a list row showing its title, keyword, class name, publisher and
 * creation time. The row's views are inflated and looked up only when no view is offered for
 * reuse. They are cached in a holder set as the view's tag, and every call rebinds all five texts
 * from the entry at that position.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.WorkListInfo;

public class ParentChildTaskAdapter extends BaseListAdapter<WorkListInfo> {
	public ParentChildTaskAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_parent_child_task, null);
			holder.taskTitleView = (TextView) convertView.findViewById(R.id.tv_task_title);
			holder.tastContentView = (TextView) convertView.findViewById(R.id.tv_task_content);
			holder.taskClassNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.taskTeacherView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.taskTimeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.taskTitleView.setText(mList.get(position).title);
		// The content line shows the entry's keyword field, not a full body text.
		holder.tastContentView.setText(mList.get(position).keyword);
		holder.taskClassNameView.setText(mList.get(position).classgradename);
		holder.taskTeacherView.setText(mList.get(position).publisher);
		holder.taskTimeView.setText(mList.get(position).createtime);

		return convertView;
	}

	/**
	 * Holds the five text views, found once per inflated row.
	 */
	static class ViewHolder {
		public TextView taskTitleView;
		public TextView tastContentView;
		public TextView taskClassNameView;
		public TextView taskTeacherView;
		public TextView taskTimeView;
	}
}
