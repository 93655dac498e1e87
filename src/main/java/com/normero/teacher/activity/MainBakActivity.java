/*
 * Hosts the main screen's four tabs and a settings menu. onCreate wires the clicks and then
 * requests unread counts. The four fragments are created and tab 0 is shown only when that
 * response arrives, so tab clicks before then are ignored. showTab hides the current fragment and
 * adds or shows the chosen one in a single transaction, recording it in currentTab.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.viewbager.BadgeView;
import com.normero.teacher.R;
import com.normero.teacher.common.UIHelper;
import com.normero.teacher.config.Constants;
import com.normero.teacher.config.Urls;
import com.normero.teacher.fragment.ContactsBookFragment;
import com.normero.teacher.fragment.HomePageFragment;
import com.normero.teacher.fragment.LearningCornerFragment;
import com.normero.teacher.fragment.NoticeFragment;
import com.normero.teacher.model.LoginGradeInfo;
import com.normero.teacher.model.LoginResult;
import com.normero.teacher.model.Section;
import com.normero.teacher.model.SectionCountResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面：首页、通知、通讯录、学习园地四个标签，和设置按钮
 */
public class MainBakActivity extends BaseActivity implements View.OnClickListener {
	/** 未读数的内容类型：校园通知、家长留言 */
	private static final String TYPE_NOTICE = "5";
	private static final String TYPE_MESSAGE = "6";
	/**
	 * Menu entries; SETTING_SCREENS holds the screen for each entry at the same index, so the two
	 * arrays must stay aligned.
	 */
	private static final String[] SETTINGS = { "修改密码", "意见反馈", "切换用户" };
	private static final Class<?>[] SETTING_SCREENS = { ChangePassWordActivity.class, FeedBackActivity.class, SwitchUserActivity.class };

	/**
	 * The order here is the fragments index: 0 home, 1 notice, 2 contacts, 3 learning.
	 */
	private final int[] tabIds = { R.id.tab_home, R.id.tab_notice, R.id.tab_contacts, R.id.tab_learning };
	private final Fragment[] fragments = new Fragment[4];
	private BadgeView noticeBadge;
	/**
	 * -1 means no tab is shown yet, so the first showTab hides nothing.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The notice tab is wrapped in a FrameLayout at once; findViewById on its id still finds
		// the tab inside the container.
		noticeBadge = new BadgeView(me, findViewById(R.id.tab_notice));
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btn_settings).setOnClickListener(this);
		loadUnreadCount();
	}

	public BadgeView getBadgeViewOnNotice() {
		return noticeBadge;
	}

	/** 先取未读数：通知数显示在通知标签上，留言数交给首页 */
	private void loadUnreadCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.Common.PARAM_TEACHER_ID,
				((GlobalApplication) getApplicationContext()).getPreferenceConfig().getString(Constants.Login.PARAM_TEACHER_ID, ""));
		JSONPostRequest<SectionCountResult> countReq = new JSONPostRequest<SectionCountResult>();
		countReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<SectionCountResult>() {
			@Override
			public void onLoadComplete(SectionCountResult result) {
				// A count stays 0 when the request fails or its type is missing, and the badge
				// then stays hidden.
				int noticeNum = 0;
				int msgNum = 0;
				if (result != null && result.success && result.message != null && result.message.list != null) {
					for (Section section : result.message.list) {
						if (TYPE_NOTICE.equals(section.contentType)) {
							// A later section of the same type overwrites an earlier one.
							noticeNum = Integer.parseInt(section.count);
						} else if (TYPE_MESSAGE.equals(section.contentType)) {
							msgNum = Integer.parseInt(section.count);
						}
					}
				}
				noticeBadge.setText(String.valueOf(noticeNum));
				if (noticeNum > 0) {
					noticeBadge.show();
				}
				Bundle args = new Bundle();
				LoginResult login = new UIHelper(me).getLoginResult();
				// Home receives the class list saved at login, or an empty list when no login
				// result is stored.
				args.putParcelableArrayList(Constants.Login.PARAM_CLASS_LIST, login != null && login.message != null
						? login.message.classGrades : new ArrayList<LoginGradeInfo>());
				args.putInt("MSG_BADGE_NUM", msgNum);
				fragments[0] = new HomePageFragment();
				fragments[0].setArguments(args);
				fragments[1] = new NoticeFragment();
				fragments[2] = new ContactsBookFragment();
				fragments[3] = new LearningCornerFragment();
				showTab(0);
			}
		});
		countReq.startLoadData(me, Urls.API_UNREAD_COUNT, SectionCountResult.class, params);
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
		}
		// A fragment is added on its first visit and after that only hidden and shown, so it keeps
		// its state while another tab is open.
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
		} else {
			ft.add(R.id.main_content, fragments[index]);
		}
		ft.commit();
		currentTab = index;
		// Colors the selected tab's text blue and the others grey.
		for (int i = 0; i < tabIds.length; i++) {
			((TextView) findViewById(tabIds[i])).setTextColor(i == index ? Color.rgb(0, 164, 237) : Color.rgb(102, 102, 102));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_settings) {
			new AlertDialog.Builder(me).setTitle("设置").setItems(SETTINGS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped entry in SETTINGS.
					startActivity(SETTING_SCREENS[which]);
				}
			}).show();
			return;
		}
		for (int i = 0; i < tabIds.length; i++) {
			// Ignores taps before the fragments exist and taps on the tab already shown.
			if (tabIds[i] == v.getId() && fragments[i] != null && i != currentTab) {
				showTab(i);
			}
		}
	}
}
