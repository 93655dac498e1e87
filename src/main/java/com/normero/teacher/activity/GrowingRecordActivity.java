/*
 * Shows the students of one class in a grid, lets the teacher switch to another class, and opens a
 * student's growth-record page. The class list arrives as a Parcelable extra. Its first entry
 * becomes the initial selection, that entry's id is sent to the server, and the returned students
 * fill the grid adapter. Tapping the title opens a chooser that reruns the same request for
 * another class. Tapping a student forwards that student, the chosen class name and the full class
 * list to the detail screen.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.adapter.GrowingRecordsAdapter;
import com.normero.teacher.model.LoginGradeInfo;
import com.normero.teacher.model.Student;
import com.normero.teacher.model.StudentsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成长记录主界面
 */
public class GrowingRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private GridView childrenGridView;
	private GrowingRecordsAdapter adapter;

	private List<Student> students;
	private ArrayList<LoginGradeInfo> classGrades;
	/**
	 * Display names of classGrades in the same order, so a chooser position maps straight back to
	 * the matching classGrades entry.
	 */
	private String[] classes;
	/**
	 * Id of the class whose students are shown; it is sent as the classGradeId parameter and is
	 * also appended to the request path.
	 */
	private String selectedGradesId = "";

	// 下拉列表
	private AlertDialog addDialog = null;
	/**
	 * Name of the chosen class; it is shown as the title and passed on to the detail screen.
	 */
	private String classSelected = "";

	private TextView tv_back, tv_title;

	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growing_record);
		init();
		initData();
	}

	private void init() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);

		childrenGridView = (GridView) findViewById(R.id.children_grid_view);
		adapter = new GrowingRecordsAdapter(me);
		childrenGridView.setAdapter(adapter);

	}

	private void initData() {
		classGrades = getIntent().getParcelableArrayListExtra("classList");
		// With no class list or an empty one, the title stays empty, classes stays null and no
		// student request is made.
		if (classGrades != null && classGrades.size() > 0) {
			title = classGrades.get(0).categoryname;
			classSelected = classGrades.get(0).categoryname;
			// The id starts empty, so on the first call it is taken from the first class.
			if (StringUtils.isEmpty(selectedGradesId)) {
				selectedGradesId = classGrades.get(0).organizecategoryid;
			}
			classes = new String[classGrades.size()];
			for (int i = 0; i < classGrades.size(); i++) {
				classes[i] = classGrades.get(i).categoryname;
			}
			doStudentsRequest(selectedGradesId);
		}
		tv_title.setText(title);

		childrenGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						final Student s = (Student) parent
								.getItemAtPosition(position);
						Bundle bd = new Bundle();
						bd.putString("studentId", s.id);
						bd.putParcelable("student", s);
						bd.putString("className", classSelected);

						// The class list is forwarded unchanged, so the detail screen and the
						// screens it opens still have every class.
						bd.putParcelableArrayList("classList",
								getIntent().getParcelableArrayListExtra(
										"classList"));

						startActivity(GrowingRecordDetailActivity.class, bd);
						LogUtil.info("studid:" + s.id);

					}
				});

	}

	/**
	 * Posts the class id both as a parameter and at the end of the path. A response whose success
	 * is "true" replaces the adapter's list, any other response shows a failure toast, and a null
	 * response changes nothing.
	 */
	private void doStudentsRequest(String classId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("classGradeId", classId);
		LogUtil.info("classGradeId--->>>" + classId);
		JSONPostRequest<StudentsResult> request = new JSONPostRequest<StudentsResult>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<StudentsResult>() {

			@Override
			public void onLoadComplete(StudentsResult response) {
				if (response != null) {

					if ("true".equals(response.success)) {

						students = response.message;
						adapter.setList(students);
						adapter.notifyDataSetChanged();

					} else {
						ToastUtil.showShortMessage(me, "加载失败，请重新加载");
					}
				}

			}
		});
		request.startLoad(me, null,
				"http://www.school-platform.example/teacher/classGrade/getClassGradeStudents/" + classId,
				StudentsResult.class, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_title:// 显示下拉框
			addDialog = new AlertDialog.Builder(me)
					.setTitle("选择班级")// 设置对话框的标题
					.setItems(classes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// A choice is applied only while a class name is already set, which
							// holds once initData found a class list whose first name is not
							// blank; the dialog is dismissed either way.
							if (!StringUtils.isBlank(classSelected)) {
								ToastUtil.showShortMessage(me, "您选择了： "
										+ classes[which]);
								classSelected = classes[which];
								tv_title.setText(classSelected);
								// The chooser position indexes classGrades directly because
								// classes was built in the same order.
								selectedGradesId = classGrades.get(which).organizecategoryid;
								doStudentsRequest(selectedGradesId);
							}
							addDialog.dismiss();
						}
					}).show();

			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

}
