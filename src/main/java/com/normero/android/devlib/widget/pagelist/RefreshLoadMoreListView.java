/*
 * A ListView that refreshes when its header is pulled down and loads more when its footer is
 * scrolled into view. onTouchEvent sets the header's height from the drag and calls onRefresh when
 * the user releases past refreshHeight. onScroll calls onMore, posted to the view's queue, when
 * the last item is visible. The refreshing and loadingMore flags stop either callback from
 * repeating until the caller reports back or the item count changes.
 */
package com.normero.android.devlib.widget.pagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滚到底部加载更多的列表。
 * 有一个刷新用的表头（点击位置要减 1）和一个“加载更多”的表尾；表尾出现且 hasMore 时回调 onMore()，
 * 所以空列表显示出来就会加载第一页。
 */
public class RefreshLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onMore();
	}

	private final TextView header;
	private final TextView footer;
	private final int refreshHeight;
	private OnRefreshListener listener;
	private boolean hasMore = true;
	private boolean loadingMore;
	private boolean refreshing;
	private int countAtMore;
	private float downY = -1;

	public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels; a pull must make the header at least this tall to start a refresh, e.g.
		// 120px at density 2.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Height starts at 0 so the header is hidden until pulled; setHeaderHeight later changes
		// this same LayoutParams object.
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 20, 0, 20);
		footer.setText("正在加载...");
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		footer.setText(hasMore ? "正在加载..." : "没有更多了");
		if (!hasMore) {
			loadingMore = false;
		}
	}

	public void finishLoadingMore() {
		loadingMore = false;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			loadingMore = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A changed item count means the requested page has arrived, so another load may start
		// even without finishLoadingMore.
		if (loadingMore && totalItemCount != countAtMore) {
			loadingMore = false; // 新数据到了
		}
		if (listener != null && hasMore && !loadingMore && !refreshing && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			countAtMore = totalItemCount;
			// Posted so the listener runs after this scroll callback returns, not inside it.
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMore();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only begin while the header row is the first visible one; -1 marks a
			// gesture that must not resize the header.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && ev.getY() > downY) {
				// The header grows at half the finger distance: a 240px drag gives 120px.
				int height = (int) (ev.getY() - downY) / 2;
				setHeaderHeight(height);
				header.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reads back the height set during the drag to decide whether the pull went far
			// enough.
			if (!refreshing && header.getLayoutParams().height >= refreshHeight && listener != null) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				header.setText("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}
}
