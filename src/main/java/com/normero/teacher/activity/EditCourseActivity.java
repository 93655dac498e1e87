/*
 * Edits the course text for one half-day slot of a class in either the current or the next week,
 * and saves it to the server. The intent supplies the week label, the day, the stored morning and
 * afternoon texts with their record ids, and the school, grade and class ids. The radio group
 * picks the half-day and fills the edit field with that half's stored text. Publish compares the
 * field with the stored text and asks for confirmation. It then posts the parameters from
 * buildParams. On success it updates the stored text and broadcasts a refresh that says which week
 * changed.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.model.BaseModel;
import com.normero.teacher.utils.CalendarUtil;
import com.normero.teacher.widget.NavibarBack;

import java.util.HashMap;

public class EditCourseActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Compared in buildParams with the current-week and next-week labels; any other value sends no
	 * date range.
	 */
	private String week = "";// 本周或下周
	private String selectedDay = "";// 周一
	private String title = "";// 本周-周一（第几周）
	private String course = "";// 课程
	private String pmCourse = "";
	private String courseId = "";
	private String pmCourseId = "";
	/**
	 * Taken from the MORNING extra: 0 checks morning and 1 checks afternoon; any other value
	 * leaves both unchecked and the field empty.
	 */
	private int halfDay = 0;// 0上午，1下午
	private String classSelected;// XX班
		private String schoolId;//学校ID
	private String selectedGradesId;
	private RadioGroup rgTime;
	private RadioButton rbMorning, rbAfternoon;
	private EditText etCourse;
	private Button btnReset, btnPublish;
	private LinearLayout full;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_course);
		init();
	}

	private void init() {
		week = getIntent().getStringExtra("TITLE");
		selectedDay = getIntent().getStringExtra("DAY");
		// Used as the bar title and as the start of the confirmation text, which adds the half-day
		// to it.
		title = week + "-" + selectedDay;
		course = getIntent().getStringExtra("COURSE");
		courseId = getIntent().getStringExtra("COURSE_ID");
		pmCourse = getIntent().getStringExtra("PM_COURSE");
		pmCourseId = getIntent().getStringExtra("PM_COURSE_ID");
		halfDay = getIntent().getIntExtra("MORNING", 0);
				schoolId = getIntent().getStringExtra("SCHOOL_ID");
				selectedGradesId = getIntent().getStringExtra("GRADE_ID");
				classSelected = getIntent().getStringExtra("CLASS_SELECTED");
		NavibarBack back = new NavibarBack(me);
		back.setTitle(title);
		full = (LinearLayout) findViewById(R.id.full);
		rgTime = (RadioGroup) findViewById(R.id.rg_time);
		rbMorning = (RadioButton) findViewById(R.id.cb_morning);
		rbAfternoon = (RadioButton) findViewById(R.id.cb_afternoon);
		etCourse = (EditText) findViewById(R.id.et_course);
		btnReset = (Button) findViewById(R.id.btn_reset);
		btnPublish = (Button) findViewById(R.id.btn_publish);
		if (halfDay == 0) {
			rbMorning.setChecked(true);
			etCourse.setText(course);
		} else if (halfDay == 1) {
			rbAfternoon.setChecked(true);
			etCourse.setText(pmCourse);
		}
		rgTime.setOnCheckedChangeListener(this);
		btnReset.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset:
			etCourse.setText("");
			break;
		case R.id.btn_publish:
			// Publishing text equal to the stored text for the checked half only shows a toast and
			// sends nothing.
			if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
				// 上午
				if (!course.equals(etCourse.getText().toString())) {
					submitEditDialog();
				} else {
					ToastUtil.showShortMessage(me, "【上午】课程未被编辑！");
				}
			} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
				// 下午
				if (!pmCourse.equals(etCourse.getText().toString())) {
					submitEditDialog();
				} else {
					ToastUtil.showShortMessage(me, "【下午】课程未被编辑！");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checdId) {
		switch (checdId) {
		case R.id.cb_morning:
			etCourse.setText(course);
			break;
		case R.id.cb_afternoon:
			etCourse.setText(pmCourse);
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑课程确定弹框
	 */
	public void submitEditDialog() {
		String slotTitle = title;
		if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
			// 上午
			slotTitle += "-上午";
		} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
			// 下午
			slotTitle += "-下午";
		}
		String message;
		// A blank field gives the delete wording, but the same save request is sent, carrying the
		// blank text as the course.
		if (StringUtils.isBlank(etCourse.getText().toString())) {
			message = "确定删除【" + slotTitle + "】的课程吗？";
		} else {
			message = "确定发布【" + slotTitle + "】的课程吗？";
		}
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitEditRequest();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 提交编辑课程
	 */
	private void submitEditRequest() {
		// Each submit builds a new request; startLoad shows the progress text, posts buildParams()
		// to the save endpoint and hands the parsed BaseModel to onLoadCompleteListener.
		JSONPostRequest<BaseModel> submitReq = new JSONPostRequest<BaseModel>();
		submitReq.setOnLoadCompleteListener(onLoadCompleteListener);
		submitReq.startLoad(me, "正在提交...", "http://api.school-app.example/teacher/classCourse/saveClassCourse",
				BaseModel.class, buildParams());
	}

	/**
	 * 封装参数
	 */
	private HashMap<String, String> buildParams() {
		CalendarUtil calendarUtil = new CalendarUtil();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("organizeId", schoolId);
		param.put("organizeCategory", selectedGradesId);
		param.put("categoryNames", classSelected);
		// The week label picks which CalendarUtil dates become firstDay and lastDay; a label
		// matching neither leaves both keys out.
		if ("本周".equals(week)) {
			param.put("firstDay", calendarUtil.getMondayOFWeek());
			param.put("lastDay", calendarUtil.getCurrentWeekday());
		} else if ("下周".equals(week)) {
			param.put("firstDay", calendarUtil.getNextMonday());
			param.put("lastDay", calendarUtil.getNextSunday());
		}
		// This local variable hides the course field and holds the edited text for the day key
		// below.
		String course = etCourse.getText().toString();
		// The morning record id is sent when morning is checked; in every other case, even with
		// nothing checked, the afternoon id is sent.
		if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
			// 上午
			param.put("courseRecordId", courseId);
		} else {
			// 下午
			param.put("courseRecordId", pmCourseId);
		}

		// Only the key for the selected day and half gets the text, named as the day plus Am or
		// Pm; for example, the Wednesday label with afternoon checked puts it under wednesdayPm,
		// and Sunday uses the weekday prefix. A day matching no label adds no day key.
		if (!StringUtils.isEmpty(selectedDay)) {
			if (selectedDay.equals("星期一")) {
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					// 上午
					param.put("mondayAm", course);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					// 下午
					param.put("mondayPm", course);
				}
			}
			if (selectedDay.equals("星期二")) {
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					// 上午
					param.put("tuesdayAm", course);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					// 下午
					param.put("tuesdayPm", course);
				}
			}
			if (selectedDay.equals("星期三")) {
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					// 上午
					param.put("wednesdayAm", course);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					// 下午
					param.put("wednesdayPm", course);
				}
			}
			if (selectedDay.equals("星期四")) {
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					// 上午
					param.put("thursdayAm", course);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					// 下午
					param.put("thursdayPm", course);
				}
			}
			if (selectedDay.equals("星期五")) {
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					// 上午
					param.put("fridayAm", course);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					// 下午
					param.put("fridayPm", course);
				}
			}
			if (selectedDay.equals("星期六")) {
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					// 上午
					param.put("saturdayAm", course);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					// 下午
					param.put("saturdayPm", course);
				}
			}
			if (selectedDay.equals("星期日")) {
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					// 上午
					param.put("weekdayAm", course);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					// 下午
					param.put("weekdayPm", course);
				}
			}
		}
		return param;
	}

	private JSONPostRequest.OnLoadCompleteListener<BaseModel> onLoadCompleteListener = new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
		@Override
		public void onLoadComplete(BaseModel response) {
			if (response != null) {
				// success is compared as the string "true"; a non-null response with any other
				// value shows nothing.
				if (response.success.equals("true")) {
					showMessage("提交成功");
					if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
						// Updating the stored text means publishing the same text again is treated
						// as unchanged.
						course = etCourse.getText().toString();
					} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
						pmCourse = etCourse.getText().toString();
					}
					Intent intent = new Intent("REFRESH_COURSE_LIST");
					// The flag is true for any week other than the current-week label, so
					// receivers can tell which week's list to reload.
					intent.putExtra("WHICH_WEEK", !"本周".equals(week));
					sendBroadcast(intent);
				}
			} else {
				showMessage("提交失败");
			}
		}
	};
}
