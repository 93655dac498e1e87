/*
 * Base for list adapters that hold the list a caller passes in, use its size as the row count and
 * use the row position as the item id; subclasses supply getView.
 */
package com.normero.android.devlib.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：mList 保存调用者传入的列表本身
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Activity mContext;
	protected List<T> mList;

	public BaseListAdapter(Activity context) {
		mContext = context;
	}

	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first setList, shows as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
