/*
 * Stand-in for the video chooser screen of the MediaChooser Android library
 * (com.learnncode.mediachooser.activity.HomeFragmentActivity), which no Maven registry serves.
 * It lists the device's videos; tapping videos chooses them, and once the selection limit is reached
 * it sends the library's broadcast "lNc_videoSelectedAction" with the paths in the String
 * ArrayList extra "list", then closes.
 */
package com.learnncode.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.learnncode.mediachooser.MediaChooser;

import java.util.ArrayList;

public class HomeFragmentActivity extends Activity {
	public static final String VIDEO_SELECTED_ACTION = "lNc_videoSelectedAction";

	private final ArrayList<String> videos = new ArrayList<String>();
	private final ArrayList<String> chosen = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择视频");
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				videos.add(cursor.getString(0));
			}
			cursor.close();
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, videos));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!chosen.contains(videos.get(position))) {
					chosen.add(videos.get(position));
				}
				if (chosen.size() >= MediaChooser.remaining()) {
					Intent intent = new Intent(VIDEO_SELECTED_ACTION);
					intent.putStringArrayListExtra("list", chosen);
					sendBroadcast(intent);
					finish();
				}
			}
		});
		setContentView(list);
	}
}
