package com.normero.android.devlib.widget.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * StickyListHeadersListView 的适配器：每行属于一个分组（如姓名首字母），分组变化处显示分组头
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	/** 第 position 行所在分组的分组头 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** 第 position 行所在分组的 id，相邻两行相同即同一分组 */
	long getHeaderId(int position);
}
