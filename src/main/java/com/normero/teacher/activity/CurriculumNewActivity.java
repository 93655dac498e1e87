/*
 * Shows a class's timetable one weekday at a time, with a morning and an afternoon slot per day,
 * for the current or the following week. onCreate registers a refresh receiver and builds a
 * Monday-first weekday menu, then getCourseListRequest posts the class id and a date range. The
 * completion listener pads the reply into fourteen slots with makeWholeData, groups them per
 * weekday with assembleList, and shows the slot matching the checked radio button. Weekday taps,
 * class picks, week switches and refresh broadcasts all share the menus list, today, selectDay and
 * the two current course fields, and the edit button passes that state to EditCourseActivity.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.adapter.WeekdaysListAdapter;
import com.normero.teacher.model.ClassCourse;
import com.normero.teacher.model.ClassCourseList;
import com.normero.teacher.model.LoginGradeInfo;
import com.normero.teacher.model.WeekDay;
import com.normero.teacher.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CurriculumNewActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_title;
	private TextView btn_pre;
	private TextView tv_show_week_name;
	private TextView btn_next;
	private ListView menuListView;
	private RadioButton cbMorning;
	private RadioButton cbAfternoon;
	private TextView tvCourse;
	private Button btnEdit;

	/**
	 * organizecategoryid of the chosen class, sent as classId; it stays empty when no class list
	 * arrives with the intent.
	 */
	private String selectedGradesId = "";
	private ArrayList<LoginGradeInfo> classGrades;
	private AlertDialog addDialog = null;
	private String classSelected = "";
	/**
	 * Filled in classGrades order, so the dialog's item index picks both the name here and the id
	 * from classGrades.
	 */
	private String[] classes;
	private String title = "";

	private WeekdaysListAdapter adapter;
	private List<WeekDay> menus = new ArrayList<WeekDay>();
	/**
	 * Index into menus (0 is Monday, 6 is Sunday) whose courses the completion listener shows
	 * after each load.
	 */
	private int today = 0;
	/**
	 * Name of the checked weekday row, passed to the editor as DAY.
	 */
	private String selectDay = "";
	private IConfig config;
	private String schoolId = "";
	private RadioGroup rgTime;
	/**
	 * Start as empty Monday slots of type 1 and 2, so the radio listener and edit button can read
	 * content before the first load.
	 */
	private ClassCourse currentMorningClass, currentAfternoonClass;
	/**
	 * Which week is on screen; "pre" means the current week, matching the first request made in
	 * initData.
	 */
	private String CLICK_TYPE = "pre";
	private final String TYPE_PRE = "pre", TYPE_NEXT = "next";
	/**
	 * Holds the fourteen padded slots from the last successful load.
	 */
	public List<ClassCourse> courseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curriculum_new);
		// Unregistered in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter("REFRESH_COURSE_LIST"));
		// init must run first: initData writes to views found there, and its request needs the
		// adapter that initData creates.
		init();
		initData();
	}

	private void init() {
		GlobalApplication global = (GlobalApplication) getApplicationContext();
		config = global.getPreferenceConfig();
		schoolId = config.getString("schoolId", "");
		currentMorningClass=new ClassCourse("", "", "星期一", "", 1);
		currentAfternoonClass = new ClassCourse("", "", "星期一", "", 2);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_pre = (TextView) findViewById(R.id.btn_pre);
		tv_show_week_name = (TextView) findViewById(R.id.tv_show_week_name);
		btn_next = (TextView) findViewById(R.id.btn_next);

		menuListView = (ListView) findViewById(R.id.left_menu);

		rgTime = (RadioGroup) findViewById(R.id.rg_time);
		cbMorning = (RadioButton) findViewById(R.id.cb_morning);
		cbAfternoon = (RadioButton) findViewById(R.id.cb_afternoon);
		tvCourse = (TextView) findViewById(R.id.tv_course);
		btnEdit = (Button) findViewById(R.id.btn_edit);

		tv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btnEdit.setOnClickListener(this);

		// Switches the text between the two current slots; blank content falls back to grey
		// placeholder text.
		rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tvCourse.setTextColor(Color.parseColor("#333333"));
				switch (checkedId) {
				case R.id.cb_morning:
					tvCourse.setText(currentMorningClass.content);
					break;
				case R.id.cb_afternoon:
					tvCourse.setText(currentAfternoonClass.content);
					break;

				default:
					break;
				}

				if (StringUtils.isBlank(tvCourse.getText().toString())) {
					tvCourse.setText("暂无课程");
					tvCourse.setTextColor(Color.parseColor("#999999"));
				}
			}
		});

		// Marks only the tapped row as checked and takes its type 1 and type 2 courses as the
		// current slots. After a load, makeWholeData has given every day one slot of each type, so
		// both fields are replaced. today is left unchanged, so a later reload shows the row
		// chosen in getCourseListRequest.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				for (int i = 0; i < menus.size(); i++) {
					if (i == position) {
						menus.get(i).isChecked = true;
						selectDay = menus.get(i).name;
						for (ClassCourse course : menus.get(i).courses) {
							if (course.course_type == 1)
								currentMorningClass = course;
							if (course.course_type == 2)
								currentAfternoonClass = course;
						}

						tvCourse.setTextColor(Color.parseColor("#333333"));
						if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
							tvCourse.setText(currentMorningClass.content);
						} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
							tvCourse.setText(currentAfternoonClass.content);
						}

						if (StringUtils.isBlank(tvCourse.getText().toString())) {
							tvCourse.setText("暂无课程");
							tvCourse.setTextColor(Color.parseColor("#999999"));
						}

					} else {
						menus.get(i).isChecked = false;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void initData() {
		// When the extra is null or empty, title stays empty and classes stays null.
		classGrades = getIntent().getParcelableArrayListExtra("classList");
		if (classGrades != null && classGrades.size() > 0) {
			title = classGrades.get(0).categoryname;
			classSelected = classGrades.get(0).categoryname;
			if (StringUtils.isEmpty(selectedGradesId)) {
				selectedGradesId = classGrades.get(0).organizecategoryid;
			}
			classes = new String[classGrades.size()];
			for (int i = 0; i < classGrades.size(); i++) {
				classes[i] = classGrades.get(i).categoryname;
			}
		}
		tv_title.setText(title);
		// Row order must match the index mapping in getCourseListRequest, where Monday is 0 and
		// Sunday is 6.
		menus.add(new WeekDay("星期一", true));
		menus.add(new WeekDay("星期二", false));
		menus.add(new WeekDay("星期三", false));
		menus.add(new WeekDay("星期四", false));
		menus.add(new WeekDay("星期五", false));
		menus.add(new WeekDay("星期六", false));
		menus.add(new WeekDay("星期日", false));
		selectDay = "星期一";
		adapter = new WeekdaysListAdapter(me);
		adapter.setList(menus);
		menuListView.setAdapter(adapter);

		// The first load is always the current week.
		getCourseListRequest(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			// Picking a class switches back to the current-week view and reloads with that class's
			// id.
			addDialog = new AlertDialog.Builder(me).setTitle("选择班级").setItems(classes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!StringUtils.isBlank(classSelected)) {
						ToastUtil.showShortMessage(me, "您选择了： " + classes[which]);
						classSelected = classes[which];
						tv_title.setText(classSelected);
						selectedGradesId = classGrades.get(which).organizecategoryid;
						btn_pre.setVisibility(View.GONE);
						btn_next.setVisibility(View.VISIBLE);
						CLICK_TYPE = TYPE_PRE;
						tv_show_week_name.setText("本周");
						getCourseListRequest(false);
					}
					addDialog.dismiss();
				}
			}).show();
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_pre:
			// Acts only when the next week is on screen, so tapping again does not repeat the
			// request.
			if (CLICK_TYPE != TYPE_PRE) {
				btn_pre.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				CLICK_TYPE = TYPE_PRE;
				tv_show_week_name.setText("本周");
				getCourseListRequest(false);
			}
			break;
		case R.id.btn_next:
			// Acts only when the current week is on screen; it checks Monday because the next-week
			// range starts there.
			if (CLICK_TYPE != TYPE_NEXT) {
				btn_pre.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.GONE);
				CLICK_TYPE = TYPE_NEXT;
				tv_show_week_name.setText("下周");
				for (WeekDay weekDay : menus) {
					weekDay.isChecked = false;
				}
				today = 0;
				menus.get(0).isChecked = true;
				adapter.notifyDataSetChanged();

				getCourseListRequest(true);
			}
			break;
		case R.id.btn_edit:
			// Both slots are passed whichever radio button is checked; MORNING is 1 only when
			// afternoon is checked, otherwise 0.
			Bundle bd = new Bundle();
			bd.putString("TITLE", CLICK_TYPE.equals(TYPE_PRE) ? "本周"
					: "下周");
			bd.putString("DAY", selectDay);
			bd.putString("COURSE", currentMorningClass.content);
			bd.putString("COURSE_ID", currentMorningClass.id);
			bd.putString("PM_COURSE", currentAfternoonClass.content);
			bd.putString("PM_COURSE_ID", currentAfternoonClass.id);
			int value = 0;
			if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
				value = 1;
			}
			bd.putInt("MORNING", value);
			bd.putString("SCHOOL_ID", schoolId);
			bd.putString("GRADE_ID", selectedGradesId);
			bd.putString("CLASS_SELECTED", classSelected);
			startActivity(EditCourseActivity.class, bd);
			break;
		}
	}
	
	
	private JSONPostRequest.OnLoadCompleteListener<ClassCourseList> onLoadCompleteListener = new JSONPostRequest.OnLoadCompleteListener<ClassCourseList>() {

		@Override
		public void onLoadComplete(ClassCourseList response) {
			// On a null response the failure message is shown and the previous display is kept.
			if (response != null) {
				// Pads, then groups, then reads today's row. For example, a reply holding only
				// Wednesday type 2 "Math" fills slot 5. Wednesday's row then holds an empty type 1
				// slot and the Math slot, and with today at 2 and afternoon checked, Math is
				// shown.
				courseList = makeWholeData(response.message);
				assembleList();
				
				for (ClassCourse course : menus.get(today).courses) {
					if (course.course_type == 1)
						currentMorningClass = course;
					if (course.course_type == 2)
						currentAfternoonClass = course;
				}
				tvCourse.setTextColor(Color.parseColor("#333333"));
				if (rgTime.getCheckedRadioButtonId() == R.id.cb_morning) {
					tvCourse.setText(currentMorningClass.content);
				} else if (rgTime.getCheckedRadioButtonId() == R.id.cb_afternoon) {
					tvCourse.setText(currentAfternoonClass.content);
				}

				if (StringUtils.isBlank(tvCourse.getText().toString())) {
					tvCourse.setText("暂无课程");
					tvCourse.setTextColor(Color.parseColor("#999999"));
				}
				
			} else {
				showMessage("课程数据获取失败");
			}
		}
	};
	
	private void getCourseListRequest(boolean isNextWeek) {
		CalendarUtil mCalUtil = new CalendarUtil();
		HashMap<String, String> map = new HashMap<String, String>();
		// Current week: checks the row for the device's weekday. Calendar numbers weeks from
		// Sunday, so the switch remaps the days; Thursday gives 3 and Sunday gives 6.
		if (!isNextWeek) {
			for (WeekDay day : menus) {
				day.isChecked = false;
			}
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_WEEK);

			for (WeekDay weekDay : menus) {
				weekDay.isChecked = false;
			}
			switch (day) {
			case Calendar.SUNDAY:
				today = 6;
				break;
			case Calendar.MONDAY:
				today = 0;
				break;
			case Calendar.TUESDAY:
				today = 1;
				break;
			case Calendar.WEDNESDAY:
				today = 2;
				break;
			case Calendar.THURSDAY:
				today = 3;
				break;
			case Calendar.FRIDAY:
				today = 4;
				break;
			case Calendar.SATURDAY:
				today = 5;
				break;
			}

			menus.get(today).isChecked = true;
			selectDay = menus.get(today).name;
			adapter.notifyDataSetChanged();

			// The date range comes from CalendarUtil: the Monday of this week and the value of
			// getCurrentWeekday.
			map.put("firstTime", mCalUtil.getMondayOFWeek());
			map.put("endTime", mCalUtil.getCurrentWeekday());

		} else {
			// Next week: Monday's row is checked and the range runs from next Monday to next
			// Sunday.
			for (WeekDay day : menus) {
				day.isChecked = false;
			}
			map.put("firstTime", mCalUtil.getNextMonday());
			map.put("endTime", mCalUtil.getNextSunday());
			today = 0;
			menus.get(today).isChecked = true;
			selectDay = menus.get(today).name;
			adapter.notifyDataSetChanged();
		}
		
		// Empty when the intent carried no class list.
		map.put("classId", selectedGradesId);
		JSONPostRequest<ClassCourseList> submitReq = new JSONPostRequest<ClassCourseList>();
		// Every request reports to the same listener field, which reads today and the radio state
		// when the reply arrives.
		submitReq.setOnLoadCompleteListener(onLoadCompleteListener);
		submitReq.startLoadData(me, "http://www.school-portal.example/teacher/classCourse/findClassCourse", ClassCourseList.class, map);
	}
	
	// Builds a morning and an afternoon slot for every weekday, filled from the server's courses
	private List<ClassCourse> makeWholeData(List<ClassCourse> courseList) {
		List<ClassCourse> courses = new ArrayList<ClassCourse>(10);
		courses.add(new ClassCourse("", "", "星期一", "",1));
		courses.add(new ClassCourse("", "", "星期一", "",2));
		courses.add(new ClassCourse("", "", "星期二", "",1));
		courses.add(new ClassCourse("", "", "星期二", "",2));
		courses.add(new ClassCourse("", "", "星期三", "",1));
		courses.add(new ClassCourse("", "", "星期三", "",2));
		courses.add(new ClassCourse("", "", "星期四", "",1));
		courses.add(new ClassCourse("", "", "星期四", "",2));
		courses.add(new ClassCourse("", "", "星期五", "",1));
		courses.add(new ClassCourse("", "", "星期五", "",2));
		courses.add(new ClassCourse("", "", "星期六", "",1));
		courses.add(new ClassCourse("", "", "星期六", "",2));
		courses.add(new ClassCourse("", "", "星期日", "",1));
		courses.add(new ClassCourse("", "", "星期日", "",2));

		// For each slot, every server course with the same dayofweek and course_type copies its
		// id, content and use_time. If several courses match, the last one in the server list
		// wins. Slots with no match keep empty strings, and server courses whose dayofweek is not
		// one of the seven names are dropped. The server list must not be null.
		for (ClassCourse course : courses) {
			for (ClassCourse classCourse : courseList) {
				if (course.dayofweek.equals(classCourse.dayofweek) && course.course_type == classCourse.course_type) {
					course.id = classCourse.id;
					course.content = classCourse.content;
					course.use_time = classCourse.use_time;
				}
			}
		}
		
		return courses;
	}
	
	/**
	 * Gives each weekday a new list of the courseList slots whose dayofweek equals its name,
	 * keeping the type 1 slot before the type 2 slot. This must run after courseList is set.
	 */
	private List<WeekDay> assembleList() {
		for (WeekDay weekDay : menus) {
			String weekDayName = weekDay.name;
			ArrayList<ClassCourse> dayCourses = new ArrayList<ClassCourse>();
			for (ClassCourse classCourse : courseList) {
				if (classCourse.dayofweek.equals(weekDayName)) {
					dayCourses.add(classCourse);
				}
			}
			weekDay.courses = dayCourses;
		}
		
		return menus;
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A true WHICH_WEEK reloads next week; false or a missing extra reloads the current
			// week. The week buttons and CLICK_TYPE are not updated here.
			boolean which = intent.getBooleanExtra("WHICH_WEEK", false);
			getCourseListRequest(which);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(refreshReceiver);
	}

}
