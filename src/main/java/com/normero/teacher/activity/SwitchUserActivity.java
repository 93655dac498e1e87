/*
 * Builds a grid of SwitchUser entries from the two fixed entries in fillData, and the grid's click
 * listener asks for confirmation before moving on. initView must run before fillData, because
 * fillData hands its list to the adapter that initView creates.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.teacher.R;
import com.normero.teacher.adapter.SwitchUserAdapter;
import com.normero.teacher.model.SwitchUser;
import com.normero.teacher.widget.NavibarBack;

import java.util.ArrayList;

/**
 * @ClassName: SwitchUserActivity
 * @Description: 切换用户
 * 
 */
public class SwitchUserActivity extends BaseActivity {

	/**
	 * This screen shows a grid of users to switch to, and confirming a choice opens the main screen, MainBakActivity.
	 */
	private SwitchUserAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_user);
		initView();
		fillData();
	}

	private void fillData() {
		// The list is fixed in code: two users, with ids "12" and "32".
		ArrayList<SwitchUser> list = new ArrayList<>();
		SwitchUser test = new SwitchUser();
		test.userId = "12";
		test.userName = "12";
		list.add(test);
		SwitchUser test1 = new SwitchUser();
		test1.userId = "32";
		test1.userName = "ab";
		list.add(test1);
		gridAdapter.setList(list);
	}

	private void initView() {
		NavibarBack back = new NavibarBack(me);
		back.setTitle("切换用户");

		GridView gvSwitchUser = (GridView) findViewById(R.id.gv_switch_user);
		gridAdapter = new SwitchUserAdapter(me);
		gvSwitchUser.setAdapter(gridAdapter);
		gvSwitchUser.setOnItemClickListener(listener);
	}

	/**
	 * Field initializers run before onCreate, so this listener is already set when initView
	 * registers it.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SwitchUser userMsg = (SwitchUser) parent
					.getItemAtPosition(position);
			// An entry whose userId is the literal text "userId" gets no dialog; for any other
			// entry the click asks first.
			if (!userMsg.userId.equals("userId")) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(SwitchUserActivity.this);
				dialog.setTitle("切换用户");
				dialog.setMessage("你是否要切换用户？");
				// The dialog is not cancelable, so back or an outside tap cannot close it; only
				// the two buttons do.
				dialog.setCancelable(false);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming starts the next screen without passing which user was
								// picked.
								SwitchUserActivity.this
										.startActivity(MainBakActivity.class);
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
