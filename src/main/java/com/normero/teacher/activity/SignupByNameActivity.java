/*
 * Lets a teacher sign children in or out of a class by name. It loads the class roster from the
 * school service, splits the students by safeType into not-signed, signed-in and signed-out lists,
 * and shows them in a grid through SignUpByNameAdapter. The radio tabs set type, which decides
 * both the grid's list and the list that select-all and publish read. Selection lives in each
 * Student's selected flag, which this activity and the adapter share. Publishing posts the chosen
 * ids and then reloads the roster, which rebuilds every list.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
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
import com.normero.teacher.adapter.SignUpByNameAdapter;
import com.normero.teacher.model.BaseModel;
import com.normero.teacher.model.LoginGradeInfo;
import com.normero.teacher.model.Student;
import com.normero.teacher.model.StudentsResult;
import com.normero.teacher.widget.NavibarBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * @ClassName: SignupByNameActivity
 * @Description: 点名签到/签退
 * 
 */
public class SignupByNameActivity extends BaseActivity {
	private RadioGroup rg;
	private RadioButton signInBtn;
	private RadioButton signOutBtn;
	private GridView childrenView;
	private TextView chooseAll;
	/**
	 * Current tab: 0 is the sign-in view and publishes safeType 1, and 1 is the sign-out view and
	 * publishes safeType 2.
	 */
	private int type = 0;
	/**
	 * Tracks whether the select-all button is in its "deselect all" state; a tab switch, a class
	 * change and a publish reset it to false.
	 */
	private boolean isAllSelected = false;
	/**
	 * Set to the first class's name when classes arrive; the class picker only reloads while this
	 * is non-blank.
	 */
	private String classSelected = "";
	private SignUpByNameAdapter adapter;
	private IConfig config;
	/**
	 * students is the whole roster from the last load, and the next three lists split it by
	 * safeType (other, 1, 2); selectedStudents is filled by select-all or by publish.
	 */
	private List<Student> students = new ArrayList<Student>();
	private List<Student> notSignStudents = new ArrayList<Student>();
	private List<Student> signInStudents = new ArrayList<Student>();
	private List<Student> signOutStudents = new ArrayList<Student>();
	private List<Student> selectedStudents = new ArrayList<Student>();
	private String[] classes;
	private ArrayList<LoginGradeInfo> classGrades;
	/**
	 * organizecategoryid of the chosen class, reused by the reload after publishing.
	 */
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_by_name);
		// init must run before initControl, because the listeners set there use rg, chooseAll,
		// adapter and the student lists.
		init();
		initControl();
	}

	/**
	 * @Title: init
	 * @Description: 初始化控件
	 */
	private void init() {
		rg = (RadioGroup) findViewById(R.id.tabs);
		signInBtn = (RadioButton) findViewById(R.id.tab_rb_signin);
		signOutBtn = (RadioButton) findViewById(R.id.tab_rb_signout);
		childrenView = (GridView) findViewById(R.id.children_grid);
		chooseAll = (TextView) findViewById(R.id.chooseAll);
		adapter = new SignUpByNameAdapter(me);
		adapter.setOnChildItemClickListener(new SignUpByNameAdapter.OnChildItemClickListener() {
			@Override
			public void onChildItemClick() {
				// Ends with isAllSelected true only if every entry in selectedStudents is still
				// selected; when selectedStudents is empty the loop does not run and the flag
				// keeps its previous value.
				for (Student stu : selectedStudents) {
					isAllSelected = true;
					if (!stu.selected) {
						isAllSelected = false;
						break;
					}
				}
				if (isAllSelected) {
					chooseAll.setText("全不选");
				} else {
					chooseAll.setText("全选");
				}
			}
		});
		childrenView.setAdapter(adapter);

		config = ((GlobalApplication) getApplicationContext())
				.getPreferenceConfig();
		NavibarBack back = new NavibarBack(me);
		// The caller passes the teacher's classes under "classList"; the first one is loaded right
		// away and all of them are offered in the title dropdown.
		classGrades = getIntent().getParcelableArrayListExtra("classList");
		String title = "无班级";
		if (null != classGrades && classGrades.size() > 0) {
			title = classGrades.get(0).categoryname;
			classSelected = classGrades.get(0).categoryname;

			// classes matches classGrades index for index, so the dialog's which picks both the
			// name and the id.
			classes = new String[classGrades.size()];
			for (int i = 0; i < classGrades.size(); i++) {
				classes[i] = classGrades.get(i).categoryname;
			}
			classId = classGrades.get(0).organizecategoryid;
			doStudentsRequest(classId);

			back.setListenerOnTitle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder b = new AlertDialog.Builder(me);
					b.setTitle("选择班级");
					b.setItems(classes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!StringUtils.isBlank(classSelected)) {
										classId = classGrades.get(which).organizecategoryid;
										doStudentsRequest(classId);
										classSelected = classes[which];
										back.setTitle(classSelected);
										// A new class starts with nothing chosen, so the
										// select-all button goes back to its first state.
										chooseAll.setText("全选");
										isAllSelected = false;
									}
									dialog.dismiss();
								}
							}).show();
				}
			}, R.drawable.btn_arrow_down);
		}
		back.setTitle(title);
		back.setMoreVisible();
		back.setMoreText("发布");
		back.setListenerOnMore(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The selection is rebuilt from the selected flags of the list the current tab
				// acts on, so whatever select-all put here is replaced.
				selectedStudents.clear();
				if (type == 0) {
					for (Student stu : notSignStudents) {
						if (stu.selected) {
							selectedStudents.add(stu);
						}
					}
				} else if (type == 1) {
					for (Student stu : signInStudents) {
						if (stu.selected) {
							selectedStudents.add(stu);
						}
					}
				}
				if (selectedStudents.size() > 0) {
					// Drops duplicates as Student's equality defines them; going through the
					// HashSet also leaves the id order unspecified.
					HashSet<Student> set = new HashSet<Student>(
							selectedStudents);
					selectedStudents.clear();
					selectedStudents.addAll(set);
					// Joins the ids with commas and trims the trailing one: ids 5 and 9 give
					// "5,9," and then "5,9". The size check above keeps the string non-empty.
					String ids = "";
					for (Student stu : selectedStudents) {
						ids += stu.id + ",";
					}
					HashMap<String, String> commitParam = new HashMap<String, String>();
					commitParam.put("teacherId",
							config.getString("teacherId", ""));
					commitParam.put("studentIds",
							ids.substring(0, ids.length() - 1));
					// Type 0 sends safeType 1 (signed in) and type 1 sends 2 (signed out), the
					// same values doStudentsRequest sorts by.
					commitParam.put("safeType", String.valueOf(type + 1));
					JSONPostRequest<BaseModel> commitRequest = new JSONPostRequest<>();
					commitRequest
							.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {

								@Override
								public void onLoadComplete(BaseModel response) {
									// On any non-null response the server message is shown and the
									// class is reloaded. The reload also clears the selection
									// lists, and select-all starts over.
									if (null != response) {
										ToastUtil.showShortMessage(me,
												response.message);
										doStudentsRequest(classId);
										chooseAll.setText("全选");
										isAllSelected = false;
									} else {
										ToastUtil
												.showShortMessage(me, "提交失败！");
									}
								}
							});
					commitRequest
							.startLoad(
									me,
									"正在提交...",
									"http://www.school-service.example/teacher/studentHealthFile/saveMoreSchoolSafe",
									BaseModel.class, commitParam);
				} else {
					ToastUtil.showShortMessage(me, "请选择学生！");
				}
			}
		});

	}

	/**
	 * @Title: doStudentsRequest
	 * @Description: 获取班级学生数据
	 */
	private void doStudentsRequest(String classId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("classGradeId", classId);
		JSONPostRequest<StudentsResult> request = new JSONPostRequest<>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<StudentsResult>() {

			@Override
			public void onLoadComplete(StudentsResult response) {
				// A null response changes nothing; only a success field equal to the string "true"
				// replaces the data.
				if (null != response) {
					if ("true".equals(response.success)) {
						students.clear();
						notSignStudents.clear();
						signInStudents.clear();
						signOutStudents.clear();
						selectedStudents.clear();
						// students now refers to the list from the response, so the flags set on
						// the old objects no longer show.
						students = response.message;
						// safeType 1 means signed in, 2 signed out, and anything else not signed;
						// for example, values 1, 0 and 2 go to signIn, notSign and signOut.
						for (Student student : students) {
							if (student.safeType == 1) {
								signInStudents.add(student);
							} else if (student.safeType == 2) {
								signOutStudents.add(student);
							} else {
								notSignStudents.add(student);
							}

						}
						// The sign-in tab shows the whole roster, while the sign-out tab shows
						// signed-in students followed by signed-out ones.
						if (type == 0) {
							adapter.setList(students);
							adapter.setType(type);
							adapter.notifyDataSetChanged();
						} else {
							List<Student> list = new ArrayList<Student>();
							list.addAll(signInStudents);
							list.addAll(signOutStudents);
							adapter.setList(list);
							adapter.setType(type);
							adapter.notifyDataSetChanged();
						}

					} else {
						ToastUtil.showShortMessage(me, "加载失败，请重新加载");

					}
				}
			}
		});
		// The class id goes both into the URL path and into the classGradeId parameter, and no
		// progress text is passed.
		request.startLoad(me, null, "http://www.school-service.example/teacher/classGrade/getClassGradeStudents/"
				+ classId, StudentsResult.class, params);
	}

	/**
	 * @Title: initControl
	 * @Description: 设置控件监听
	 */
	private void initControl() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs first clears every selection flag on the roster, so a choice made
				// on one tab never carries into the other tab's publish.
				chooseAll.setText("全选");
				isAllSelected = false;
				for (Student student : students) {
					student.selected = false;
				}
				adapter.notifyDataSetChanged();
				selectedStudents.clear();
				switch (checkedId) {
				case R.id.tab_rb_signin:
					signInBtn.setTextColor(Color.rgb(240, 240, 240));
					signOutBtn.setTextColor(Color.rgb(51, 51, 51));
					type = 0;
					isAllSelected = false;
					adapter.setList(students);
					adapter.setType(type);
					adapter.notifyDataSetChanged();
					break;
				case R.id.tab_rb_signout:
					signInBtn.setTextColor(Color.rgb(51, 51, 51));
					signOutBtn.setTextColor(Color.rgb(240, 240, 240));
					type = 1;
					isAllSelected = false;
					List<Student> list = new ArrayList<Student>();
					list.addAll(signInStudents);
					list.addAll(signOutStudents);
					adapter.setList(list);
					adapter.setType(type);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		});

		chooseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all only toggles the list the current tab publishes from: notSignStudents
				// on tab 0 and signInStudents on tab 1. Signed-out students are left untouched.
				switch (type) {
				case 0:// 未签到
					if (notSignStudents.size() > 0) {
						if (!isAllSelected) {
							isAllSelected = true;
							chooseAll.setText("全不选");
							for (Student student : notSignStudents) {
								student.selected = true;
							}
							adapter.notifyDataSetChanged();
							selectedStudents.clear();
							selectedStudents.addAll(notSignStudents);
						} else {
							selectedStudents.clear();
							isAllSelected = false;
							chooseAll.setText("全选");
							for (Student student : notSignStudents) {
								student.selected = false;
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showShortMessage(me, "已全部签到！");
					}
					break;
				case 1:// 已签到
					// An empty grid on the sign-out tab is reported before the check for anyone
					// still left to sign out.
					if (adapter.getCount() == 0) {
						ToastUtil.showShortMessage(me, "没有签退的宝贝！");
					} else if (signInStudents.size() > 0) {
						if (!isAllSelected) {
							isAllSelected = true;
							chooseAll.setText("全不选");
							for (Student student : signInStudents) {
								student.selected = true;
							}
							adapter.notifyDataSetChanged();
							selectedStudents.clear();
							selectedStudents.addAll(signInStudents);
						} else {
							selectedStudents.clear();
							isAllSelected = false;
							chooseAll.setText("全选");
							for (Student student : signInStudents) {
								student.selected = false;
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showShortMessage(me, "已全部签退！");
					}
					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
