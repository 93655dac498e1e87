/*
 * Lets a teacher pick students from one class at a time. The intent supplies the class list, the
 * current class name, its id and the already selected students. The students of the current class
 * are fetched by POST. Earlier picks are re-marked by name, each student gets a first-letter
 * section key from the pinyin of their name, and the list is sorted by that key for the sticky
 * headers. The selection is kept both in babiesSelected and in each Student.selected flag. Confirm
 * returns the class name, its id and the de-duplicated selection in the result intent.
 */
package com.normero.teacher.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.headerlistview.StickyListHeadersListView;
import com.normero.teacher.R;
import com.normero.teacher.adapter.ChooseBabyAdapter;
import com.normero.teacher.model.LoginGradeInfo;
import com.normero.teacher.model.Student;
import com.normero.teacher.model.StudentsResult;
import com.normero.teacher.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 选择宝贝的activity
 */
public class ChooseBabyActivity extends BaseActivity implements
		View.OnClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
	private View confirmView;
	private TextView titleView, chooseAllView;
	private AlertDialog addDialog = null;
	private String classSelected = "";
	/**
	 * Id of the class whose students are loaded. When the intent gives none, it defaults to the
	 * first class's id.
	 */
	private String SelectedGradesId = "";
	private ArrayList<LoginGradeInfo> classGrades;
	private ArrayList<Student> babiesSelected = new ArrayList<Student>();
	private List<Student> babies = new ArrayList<Student>();
	private StickyListHeadersListView stickyListView;
	private ChooseBabyAdapter adapter;
	/**
	 * Parallel by index to classGrades, so the dialog's index which maps to
	 * classGrades.get(which).
	 */
	private String[] classes;// 返回的班级
	// 请求
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * One request object is reused for every class switch, so each response goes through the
	 * listener below.
	 */
	private JSONPostRequest<StudentsResult> request = new JSONPostRequest<StudentsResult>();
	private JSONPostRequest.OnLoadCompleteListener<StudentsResult> listener = new JSONPostRequest.OnLoadCompleteListener<StudentsResult>() {

		@Override
		public void onLoadComplete(StudentsResult response) {

			if (response != null) {
				// The success field is compared as the string "true".
				if ("true".equals(response.success)) {
					babies = response.message;

					// Students are matched to earlier picks by name, with a nested loop. For
					// example, 30 students and 5 picks take 150 comparisons.
					for (Student s1 : babies) {
						for (Student s2 : babiesSelected) {
							if (s1.name.equals(s2.name)) {
								s1.selected = true;
							}
						}

						String pinyinInitials = PinyinUtil.getPinYinHeadChar(s1.name);
						// Uses the first pinyin initial as the section key; a name with no
						// initials is grouped under "#".
						if (!StringUtils.isEmpty(pinyinInitials)) {
							s1.firstletter = String.valueOf(pinyinInitials.charAt(0));
						} else {
							s1.firstletter = "#";
						}
					}

					// Sorts only by section key. Collections.sort is stable, so students with the
					// same letter keep the server's order.
					Collections.sort(babies, new Comparator<Student>() {

						@Override
						public int compare(Student lhs, Student rhs) {
							return lhs.firstletter.compareTo(rhs.firstletter);
						}

					});

					// 重新设置babiesSelected的list
					babiesSelected.clear();
					for (Student s : babies) {
						if (s.selected) {
							babiesSelected.add(s);
						}
					}
					// 全选状态按本班的选中情况重新设置
					allChecked = babies.size() > 0 && babiesSelected.size() == babies.size();
					chooseAllView.setText(allChecked ? "全不选" : "全选");

					adapter.setList(babies);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showShortMessage(me, "加载失败，请重新加载");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_baby);
		init();
		initControl();
	}

	private String modelType;

	private void init() {
		confirmView = findViewById(R.id.btn_confirm);
		titleView = ((TextView) findViewById(R.id.tv_title));
		chooseAllView = ((TextView) findViewById(R.id.btn_choose_all));
		stickyListView = (StickyListHeadersListView) this
				.findViewById(R.id.contackList);
		adapter = new ChooseBabyAdapter(me);
		stickyListView.setAdapter(adapter);

		request.setOnLoadCompleteListener(listener);

		// 数据获取
		classSelected = getIntent().getStringExtra("CHOOSED_CLASS_NAME");
		babiesSelected = getIntent().getParcelableArrayListExtra(
				"CHOOSED_BABIES");
		classGrades = getIntent().getParcelableArrayListExtra("classList");
		SelectedGradesId = getIntent().getStringExtra("GRADE_ID_SELECTED");
		modelType = getIntent().getStringExtra("TYPE");

		// With no classes, no request is sent, classes stays null and the title shows the no-class
		// text.
		if (classGrades != null && classGrades.size() > 0) {
			classes = new String[classGrades.size()];
			for (int i = 0; i < classGrades.size(); i++) {
				classes[i] = classGrades.get(i).categoryname;
			}
			if (StringUtils.isEmpty(SelectedGradesId)) {
				SelectedGradesId = classGrades.get(0).organizecategoryid;
			}

			// The class id is sent both as a form field and as the last part of the URL path.
			params.put("classGradeId", SelectedGradesId);

			request.startLoad(
					me,
					null,
					"http://www.school-app.example/teacher/classGrade/"
							+ "getClassGradeStudents/" + SelectedGradesId,
					StudentsResult.class,
					params);

			// Without a passed-in class name, the first class's name is shown and recorded.
			if (!StringUtils.isBlank(classSelected)) {
				titleView.setText(classSelected);
			} else {
				titleView.setText(classes[0]);
				classSelected = classes[0];
			}
		} else {
			titleView.setText("无班级");
		}

	}

	private void initControl() {
		confirmView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		chooseAllView.setOnClickListener(this);
		stickyListView.setOnStickyHeaderOffsetChangedListener(this);
		stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Tapping an unselected student flags and appends them, and switches the label
				// once the count reaches the list size. Tapping a selected one removes them and
				// always clears the all-selected state.
				if (!babies.get(position).selected) {
					babies.get(position).selected = true;
					babiesSelected.add(babies.get(position));
					if (babiesSelected.size() == babies.size()) {
						allChecked = true;
						chooseAllView.setText("全不选");
					}

				} else {
					babiesSelected.remove(babies.get(position));
					babies.get(position).selected = false;
					allChecked = false;
					chooseAllView.setText("全选");
				}

				adapter.notifyDataSetChanged();
			}
		});

		stickyListView.setDrawingListUnderStickyHeader(true);
		stickyListView.setAreHeadersSticky(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			Intent data = new Intent();
			// 去掉重复选中的student
			HashSet<Student> students = new HashSet<Student>();
			students.addAll(babiesSelected);
			babiesSelected.clear();
			babiesSelected.addAll(students);

			data.putExtra("CLASS_SELECTED", classSelected);
			data.putExtra("GRADE_ID_SELECTED", SelectedGradesId);
			data.putParcelableArrayListExtra("BABIES_SELECTED", babiesSelected);
			setResult(Activity.RESULT_CANCELED, data);
			finish();
			break;
		case R.id.btn_choose_all:
			// Deselecting all empties the selection. Selecting all replaces it with the full
			// loaded list.
			allChecked = !allChecked;
			if (!allChecked) {
				chooseAllView.setText("全选");
				for (Student s : babies) {
					s.selected = false;
				}
				babiesSelected.clear();
			} else {
				chooseAllView.setText("全不选");
				for (Student s : babies) {
					s.selected = true;
				}
				babiesSelected.clear();
				babiesSelected.addAll(babies);
			}

			adapter.notifyDataSetChanged();

			break;
		case R.id.tv_title:
			addDialog = new AlertDialog.Builder(me)
					.setTitle("选择班级")
					.setItems(classes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The switch only goes ahead when a class name is already recorded. It
							// then stores the new name and id and reloads, while the label resets
							// until the listener recomputes it from the response.
							if (!StringUtils.isBlank(classSelected)) {
								ToastUtil.showShortMessage(me,
										"您选择了： " + classes[which]);
								classSelected = classes[which];
								titleView.setText(classSelected);
								SelectedGradesId = classGrades.get(which).organizecategoryid;
								params.put("classGradeId",
										classGrades.get(which).organizecategoryid);

								// 开启班级加载
								request.startLoad(
										me,
										null,
										"http://www.school-app.example/teacher/"
												+ "classGrade/getClassGradeStudents/"
												+ classGrades.get(which).organizecategoryid,
										StudentsResult.class,
										params);

								chooseAllView.setText("全选");

							}
							// The dialog is dismissed whether or not a switch happened.
							addDialog.dismiss();
						}
					}).show();
			break;
		}
	}

	/**
	 * Drives the choose-all label and toggle. It is recomputed after each load and changed by item
	 * taps.
	 */
	private boolean allChecked = false;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView,
			View header, int offset) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Alpha is 1 minus offset over header height. For example, with a height of 100, an
			// offset of 50 gives 0.5 and an offset of 100 gives 0. The version check is needed
			// because View.setAlpha exists only from API 11.
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}
	}
}
