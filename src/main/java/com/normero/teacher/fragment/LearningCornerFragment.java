/*
 * Shows the learning corners in a grid: onCreateView inflates the layout, attaches an empty
 * adapter and then starts a POST load. The completion callback fills the adapter on success and
 * shows a toast otherwise.
 */
package com.normero.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.teacher.R;
import com.normero.teacher.adapter.LearningCornerAdapter;
import com.normero.teacher.model.LearningCorner;
import com.normero.teacher.model.LearningCornerResult;

import java.util.List;

public class LearningCornerFragment extends Fragment {
	private View view;

	private GridView cornersGridView;
	private LearningCornerAdapter adapter;

	private List<LearningCorner> learningCorners;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_learning_corner, container, false);

		init();
		
		loadData();

		return view;
	}

	private void init() {
		cornersGridView = (GridView) view.findViewById(R.id.corners_gridview);
		adapter = new LearningCornerAdapter(getActivity());
		cornersGridView.setAdapter(adapter);
	}
	
	private void loadData() {
		JSONPostRequest<LearningCornerResult> request = new JSONPostRequest<LearningCornerResult>();
		request.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<LearningCornerResult>() {

			@Override
			public void onLoadComplete(LearningCornerResult response) {
				if (response != null) {
					if ("true".equals(response.success)) {
						// The response's message field holds the corner list, and it replaces the
						// adapter's data.
						learningCorners = response.message;
						adapter.setList(learningCorners);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showShortMessage(getActivity(), "加载失败！");
					}
				} else {
					ToastUtil.showShortMessage(getActivity(), "加载失败！");
				}
				
				// Set after every response, success or not, so an empty or failed load shows the
				// placeholder view instead of a blank grid.
				cornersGridView.setEmptyView(view.findViewById(R.id.empty));
			}
		});
		
		// The completion callback above is registered before the load starts, so every response
		// reaches it.
		request.startLoad(getActivity(), null, "http://www.school-portal.example/teacher/findEducation",
				LearningCornerResult.class, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
