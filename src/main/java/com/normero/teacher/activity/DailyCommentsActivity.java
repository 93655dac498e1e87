/*
 * Lets a teacher pick students, choose one option in each of seven daily categories and write a
 * text of up to 300 characters, then posts it all as one daily comment. The seven categories share
 * one index order across the grid rows in list, the option groups in stateLists and the two
 * selection arrays. onCreate runs init, initData and initControl in that order: init binds the
 * views and restores the draft, initData loads the options in the background, and initControl
 * wires the grid and text field. The draft is cached in preferences under a key built from
 * teacherId, and is cleared after a post that succeeds.
 */
package com.normero.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.ui.activity.BaseActivity;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.adapter.StateGridAdapter;
import com.normero.teacher.adapter.StatusGridAdapter;
import com.normero.teacher.model.BaseCommentResult;
import com.normero.teacher.model.BaseModel;
import com.normero.teacher.model.DailyStatus;
import com.normero.teacher.model.State;
import com.normero.teacher.model.Student;
import com.normero.teacher.widget.NavibarBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyCommentsActivity extends BaseActivity {

	/**
	 * Caps the comment text through the length filter, and is the base for the remaining-count
	 * label.
	 */
	private static final int INPUT_COUNT_LIMIT = 300;
	/**
	 * Holds the option picker that is showing, so the option grid's click handler can close it
	 * after a choice.
	 */
	private AlertDialog dialog = null;

	private IConfig config;
	private String teacherId;

	/**
	 * Header template: "XX" is replaced by the chosen class name, or by an empty string before any
	 * class is chosen.
	 */
	private String babyClass = "今日XX点评宝贝";

	// 选择班级孩子后返回结果
	private ArrayList<Student> selectedStudents = new ArrayList<Student>();

	// 点评的7项内容相应的选项
	// 0-饮食 1-饮水 2-睡眠 3-大便 4-体温 5-情绪 6-奖励
	// 注意!如果最后跳转至发送页时，上述七项有人为空，则要同学们补齐，并不要发送！
	private int[] stateForEachAction = { -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Ids of the chosen options, sent as the seven baseType parameters; filled at the same time as
	 * stateForEachAction.
	 */
	private String[] stateIdForEachAction = new String[7];
	// 存储不同状态list的大List
	private List<List<State>> stateLists = new ArrayList<List<State>>();

	// 已经选中的班级
	private String choosedClass = "";
	// 班级
	private TextView whichClassView;
	private TextView selectedBabiesView;
	private ImageView addBabyView;

	// 状态列表
	private GridView statusGridView;
	/**
	 * Grid rows and the seven-row list behind them; a row's position is also its category index.
	 */
	private StatusGridAdapter adapter;
	private List<DailyStatus> list;

	private EditText inputView;
	private TextView inputCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_comments);

		// Keeps the keyboard hidden on entry, and pans the window instead of resizing it when the
		// keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// init must come first, because initControl uses the views it binds; the options from
		// initData can arrive after initControl has run.
		init();
		initData();
		initControl();
	}

	private void init() {
		config = ((GlobalApplication) getApplicationContext())
				.getPreferenceConfig();
		teacherId = config.getString("teacherId", "");

		NavibarBack back = new NavibarBack(me);
		back.saveBeforeBack = true;
		// Saves the draft under teacherId + "_DAILYCOMMEMTS", the same key that init reads back
		// and that a successful post clears.
		back.setOnSaveClilkListener(new NavibarBack.OnSaveClilkListener() {

			@Override
			public void onSaveClilk() {
				// 缓存输入内容时以teacherId区分
				config.setString(
						teacherId + "_DAILYCOMMEMTS",
						inputView.getText().toString());

				// 最终要隐藏键盘
				View view = getWindow().peekDecorView();
				// peekDecorView can return null if the window's decor view is not yet created, so
				// the keyboard is hidden only when a view exists.
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}

				finish();
			}
		});
		back.setTitle("日评");
		back.setMoreVisible();
		back.setMoreText("发布");
		back.setListenerOnMore(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发布之前对于数据进行判断是否为空-->学生、7项状态
				if (selectedStudents.size() <= 0) {
					ToastUtil.showShortMessage(me, "还没有选择学生！");
				} else if (!validate()) {
					ToastUtil.showShortMessage(me, "请完善日评项目！");
				} else {
					// 点击确定发布日评
					new AlertDialog.Builder(me)
							.setTitle("提示")
							.setMessage("确定要发送日评吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											/**
											 * 拼接参数
											 */
											// 选中学生id
											String studentIds = "";
											// Joins the ids with a trailing comma, e.g. ids 3 and
											// 8 give "3,8,". The earlier size check keeps the
											// string from being empty before the last character is
											// cut off.
											for (Student stu : selectedStudents) {
												studentIds += (stu.id + ",");
											}
											HashMap<String, String> params = new HashMap<String, String>();
											params.put(
													"teacherId",
													teacherId);
											// Cuts the trailing comma, so "3,8," becomes "3,8".
											params.put(
													"studentIds",
													studentIds
															.substring(
																	0,
																	studentIds
																			.length() - 1));
											// 内容
											params.put("content", inputView
													.getText().toString());
											// 饮食
											params.put("baseTypeEat",
													stateIdForEachAction[0]);
											// 饮水
											params.put("baseTypeDrink",
													stateIdForEachAction[1]);
											// 睡眠
											params.put("baseTypeSleep",
													stateIdForEachAction[2]);
											// 大便
											params.put("baseTypeShit",
													stateIdForEachAction[3]);
											// 体温
											params.put(
													"baseTypeTemperature",
													stateIdForEachAction[4]);
											// 情绪
											params.put("baseTypeMood",
													stateIdForEachAction[5]);
											// 奖励
											params.put("baseTypeAward",
													stateIdForEachAction[6]);

											// Posts the comment and shows the server's message.
											// The draft and the field are cleared only when
											// success is the string "true"; otherwise the text
											// stays for another try.
											JSONPostRequest<BaseModel> request = new JSONPostRequest<BaseModel>();
											request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {

												@Override
												public void onLoadComplete(
														BaseModel response) {
													if (response != null) {
														ToastUtil
																.showShortMessage(
																		me,
																		response.message);

														if ("true"
																.equals(response.success)) {
															//清除内容
															config.setString(
																	teacherId
																			+ "_DAILYCOMMEMTS",
																	"");
															inputView
																	.setText("");
														}
													} else {
														ToastUtil
																.showShortMessage(
																		me,
																		"提交失败！");
													}
												}
											});
											request.startLoad(
													me,
													"正在提交...",
													"https://www.school-portal.example/teacher/studentHealthFile/saveStudentHealthFile",
													BaseModel.class,
													params);
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		});

		whichClassView = (TextView) findViewById(R.id.class_which);
		selectedBabiesView = (TextView) findViewById(R.id.babies);
		addBabyView = (ImageView) findViewById(R.id.add);

		statusGridView = (GridView) findViewById(R.id.status_grid);

		inputView = (EditText) findViewById(R.id.comments);
		inputCountView = (TextView) findViewById(R.id.inputCount);

		//数据缓存读取
		inputView.setText(config.getString(
				teacherId + "_DAILYCOMMEMTS", ""));
	}

	private void initData() {
		// Loads every option for the seven categories. If the response is missing or not
		// successful, the activity closes, since no comment can be made without options.
		JSONPostRequest<BaseCommentResult> request = new JSONPostRequest<BaseCommentResult>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseCommentResult>() {

			@Override
			public void onLoadComplete(BaseCommentResult response) {
				if (response != null) {
					if ("true".equals(response.success)) {
						// 取得数据正常
						List<State> list = response.message;
						// 整理数据
						assembleList(list);
					} else {
						// 关闭界面
						ToastUtil
								.showShortMessage(me,
										"加载失败！无法进行点评！请重新加载！");
						finish();
					}
				} else {
					// 关闭界面
					ToastUtil.showShortMessage(me,
							"加载失败！无法进行点评！请重新加载！");
					finish();
				}
			}
		});
		// No loading message and no parameters are passed for this request.
		request.startLoad(me, null,
				"https://www.school-portal.example/teacher/studentHealthFile/getBaseComments",
				BaseCommentResult.class, null);
	}

	private void initControl() {
		// Shows the header with a blank class name until a class is chosen.
		whichClassView.setText(babyClass.replace("XX", ""));
		selectedBabiesView.setText("(0人)");

		addBabyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至选择宝贝界面
				Intent intent = new Intent(me, ChooseBabyActivity.class);
				// Passes the current class and students to the chooser, and forwards this
				// activity's own "classList" extra unchanged.
				intent.putExtra("TYPE", "1");
				intent.putExtra("CHOOSED_CLASS_NAME", choosedClass);
				intent.putParcelableArrayListExtra("CHOOSED_BABIES",
						selectedStudents);
				intent.putParcelableArrayListExtra(
						"classList",
						getIntent().getParcelableArrayListExtra("classList"));
				// Request code 0 is the case handled in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		adapter = new StatusGridAdapter(me);
		// initList must run before setList, because it creates list.
		initList();
		adapter.setList(list);
		statusGridView.setAdapter(adapter);
		statusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The grid position indexes stateLists directly, so both lists have seven entries in
				// the same order. Until the options have loaded, a tap only says so.
				if (position >= stateLists.size()) {
					ToastUtil.showShortMessage(me, "正在加载，请稍候！");
					return;
				}
				final List<State> states = stateLists.get(position);

				if (states.size() > 0) {
					// Keeps the category index, because the inner listener's own position
					// parameter hides the outer one.
					final int pos = position;

					// 显示以对数据进行选择
					AlertDialog.Builder builder = new AlertDialog.Builder(me);
					View view = getLayoutInflater().inflate(
							R.layout.ui_custom_dialog, null);

					GridView stateGrid = (GridView) view
							.findViewById(R.id.state_grid);
					StateGridAdapter stateAdapter = new StateGridAdapter(me);
					stateAdapter.setList(states);
					stateGrid.setAdapter(stateAdapter);
					stateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							// 取得选择了第几个
							for (State s : states) {
								s.checked = false;
							}
							states.get(position).checked = true;

							// For example, choosing the third option under sleep stores
							// stateForEachAction[2] = 2 and that option's id in
							// stateIdForEachAction[2].
							stateForEachAction[pos] = position;
							stateIdForEachAction[pos] = states.get(position).id;
							// 如果取得值descn不为空、则提交显示此值
							if (!StringUtils.isBlank(states.get(position).descn)) {
								// An option with a blank descn leaves the row's earlier text in
								// place.
								list.get(pos).state = states.get(position).descn;
							}

							// 选中了选项
							list.get(pos).pressed = true;
							adapter.notifyDataSetChanged();

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});

					// Keeps the shown dialog so the option click handler above can dismiss it.
					dialog = builder.setView(view).show();
				} else {
					// An empty option group means the category cannot be filled in, so the screen
					// closes.
					ToastUtil.showShortMessage(me, "数据错误！");
					//直接关闭当前界面
					finish();
				}
			}
		});

		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				INPUT_COUNT_LIMIT) });
		inputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable e) {
				// The count stays 0 when the text has reached the limit: 280 characters show 20 in
				// grey, and 300 show 0 in red.
				int count = 0;

				if (e.toString().length() < INPUT_COUNT_LIMIT) {
					count = (INPUT_COUNT_LIMIT - e.toString().length());
					inputCountView.setTextColor(Color
							.rgb(163, 163, 163));
				} else {
					inputCountView.setTextColor(Color.RED);
				}
				inputCountView.setText("您还可以输入" + count + "字");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (data != null) {
				// 清空以前选择内容
				selectedStudents.clear();

				// The class name is trimmed before it goes into the header.
				choosedClass = data.getStringExtra("CLASS_SELECTED").trim();
				selectedStudents = data.getParcelableArrayListExtra("BABIES_SELECTED");

				// 更新班级显示
				whichClassView.setText(babyClass.replace("XX", choosedClass));

				// 宝贝累计选择多少人
				int count = selectedStudents.size();
				// Builds a short name preview. A name is appended only while the preview so far is
				// at most 16 characters; with "aaa," per name, five names are added (up to length
				// 16) and the sixth is skipped at length 20.
				String names = "";
				int num = 0;
				for (Student s : selectedStudents) {
					if (names.length() <= 16) {
						num++;
						names += (s.name + ",");
					}
				}

				// Removes the comma left after the last name added.
				if (names.endsWith(","))
					names = names.substring(0, names.length() - 1);
				String msg = "";
				// If some names were left out, "等" marks the list as shortened, e.g. five of seven
				// names followed by "等(7人)".
				if (num == selectedStudents.size()) {
					msg = names + "(" + count + "人)";
				} else {
					msg = names + "等(" + count + "人)";
				}

				selectedBabiesView.setText(msg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 判断7项内容是否完整
	 * 
	 * @return
	 */

	private boolean validate() {
		// -1 is the starting value and means nothing was chosen; any index of 0 or more counts as
		// filled in.
		for (int i = 0; i < stateForEachAction.length; i++) {
			// 初始值为-1，如果没有选择、则依然为-1
			if (stateForEachAction[i] == -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 拉取"宝贝状态"数据，进行组织
	 * 
	 * @param list
	 */
	private void assembleList(List<State> list) {
		// Sorts the fetched options into the seven categories by their numeric flag. Only options
		// whose defaultComment is "true" are kept, and flags outside 1 to 7 are dropped.
		List<State> eatStates = new ArrayList<State>();
		List<State> drinkStates = new ArrayList<State>();
		List<State> sleepStates = new ArrayList<State>();
		List<State> stoolStates = new ArrayList<State>();
		List<State> temperatureStates = new ArrayList<State>();
		List<State> moodStates = new ArrayList<State>();
		List<State> awardStates = new ArrayList<State>();

		/**
		 * (EAT-饮食-1，WATER-饮水-2，SLEEP-睡眠-3，DEJECTION-大便-4，TEMPERATURE-体温-5，MOOD
		 * -情绪-6，AWARD-奖励-7)
		 */
		for (State state : list) {
			// 断言为true的即为默认选项
			if ("true".equals(state.defaultComment)) {
				switch (Integer.parseInt(state.flag)) {
				case 1:
					eatStates.add(state);
					break;
				case 2:
					drinkStates.add(state);
					break;
				case 3:
					sleepStates.add(state);
					break;
				case 4:
					stoolStates.add(state);
					break;
				case 5:
					temperatureStates.add(state);
					break;
				case 6:
					moodStates.add(state);
					break;
				case 7:
					awardStates.add(state);
					break;
				default:
					break;
				}
			}
		}
		// The add order must match initList and the baseType parameter order, since all of them
		// share one index.
		stateLists.add(eatStates);
		stateLists.add(drinkStates);
		stateLists.add(sleepStates);
		stateLists.add(stoolStates);
		stateLists.add(temperatureStates);
		stateLists.add(moodStates);
		stateLists.add(awardStates);
	}

	/**
	 * 初始化状态list
	 */
	private void initList() {
		// Each row starts with its category label and empty state text; choosing an option fills
		// in the text and marks the row pressed.
		list = new ArrayList<DailyStatus>();

		list.add(new DailyStatus("饮食", ""));
		list.add(new DailyStatus("饮水", ""));
		list.add(new DailyStatus("睡眠", ""));
		list.add(new DailyStatus("大便", ""));
		list.add(new DailyStatus("体温", ""));
		list.add(new DailyStatus("情绪", ""));
		list.add(new DailyStatus("奖励", ""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
