/*
 * Shows every image in the device media store in a grid, lets the user select images up to a
 * limit, and returns the chosen file paths. loadPictures fills the pictures list once, before the
 * adapter is built. The adapter and both click handlers share that list, and they read and write
 * each item's isSeleted flag.
 */
package com.normero.teacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.teacher.R;
import com.normero.teacher.adapter.CustomGalleryAdapter;
import com.normero.teacher.model.CustomGallery;
import com.normero.teacher.widget.NavibarBack;

import java.util.ArrayList;

/**
 * 多选图片（Action.ACTION_MULTIPLE_PICK，见 AndroidManifest.xml）：列出本机图片，最多选 total_allow_selected 张，
 * 点“完成”以 String[] all_path 返回选中图片的路径
 */
public class CustomGalleryActivity extends BaseActivity {

	private ArrayList<CustomGallery> pictures = new ArrayList<CustomGallery>();
	private CustomGalleryAdapter adapter;
	private int totalAllowSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_gallery);
		// The limit defaults to 9 when the caller passes none.
		totalAllowSelected = getIntent().getIntExtra(SendDynamicActivity.TOTAL_ALLOW_SELECTED, 9);

		NavibarBack bar = new NavibarBack(me);
		bar.setTitle("选择图片");
		bar.setMoreVisible();
		bar.setMoreText("完成");
		bar.setListenerOnMore(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> paths = new ArrayList<String>();
				for (CustomGallery item : pictures) {
					if (item.isSeleted) {
						paths.add(item.sdcardPath);
					}
				}
				Intent data = new Intent();
				// Paths come back in gallery order, newest first, not in the order they were
				// tapped; an empty selection yields an empty array.
				data.putExtra("all_path", paths.toArray(new String[paths.size()]));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		loadPictures();
		adapter = new CustomGalleryAdapter(me);
		adapter.setList(pictures);
		GridView grid = (GridView) findViewById(R.id.gv_gallery);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomGallery item = pictures.get(position);
				// Deselecting is always allowed; only a new selection is refused at the limit,
				// e.g. when 9 of 9 are already chosen.
				if (!item.isSeleted && selectedCount() >= totalAllowSelected) {
					showMessage("最多只能选择" + totalAllowSelected + "张图片");
					return;
				}
				item.isSeleted = !item.isSeleted;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 媒体库中的图片，新的在前 */
	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query can return null, which leaves the list empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				CustomGallery item = new CustomGallery();
				// Column 0 is DATA, the only projected column, which holds the file path.
				item.sdcardPath = cursor.getString(0);
				pictures.add(item);
			}
		} finally {
			cursor.close();
		}
	}

	private int selectedCount() {
		int count = 0;
		for (CustomGallery item : pictures) {
			if (item.isSeleted) {
				count++;
			}
		}
		return count;
	}
}
