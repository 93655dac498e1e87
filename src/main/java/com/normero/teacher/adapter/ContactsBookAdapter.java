/*
 * Reuses the letter headers of ChooseBabyAdapter but draws each row as a student's name and link
 * phone.
 */
package com.normero.teacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.teacher.R;

/**
 * 通讯录：学生和家长电话，分组头与选择宝贝列表一样按姓名首字母
 */
public class ContactsBookAdapter extends ChooseBabyAdapter {

	public ContactsBookAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows must come from this adapter's layout, since the tag is cast to this
		// class's own holder.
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

	/**
	 * Shadows ChooseBabyAdapter.ViewHolder; this getView uses only this one.
	 */
	static class ViewHolder {
		TextView nameView;
		TextView phoneView;
	}
}
