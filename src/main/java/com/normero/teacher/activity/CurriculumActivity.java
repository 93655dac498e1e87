/*
 * Shows and edits a class's weekly timetable: a left list of seven day entries (星期一 to 星期日) and
 * two edit fields for that day's morning and afternoon content. Current-week content comes from
 * the server, is padded into ten Monday–Friday slots by makeWholeData and kept in courseList;
 * next-week content is read from local preference keys instead. Saving posts the selected day's
 * two fields; on success the current week is reloaded from the server, while the next week's
 * values are written to the same preference keys the reads use. CLICK_TYPE, selectDay and
 * selectedGradesId are shared by every path and decide what is read and where it is saved.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.adapter.WeekdaysListAdapter;
import com.normero.teacher.model.BaseModel;
import com.normero.teacher.model.ClassCourse;
import com.normero.teacher.model.ClassCourseList;
import com.normero.teacher.model.LoginGradeInfo;
import com.normero.teacher.model.WeekDay;
import com.normero.teacher.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Description:课程表
 * </p>
 * 
 */
public class CurriculumActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Draws menus; every change to an entry's isChecked must be followed by notifyDataSetChanged
	 * for the list to show it.
	 */
	private WeekdaysListAdapter adapter;
	private EditText am_course_edit;
	private TextView am_course_show;
	private TextView btn_next;
	private TextView btn_pre;
	/**
	 * Comes from the intent extra "classList"; its index lines up with classes, so a dialog choice
	 * at index which also picks the id here.
	 */
	private ArrayList<LoginGradeInfo> classGrades;
	/**
	 * Display names for the class dialog, built in initData in the same order as classGrades;
	 * stays null when the extra is missing or empty.
	 */
	private String[] classes;
	private IConfig config;
	/**
	 * After a successful load this holds the ten slots from makeWholeData; it is null until the
	 * first response arrives.
	 */
	public List<ClassCourse> courseList;
	private TextView edit_course;
	private ListView menuListView;
	private EditText pm_course_edit;
	private TextView pm_course_show;
	private TextView tv_back;
	private TextView tv_show_week_name;
	private TextView tv_title;
	/**
	 * Sent as classId when loading and as organizeCategory when saving, and used as the prefix of
	 * every local next-week key.
	 */
	private String selectedGradesId = "";// 被选中班级ID
	private AlertDialog addDialog = null;
	private String classSelected = "";// 被选中的班级名称
	private String title = "";// 用户所在班级，当前班级
	/**
	 * Seven entries in Monday-to-Sunday order; an entry's position also serves as the digit at the
	 * end of the local keys.
	 */
	private List<WeekDay> menus = new ArrayList<WeekDay>();
	/**
	 * Name of the checked entry; it chooses which day's pair of parameters and which local key the
	 * save uses.
	 */
	private String selectDay = "";// 被点击的周几
	/**
	 * Both values are copied when save is tapped, so the success callback writes the same text the
	 * request sent even if the fields change meanwhile.
	 */
	private String amCousrse = "";// 上午课程
	private String pmCourse = "";// 下午课程
	private String schoolId="";
	/**
	 * Holds TYPE_PRE for the current week or TYPE_NEXT for the next one; it decides where a day's
	 * content is read from and where a save goes.
	 */
	private String CLICK_TYPE = "pre";// 默认点击的为本周
	private final String TYPE_PRE = "pre";// 默认点击的为本周
	private final String TYPE_NEXT = "next";// 默认点击的为下个周

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curriculum);
		init();
		initData();
	}

	/**
	 * Binds the views and listeners; it must run before initData, which uses tv_title and
	 * menuListView.
	 */
	private void init() {
		GlobalApplication	global=(GlobalApplication) getApplicationContext();
		config = global.getPreferenceConfig();
		
		// Read once here and sent as organizeId with every save.
		schoolId = config.getString("schoolId", "");
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		edit_course = (TextView) findViewById(R.id.edit_course);
		am_course_edit = (EditText) findViewById(R.id.am_course_edit);
		pm_course_edit = (EditText) findViewById(R.id.pm_course_edit);
		am_course_show = (TextView) findViewById(R.id.am_course_show);
		pm_course_show = (TextView) findViewById(R.id.pm_course_show);
		tv_show_week_name = (TextView) findViewById(R.id.tv_show_week_name);
		btn_pre = (TextView) findViewById(R.id.btn_pre);
		btn_next = (TextView) findViewById(R.id.btn_next);

		tv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		edit_course.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		edit_course.setVisibility(View.VISIBLE);
		am_course_show.setVisibility(View.GONE);
		pm_course_show.setVisibility(View.GONE);

		am_course_edit.setVisibility(View.VISIBLE);
		pm_course_edit.setVisibility(View.VISIBLE);

		menuListView = (ListView) findViewById(R.id.left_menu);
		// Marks only the tapped entry as checked, records its name in selectDay, then fills the
		// fields from courseList or from local keys, depending on the week shown.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				if (menus != null && menus.size() > 0) {
					for (int i = 0; i < menus.size(); i++) {
						if (i == position) {
							menus.get(i).isChecked = true;
							selectDay = menus.get(i).name;
						} else {
							menus.get(i).isChecked = false;
						}
					}
					adapter.notifyDataSetChanged();
				}

				if (CLICK_TYPE.equals(TYPE_PRE)) {
					showCurrentWeek(position);
				}
				if (CLICK_TYPE.equals(TYPE_NEXT)) {
					// 下周：读取本地保存的课程
					CalendarUtil calendarUtil = new CalendarUtil();
					String dateKey = calendarUtil.getNextMonday();
					// Key example: class id "c1", the value D from getNextMonday and position 2
					// give "c1_Dam2", the same key submitEditRequest writes when 星期三 is saved for
					// next week.
					String amcou = config.getString(selectedGradesId + "_" + dateKey + "am" + position, "");
					String pmcou = config.getString(selectedGradesId + "_" + dateKey + "pm" + position, "");
					
					am_course_edit.setText(amcou);
					pm_course_edit.setText(pmcou);
				}
			}
		});

	}

	/**
	 * Uses the first class as the default, builds the seven-day menu and starts the first load.
	 */
	private void initData() {

		classGrades = getIntent().getParcelableArrayListExtra("classList");
		if (classGrades != null && classGrades.size() > 0) {
			title = classGrades.get(0).categoryname;
			classSelected = classGrades.get(0).categoryname;
			// The id is still empty on first entry, so the first class's id is used.
			if (StringUtils.isEmpty(selectedGradesId)) {
				selectedGradesId = classGrades.get(0).organizecategoryid;
			}
			classes = new String[classGrades.size()];
			for (int i = 0; i < classGrades.size(); i++) {
				classes[i] = classGrades.get(i).categoryname;
			}
		}
		tv_title.setText(title);

		// 左侧Menu
		menus.add(new WeekDay("星期一", true));
		// Monday starts out checked, so selectDay is set to match.
		selectDay = "星期一";
		menus.add(new WeekDay("星期二", false));
		menus.add(new WeekDay("星期三", false));
		menus.add(new WeekDay("星期四", false));
		menus.add(new WeekDay("星期五", false));
		menus.add(new WeekDay("星期六", false));
		menus.add(new WeekDay("星期日", false));
		adapter = new WeekdaysListAdapter(me);
		adapter.setList(menus);
		menuListView.setAdapter(adapter);

		// The response handler later resets the screen to the current week and fills in Monday.
		getCourseListRequest();// 获取课程
	}

	/**
	 * 显示的默认数据 ----星期一上午下午
	 */
	private void showMondeyData() {
		for (int i = 0; i < menus.size(); i++) {
			menus.get(i).isChecked = false;
		}
		menus.get(0).isChecked = true;
		adapter.notifyDataSetChanged();

		if (courseList != null && courseList.size() > 0) {
			for (int i = 0; i < courseList.size(); i++) {
				ClassCourse course = courseList.get(i);
				if ("星期一".equals(course.dayofweek)) {
					// 1上午 2为下午
					if (course.course_type == 1) {
						am_course_edit.setText(course.content);
					}
					if (course.course_type == 2) {
						pm_course_edit.setText(course.content);
					}
				}
			}

		}

	}

	/**
	 * 显示星期几的数据
	 * 
	 * @param index 第几个
	 */
	private void showCurrentWeek(int index) {
		if (menus != null && menus.size() > 0) {
			WeekDay day = menus.get(index);
			if (day != null && courseList != null && courseList.size() > 0) {
				String name = day.name;
				for (int i = 0; i < courseList.size(); i++) {
					ClassCourse course = courseList.get(i);
					if (name.equals(course.dayofweek)) {
						// 1上午 2为下午
						if (course.course_type == 1) {
							am_course_edit.setText(course.content);
						}
						if (course.course_type == 2) {
							pm_course_edit.setText(course.content);
						}
					}
				}
				// 周六周日
				if (name.equals("星期六") || name.equals("星期日")) {
					am_course_edit.setText("");
					pm_course_edit.setText("");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:// 选择班级
			// The chosen index picks both the shown name and the classGrades id, and then the
			// courses for that class are reloaded.
			addDialog = new AlertDialog.Builder(me).setTitle("选择班级").setItems(classes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!StringUtils.isBlank(classSelected)) {
						ToastUtil.showShortMessage(me, "您选择了： " + classes[which]);
						classSelected = classes[which];
						tv_title.setText(classSelected);
						selectedGradesId = classGrades.get(which).organizecategoryid;
						getCourseListRequest();// 获取课程
					}
					addDialog.dismiss();
				}
			}).show();

			break;
		case R.id.tv_back:// 返回
			finish();
			break;
		case R.id.edit_course:// 保存修改
			// Field text is copied now, before the confirmation dialog, and then used by the
			// request and by the local save.
			amCousrse = String.valueOf(am_course_edit.getText());
			pmCourse = String.valueOf(pm_course_edit.getText());
			submitEditDialog();
			break;

		case R.id.btn_pre:// 本周

			// Acts only when the screen is switching weeks, so repeat taps on the shown week
			// change nothing.
			if (CLICK_TYPE != TYPE_PRE) {
				btn_next.setVisibility(View.GONE);
				edit_course.setVisibility(View.VISIBLE);
				am_course_show.setVisibility(View.GONE);
				pm_course_show.setVisibility(View.GONE);

				am_course_edit.setVisibility(View.VISIBLE);
				pm_course_edit.setVisibility(View.VISIBLE);

				btn_pre.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				CLICK_TYPE = TYPE_PRE;// 为本周
				tv_show_week_name.setText("本周");
				// 默认选择到星期一
				initSelected();
				showMondeyData();

			}
			break;
		case R.id.btn_next:// 下周
			if (CLICK_TYPE != TYPE_NEXT) {
				edit_course.setVisibility(View.VISIBLE);
				am_course_show.setVisibility(View.GONE);
				pm_course_show.setVisibility(View.GONE);

				am_course_edit.setVisibility(View.VISIBLE);
				pm_course_edit.setVisibility(View.VISIBLE);

				btn_pre.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.GONE);
				CLICK_TYPE = TYPE_NEXT;// 为下周
				tv_show_week_name.setText("下周");
				// 默认选择到星期一
				initSelected();
				// 读取下周星期一本地保存的课程
				CalendarUtil calendarUtil = new CalendarUtil();
				String dateKey = calendarUtil.getNextMonday();

				// Index "0" is Monday's position, the same key the item click builds for position
				// 0.
				String amcou = config.getString(selectedGradesId + "_" + dateKey + "am" + "0", "");
				String pmcou = config.getString(selectedGradesId + "_" + dateKey + "pm" + "0", "");

				am_course_edit.setText(amcou);
				pm_course_edit.setText(pmcou);

			}
			break;
		}
	}

	/**
	 * Checks the first entry, unchecks the rest and sets selectDay to its name.
	 */
	private void initSelected() {
		if (menus != null && menus.size() > 0) {
			for (int i = 0; i < menus.size(); i++) {
				if (i == 0) {
					menus.get(i).isChecked = true;
					selectDay = menus.get(i).name;
				} else {
					menus.get(i).isChecked = false;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The request is sent only from the positive button; the negative one just closes the dialog.
	 */
	public void submitEditDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("确定提交吗？").setMessage("您确定提交这一天的课程吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitEditRequest();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 获取课程
	 */
	private void getCourseListRequest() {

		// Asks for the range from getMondayOFWeek to getCurrentWeekday for the selected class.
		CalendarUtil calendarUtil = new CalendarUtil();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("firstTime", calendarUtil.getMondayOFWeek());
		param.put("endTime", calendarUtil.getCurrentWeekday());
		param.put("classId", selectedGradesId);

		JSONPostRequest<ClassCourseList> submitReq = new JSONPostRequest<ClassCourseList>();
		submitReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<ClassCourseList>() {
			@Override
			public void onLoadComplete(ClassCourseList response) {

				if (response != null) {
					// The raw list is padded into ten fixed slots, so later lookups always find a
					// slot for each weekday half.
					courseList = makeWholeData(response.message);
					// Every successful load, after a class switch or a current-week save as well,
					// puts the screen back on the current week with Monday selected.
					btn_next.setVisibility(View.GONE);
					edit_course.setVisibility(View.VISIBLE);
					am_course_show.setVisibility(View.GONE);
					pm_course_show.setVisibility(View.GONE);

					am_course_edit.setVisibility(View.VISIBLE);
					pm_course_edit.setVisibility(View.VISIBLE);

					btn_pre.setVisibility(View.GONE);
					btn_next.setVisibility(View.VISIBLE);
					CLICK_TYPE = TYPE_PRE;// 为本周
					tv_show_week_name.setText("本周");
					// 默认选择到星期一
					initSelected();
					showMondeyData();

				} else {
					showMessage("课程数据获取失败");
				}
			}
		});
		submitReq.startLoad(me, "正在加载...", "http://www.campus-portal.example/teacher/classCourse/findClassCourse", ClassCourseList.class, param);
	}

	/***
	 * 数据转换为整体数据，方便显示
	 * 
	 * @param courseList 接口返回的课程
	 * @return 星期一至星期五上午、下午的课程
	 */
	public List<ClassCourse> makeWholeData(List<ClassCourse> courseList) {
		// Builds ten empty slots, Monday to Friday, morning (1) then afternoon (2), and fills each
		// one from any server entry with the same dayofweek and course_type. If two entries match
		// one slot, the last one wins. Example: an entry {星期二, 2, "Art"} fills the fourth slot;
		// entries for 星期六 or 星期日 match no slot and are dropped.
		List<ClassCourse> courses = new ArrayList<ClassCourse>(10);
		courses.add(new ClassCourse("", "星期一", "", 1));
		courses.add(new ClassCourse("", "星期一", "", 2));
		courses.add(new ClassCourse("", "星期二", "", 1));
		courses.add(new ClassCourse("", "星期二", "", 2));
		courses.add(new ClassCourse("", "星期三", "", 1));
		courses.add(new ClassCourse("", "星期三", "", 2));
		courses.add(new ClassCourse("", "星期四", "", 1));
		courses.add(new ClassCourse("", "星期四", "", 2));
		courses.add(new ClassCourse("", "星期五", "", 1));
		courses.add(new ClassCourse("", "星期五", "", 2));

		for (ClassCourse course : courses) {
			for (ClassCourse classCourse : courseList) {
				if (course.dayofweek.equals(classCourse.dayofweek) && course.course_type == classCourse.course_type) {
					course.content = classCourse.content;
					course.use_time = classCourse.use_time;
				}
			}
		}
		return courses;
	}

	/**
	 * 保存修改
	 */
	private void submitEditRequest() {

		JSONPostRequest<BaseModel> submitReq = new JSONPostRequest<BaseModel>();
		submitReq.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {

			@Override
			public void onLoadComplete(BaseModel response) {
				if (response != null) {
					// The success field is compared with the text "true", so any other value is
					// treated as a silent failure.
					if (response.success.equals("true")) {// 判断接口是否请求成功
						showMessage("提交成功");
						if (CLICK_TYPE == TYPE_PRE) {
							getCourseListRequest();// 获取课程
						} else if (CLICK_TYPE == TYPE_NEXT) {
							// For next week the saved pair is also kept locally under keys ending
							// in the day's index (星期一 0 … 星期日 6), which the item click and
							// btn_next read back.
							if (!StringUtils.isEmpty(selectDay)) {
								CalendarUtil calendarUtil = new CalendarUtil();
								String dateKey = calendarUtil.getNextMonday();

								if (selectDay.equals("星期一")) {
									config.setString(selectedGradesId + "_" + dateKey + "am" + "0", amCousrse);// 上下午时区分
									config.setString(selectedGradesId + "_" + dateKey + "pm" + "0", pmCourse);
								} 
								if (selectDay.equals("星期二")) {
									config.setString(selectedGradesId + "_" + dateKey + "am" + "1", amCousrse);// 上下午时区分
									config.setString(selectedGradesId + "_" + dateKey + "pm" + "1", pmCourse);
								} 
								if (selectDay.equals("星期三")) {
									config.setString(selectedGradesId + "_" + dateKey + "am" + "2", amCousrse);// 上下午时区分
									config.setString(selectedGradesId + "_" + dateKey + "pm" + "2", pmCourse);
								}
								if (selectDay.equals("星期四")) {
									config.setString(selectedGradesId + "_" + dateKey + "am" + "3", amCousrse);// 上下午时区分
									config.setString(selectedGradesId + "_" + dateKey + "pm" + "3", pmCourse);
								} 
								if (selectDay.equals("星期五")) {
									config.setString(selectedGradesId + "_" + dateKey + "am" + "4", amCousrse);// 上下午时区分
									config.setString(selectedGradesId + "_" + dateKey + "pm" + "4", pmCourse);
								} 
								if (selectDay.equals("星期六")) {
									config.setString(selectedGradesId + "_" + dateKey + "am" + "5", amCousrse);// 上下午时区分
									config.setString(selectedGradesId + "_" + dateKey + "pm" + "5", pmCourse);
								} 
								if (selectDay.equals("星期日")) {
									config.setString(selectedGradesId + "_" + dateKey + "am" + "6", amCousrse);// 上下午时区分
									config.setString(selectedGradesId + "_" + dateKey + "pm" + "6", pmCourse);
								}
							}
						}
					}
				} else {
					showMessage("提交失败");
				}
			}
		});
		// The week decides the parameter builder; the endpoint is the same for both weeks.
		if (CLICK_TYPE == TYPE_PRE) {
			submitReq.startLoad(me, "正在提交...", "http://www.campus-portal.example/teacher/classCourse/saveClassCourse", BaseModel.class, buildParamsForThisWeek());
		} else if (CLICK_TYPE == TYPE_NEXT) {
			submitReq.startLoad(me, "正在提交...", "http://www.campus-portal.example/teacher/classCourse/saveClassCourse", BaseModel.class, buildParams());
		}

	}

	/*** 本周的请求参数 */
	private HashMap<String, String> buildParamsForThisWeek() {

		// Sends only the selected day's pair, keyed by its English day name; for 星期日 the keys are
		// weekdayAm and weekdayPm.
		CalendarUtil calendarUtil = new CalendarUtil();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("firstDay", calendarUtil.getMondayOFWeek());
		param.put("lastDay", calendarUtil.getCurrentWeekday());

		param.put("organizeId", schoolId);
		param.put("organizeCategory", selectedGradesId);// 选择的班级ID
		param.put("categoryNames", classSelected);// 班级名称
		if (!StringUtils.isEmpty(selectDay)) {
			if (selectDay.equals("星期一")) {
				param.put("mondayAm", amCousrse);
				param.put("mondayPm", pmCourse);
			} 
			if (selectDay.equals("星期二")) {
				param.put("tuesdayAm", amCousrse);
				param.put("tuesdayPm", pmCourse);
			} 
			if (selectDay.equals("星期三")) {
				param.put("wednesdayAm", amCousrse);
				param.put("wednesdayPm", pmCourse);
			}
			if (selectDay.equals("星期四")) {
				param.put("thursdayAm", amCousrse);
				param.put("thursdayPm", pmCourse);
			} 
			if (selectDay.equals("星期五")) {
				param.put("fridayAm", amCousrse);
				param.put("fridayPm", pmCourse);
			} 
			if (selectDay.equals("星期六")) {
				param.put("saturdayAm", amCousrse);
				param.put("saturdayPm", pmCourse);
			} 
			if (selectDay.equals("星期日")) {
				param.put("weekdayAm", amCousrse);
				param.put("weekdayPm", pmCourse);
			} 
			
		}
		return param;
	}

	/*** 下周的请求参数 */
	private HashMap<String, String> buildParams() {
		// Same parameters as the current-week builder, but the date range runs from getNextMonday
		// to getNextSunday.
		CalendarUtil calendarUtil = new CalendarUtil();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("firstDay", calendarUtil.getNextMonday());
		param.put("lastDay", calendarUtil.getNextSunday());

		param.put("organizeId", schoolId);
		param.put("organizeCategory", selectedGradesId);// 选择的班级ID
		param.put("categoryNames", classSelected);// 班级名称
		if (!StringUtils.isEmpty(selectDay)) {
			if (selectDay.equals("星期一")) {
				param.put("mondayAm", amCousrse);
				param.put("mondayPm", pmCourse);
			} 
			if (selectDay.equals("星期二")) {
				param.put("tuesdayAm", amCousrse);
				param.put("tuesdayPm", pmCourse);
			} 
			if (selectDay.equals("星期三")) {
				param.put("wednesdayAm", amCousrse);
				param.put("wednesdayPm", pmCourse);
			}
			if (selectDay.equals("星期四")) {
				param.put("thursdayAm", amCousrse);
				param.put("thursdayPm", pmCourse);
			} 
			if (selectDay.equals("星期五")) {
				param.put("fridayAm", amCousrse);
				param.put("fridayPm", pmCourse);
			} 
			if (selectDay.equals("星期六")) {
				param.put("saturdayAm", amCousrse);
				param.put("saturdayPm", pmCourse);
			} 
			if (selectDay.equals("星期日")) {
				param.put("weekdayAm", amCousrse);
				param.put("weekdayPm", pmCourse);
			} 
		}

		return param;
	}
}
