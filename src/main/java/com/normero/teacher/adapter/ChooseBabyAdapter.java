/*
 * Adapts a student list for a sticky-header list. getView shows each student's name and a check
 * mark driven by the selected flag, and the header rows group students by the first character of
 * firstletter. Rows with the same header id form one group, so the list is expected to be sorted
 * by firstletter.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.widget.headerlistview.StickyListHeadersAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.Student;

/**
 * 选择宝贝列表：按姓名首字母分组，选中的宝贝打勾
 */
public class ChooseBabyAdapter extends BaseListAdapter<Student> implements StickyListHeadersAdapter {

	public ChooseBabyAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled; the holder caches the child views so findViewById runs only when a
		// row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_choose_baby, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_baby_name);
			holder.checkView = (ImageView) convertView.findViewById(R.id.iv_baby_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Student student = mList.get(position);
		holder.nameView.setText(student.name);
		// INVISIBLE keeps the check mark's space, so the names stay aligned.
		holder.checkView.setVisibility(student.selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView letterView;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_choose_baby_header, parent, false);
		}
		letterView = (TextView) convertView.findViewById(R.id.tv_header_letter);
		letterView.setText(mList.get(position).firstletter);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the first letter's char code, e.g. 'A' gives 65; rows with equal ids
		// share one header.
		return mList.get(position).firstletter.charAt(0);
	}

	static class ViewHolder {
		TextView nameView;
		ImageView checkView;
	}
}
