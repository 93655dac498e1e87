package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.widget.headerlistview.StickyListHeadersAdapter;
import com.normero.teacher.R;
import com.normero.teacher.model.Student;

/**
 * 通讯录：按姓名首字母分组的学生和家长电话
 */
public class ContactsBookAdapter extends BaseListAdapter<Student> implements StickyListHeadersAdapter {

	public ContactsBookAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_contacts_book, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(mList.get(position).name);
		holder.phoneView.setText(mList.get(position).linkphone);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_choose_baby_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_header_letter)).setText(mList.get(position).firstletter);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return mList.get(position).firstletter.charAt(0);
	}

	static class ViewHolder {
		TextView nameView;
		TextView phoneView;
	}
}
