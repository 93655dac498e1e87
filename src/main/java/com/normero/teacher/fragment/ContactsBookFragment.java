/*
 * Shows the teacher's students in a list with sticky alphabetical section headers. On view
 * creation it wires the adapter and the header listener, then sends one request whose URL ends
 * with the teacher id stored in preferences. The callback tags each student with a pinyin initial,
 * sorts by that initial and hands the list to the adapter. The header fade runs separately as the
 * list scrolls.
 */
package com.normero.teacher.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normero.android.GlobalApplication;
import com.normero.android.devlib.common.config.IConfig;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.android.devlib.volley.JSONPostRequest.OnLoadCompleteListener;
import com.normero.android.devlib.widget.headerlistview.StickyListHeadersListView;
import com.normero.android.devlib.widget.headerlistview.StickyListHeadersListView.OnStickyHeaderOffsetChangedListener;
import com.normero.teacher.R;
import com.normero.teacher.adapter.ContactsBookAdapter;
import com.normero.teacher.config.Constants;
import com.normero.teacher.config.Urls;
import com.normero.teacher.model.Student;
import com.normero.teacher.model.StudentsResult;
import com.normero.teacher.utils.PinyinUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactsBookFragment extends Fragment implements
		OnStickyHeaderOffsetChangedListener {

	private StickyListHeadersListView stickyListView;
	private ContactsBookAdapter adapter;
	
	/**
	 * Replaced whole by each successful response and null until the first one arrives.
	 */
	private List<Student> students;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts_book, container, false);
		stickyListView = (StickyListHeadersListView) view.findViewById(R.id.contackList);
		adapter = new ContactsBookAdapter(getActivity());
		stickyListView.setAdapter(adapter);
		stickyListView.setOnStickyHeaderOffsetChangedListener(this);
		stickyListView.setDrawingListUnderStickyHeader(true);
		stickyListView.setAreHeadersSticky(true);
		
		// Runs on every view creation, so returning to the fragment fetches the list again.
		loadData();
		return view;
	}
	
	private void loadData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.Common.PARAM_TEACHER_ID, "");
		
		JSONPostRequest<StudentsResult> request = new JSONPostRequest<StudentsResult>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<StudentsResult>() {
			@Override
			public void onLoadComplete(StudentsResult response) {
				// A null response and a failed success flag both end in the same toast, and the
				// previously shown list stays in place.
				if(response != null){
					// The success flag is compared as text, so only the exact string "true"
					// counts.
					if("true".equals(response.success)){
						
						students = response.message;
						// group students by the first pinyin letter of their name
						for (Student stu : students) {
							String pinyinInitials = PinyinUtil.getPinYinHeadChar(stu.name);
							if (!StringUtils.isEmpty(pinyinInitials)) {
								// Keeps only the first character of the initials, so "ABC" becomes
								// "A". Names that yield no initials go under "#".
								stu.firstletter = String.valueOf((pinyinInitials.charAt(0)));
							}else{
								stu.firstletter = "#";
							}
						}
						// String.compareTo orders by character code, so "#" (code 35) comes before
						// letters. Collections.sort is stable, so students keep their response
						// order within each letter.
						Collections.sort(students, new Comparator<Student>() {
							@Override
							public int compare(Student lhs, Student rhs) {
								return lhs.firstletter.compareTo(rhs.firstletter);
							}
						});
						
						adapter.setList(students);
						adapter.notifyDataSetChanged();
						
					}else{
						ToastUtil.showShortMessage(getActivity(), "加载失败！");
					}
				}else{
					ToastUtil.showShortMessage(getActivity(), "加载失败！");
				}
			}
		});
		
		IConfig config = ((GlobalApplication) getActivity().getApplicationContext()).getPreferenceConfig();
		// Reads the teacher id from the preference store under Constants.Login.PARAM_TEACHER_ID
		// and appends it directly to the path; the response is parsed into StudentsResult.
		request.startLoad(getActivity(), null, Urls.API_CONTACT_BOOK+config.getString(Constants.Login.PARAM_TEACHER_ID, ""), StudentsResult.class, params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,View header, int offset) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Fades the header as it is pushed: with a measured height of 40 pixels, an offset of
			// 10 gives alpha 0.75 and an offset of 40 gives 0. setAlpha needs Honeycomb, hence the
			// version check.
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}
	}
}
