/*
 * Shows the teacher's school notices in a pull-to-refresh, load-more list. init builds the shared
 * request params (teacherId, rows) and wires the list view. onRefresh and onMore each post a
 * request, append the returned notices to one local list, remove duplicates through a HashSet and
 * sort newest first before giving the list to the adapter; currentPage and totalPage decide when
 * paging stops. Tapping an unread notice also posts a read report and, on success, lowers the
 * notice badge of the hosting MainBakActivity. Every tap opens NoticeDetailActivity with the
 * notice as a Parcelable extra.
 */
package com.normero.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.widget.pagelist.RefreshLoadMoreListView;
import com.normero.android.devlib.widget.viewbager.BadgeView;
import com.normero.teacher.R;
import com.normero.teacher.activity.MainBakActivity;
import com.normero.teacher.activity.NoticeDetailActivity;
import com.normero.teacher.adapter.NoticeListAdapter;
import com.normero.teacher.model.BaseMsg;
import com.normero.teacher.model.NoticeResult;
import com.normero.teacher.model.SchoolNotice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 功能:校园通知
 */
public class NoticeFragment extends Fragment implements AdapterView.OnItemClickListener,
		RefreshLoadMoreListView.OnRefreshListener {

	private RefreshLoadMoreListView noticeListView;
	private View view;
	private NoticeListAdapter adapter;

	/**
	 * Single backing list for the adapter; each load appends into it and then rebuilds it
	 * deduplicated and sorted, so it grows across refreshes rather than being replaced.
	 */
	private List<SchoolNotice> list = new ArrayList<SchoolNotice>();
	private IConfig config;
	/**
	 * Request parameters shared by refresh and load-more; init puts teacherId and rows, and each
	 * request overwrites the page key before sending.
	 */
	private HashMap<String, String> params;
	/**
	 * Sent as the rows parameter, so each page asks for 10 notices.
	 */
	private final int pageSize = 10;
	/**
	 * Last page requested; starts at 0 to match the page 0 a refresh asks for, and onMore raises
	 * it by one before each load.
	 */
	private int currentPage = 0;
	/**
	 * Page count from the last successful response; starting at 1 lets the first onMore
	 * (currentPage 1) pass the totalPage >= currentPage check before any response has arrived.
	 */
	private int totalPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_notice, container, false);
		init();
		return view;
	}

	/**
	 * 功能描述:初始化
	 */
	private void init() {
		// Needs the Application to be GlobalApplication or the cast throws; a missing teacherId is
		// sent as an empty string.
		config = ((GlobalApplication) getActivity().getApplicationContext()).getPreferenceConfig();
		params = new HashMap<String, String>();
		params.put("teacherId", config.getString("teacherId", ""));
		params.put("rows", String.valueOf(pageSize));
		noticeListView = (RefreshLoadMoreListView) view.findViewById(R.id.noticeList);
		noticeListView.setOnRefreshListener(this);
		adapter = new NoticeListAdapter(getActivity());
		// Starts with load-more enabled; onMore turns it off once paging ends.
		noticeListView.setHasMore(true);
		noticeListView.setAdapter(adapter);
		noticeListView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		final SchoolNotice schoolNotice = (SchoolNotice) parent.getItemAtPosition(position);
		// Only unread notices send the read report; the detail screen opens below in either case,
		// without waiting for the response.
		if (!schoolNotice.isRead) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("contentId", schoolNotice.id);
			params.put("teacherId", config.getString("teacherId", ""));
			// contentType is sent as the fixed value 5 together with the notice id and teacher id.
			params.put("contentType", "5");
			JSONPostRequest<BaseMsg> jsonPostRequest = new JSONPostRequest<BaseMsg>();

			jsonPostRequest.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseMsg>() {
				@Override
				public void onLoadComplete(BaseMsg result) {
					// Local state changes only on a successful response, so a failed report leaves
					// the notice unread and the badge untouched.
					if (result != null && result.success) {
						schoolNotice.isRead = true;
						adapter.notifyDataSetChanged();
						// Requires the host activity to be MainBakActivity, or the cast throws.
						BadgeView badgeView = ((MainBakActivity) getActivity()).getBadgeViewOnNotice();
						badgeView.decrement(1);
						// Reads the count back from the badge text after the decrement; at 0 or
						// below the badge is hidden, e.g. text 1 becomes 0 and the badge
						// disappears.
						int badgeCount = Integer.parseInt(badgeView.getText().toString());
						if (badgeCount <= 0) {
							badgeView.hide();
						}
					}

				}
			});
			jsonPostRequest.startLoadData(getActivity(), "http://api.school-portal.example/teacher/reportViewed/read",
					BaseMsg.class, params);
		}
		Bundle bd = new Bundle();
		// Takes the notice from the local list at position - 1, so row position 1 maps to list
		// index 0; SchoolNotice must be Parcelable for putParcelable.
		bd.putParcelable("NOTICE_DETAIL", list.get(position - 1));
		Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
		intent.putExtras(bd);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void doRefresh() {
		// Refresh always requests page 0; currentPage is not reset here, so the URL's offline
		// value still carries the last page loaded.
		params.put("page", String.valueOf(0));
		JSONPostRequest<NoticeResult> request = new JSONPostRequest<NoticeResult>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<NoticeResult>() {
			@Override
			public void onLoadComplete(NoticeResult result) {
				if (result != null) {
					// success is compared as the string true; any other value, or a null result,
					// shows the load-failed toast.
					if ("true".equals(result.success)) {
						totalPage = Integer.parseInt(result.message.pageCount);
						// New notices are appended to those already held, then passed through a
						// HashSet so duplicates under SchoolNotice equality collapse; the set
						// loses the order, which the sort restores.
						list.addAll(result.message.list);
						// 对list 去重
						HashSet<SchoolNotice> set = new HashSet<SchoolNotice>(list);
						list.clear();
						list.addAll(set);
						// 对list按时间排序
						Collections.sort(list, new Comparator<SchoolNotice>() {
							@Override
							public int compare(SchoolNotice lhs, SchoolNotice rhs) {
								// Sorts newest first: lhs earlier than rhs gives 1, placing lhs
								// after rhs; equal times, or a time that fails to parse, give 0.
								int order = 0;
								// Times must match yyyy-MM-dd HH:mm:ss to be ordered; a new
								// formatter is built for every comparison.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
								try {
									Date date1 = sdf.parse(lhs.time);
									Date date2 = sdf.parse(rhs.time);
									if (date1.before(date2)) {
										order = 1;
									} else if (date1.after(date2)) {
										order = -1;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return order;
							}
						});

						adapter.setList(list);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showShortMessage(getActivity(), "加载失败！");
					}
				} else {
					ToastUtil.showShortMessage(getActivity(), "加载失败！");
				}
				// Ends the pull-to-refresh animation on every outcome, success or failure.
				noticeListView.onRefreshComplete();
			}
		});

		// currentPage goes into the URL as the offline query value, while the page number itself
		// travels in params.
		request.startLoad(getActivity(), null,
				"http://api.school-portal.example/teacher/schoolGradeNotice/findSchoolGradeNotice" + "?offline=" + currentPage,
				NoticeResult.class, params);

	}

	@Override
	public void onRefresh() {
		doRefresh();
	}

	@Override
	public void onMore() {
		// Re-enables load-more and redraws the current list before deciding whether another page
		// exists.
		noticeListView.setHasMore(true);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// With totalPage 3, successive calls request pages 1, 2 and 3; the fourth finds 4 > 3 and
		// disables load-more.
		currentPage++;
		if (totalPage >= currentPage) {
			params.put("page", String.valueOf(currentPage));
			JSONPostRequest<NoticeResult> request = new JSONPostRequest<NoticeResult>();
			request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<NoticeResult>() {
				@Override
				public void onLoadComplete(NoticeResult result) {
					if (result != null) {
						if ("true".equals(result.success)) {
							totalPage = Integer.parseInt(result.message.pageCount);
							// totalCount is compared below with the list size after merging and
							// deduplication.
							int totalCount = Integer.parseInt(result.message.totalCount);
							list.addAll(result.message.list);
							// 对list 去重
							HashSet<SchoolNotice> set = new HashSet<SchoolNotice>(list);
							list.clear();
							list.addAll(set);
							// 对list按时间排序
							Collections.sort(list, new Comparator<SchoolNotice>() {
								@Override
								public int compare(SchoolNotice lhs, SchoolNotice rhs) {
									int order = 0;
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
									try {
										Date date1 = sdf.parse(lhs.time);
										Date date2 = sdf.parse(rhs.time);
										if (date1.before(date2)) {
											order = 1;
										} else if (date1.after(date2)) {
											order = -1;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									return order;
								}
							});
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							// Load-more stops once the local list holds exactly totalCount
							// notices, e.g. totalCount 25 with 25 distinct notices loaded.
							if (totalCount == list.size()) {
								noticeListView.setHasMore(false);
							}

						} else {
							ToastUtil.showShortMessage(getActivity(), "加载失败！");
						}
					} else {
						ToastUtil.showShortMessage(getActivity(), "加载失败！");
					}
				}
			});

			request.startLoad(getActivity(), null,
					"http://api.school-portal.example/teacher/schoolGradeNotice/findSchoolGradeNotice" + "?offline=" + currentPage,
					NoticeResult.class, params);
		} else {
			noticeListView.setHasMore(false);
		}
	}
}
