/*
 * Given a StickyListHeadersAdapter, the list wraps it so each row view also holds its section
 * header when the row starts a section. It also draws the current section's header pinned at the
 * top. dispatchDraw finds the section of the first visible row, measures that header to the list
 * width and shifts it up as the next section's first row arrives. mHeaderId records which section
 * mHeader shows, and data changes clear it. Any other adapter is used as given, without headers.
 */
package com.normero.android.devlib.widget.headerlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带分组头的列表：适配器为 StickyListHeadersAdapter 时，每组第一行上方显示分组头，
 * 列表顶部悬停当前分组的分组头，下一组到达时把它推上去。
 * 分组头与行放在同一个列表项里，所以 position 就是数据的下标。
 */
public class StickyListHeadersListView extends ListView {

	public interface OnStickyHeaderOffsetChangedListener {
		/** offset: 悬停的分组头被下一组推上去的像素 */
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	private StickyListHeadersAdapter mAdapter;
	private OnStickyHeaderOffsetChangedListener mOffsetListener;
	private boolean mDrawingListUnderStickyHeader = true;
	private boolean mAreHeadersSticky = true;
	private View mHeader;
	/**
	 * Boxed so that null can mean no header has been built yet.
	 */
	private Long mHeaderId;
	/**
	 * The last offset reported, so the listener fires only when it changes.
	 */
	private int mHeaderOffset;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mHeaderId = null;
		}

		@Override
		public void onInvalidated() {
			mHeaderId = null;
		}
	};

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed, so its changes no longer reset this list's
		// header.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mHeaderId = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mAdapter = (StickyListHeadersAdapter) adapter;
			mAdapter.registerDataSetObserver(mObserver);
			// The wrapper forwards observer registration to the same adapter, so a
			// notifyDataSetChanged there reaches both the ListView and mObserver.
			super.setAdapter(new WrapperAdapter(mAdapter));
		} else {
			mAdapter = null;
			super.setAdapter(adapter);
		}
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		mOffsetListener = listener;
	}

	/** false 时列表不画在悬停的分组头下面 */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		invalidate();
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		invalidate();
	}

	private boolean isSectionStart(int position) {
		// Sections are runs of equal header ids: ids 1, 1, 2 make rows 0 and 2 section starts.
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mAdapter == null || !mAreHeadersSticky || getChildCount() == 0 || mAdapter.getCount() == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		// Clamped to the last row, so getHeaderId is never asked for a position past the end.
		int first = Math.min(getFirstVisiblePosition(), mAdapter.getCount() - 1);
		long id = mAdapter.getHeaderId(first);
		if (mHeaderId == null || mHeaderId != id) {
			mHeader = mAdapter.getHeaderView(first, mHeader, this);
			mHeaderId = id;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Exact list width and unbounded height, so the header takes its natural height.
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeader.getMeasuredHeight();
		mHeader.layout(0, 0, width, height);

		// 下一组的第一行顶到分组头时把分组头推上去
		int offset = 0;
		// Child i shows row first+i; the first later visible row that starts a section decides how
		// far the header is pushed.
		for (int i = 1; i < getChildCount() && first + i < mAdapter.getCount(); i++) {
			if (isSectionStart(first + i)) {
				// Example: top padding 0, a header 40 tall and the next section's row at top 25
				// give offset 15, so the header ends at 25; a row at 60 gives 0.
				offset = Math.max(0, getPaddingTop() + height - getChildAt(i).getTop());
				break;
			}
		}
		if (offset != mHeaderOffset) {
			mHeaderOffset = offset;
			if (mOffsetListener != null) {
				mOffsetListener.onStickyHeaderOffsetChanged(this, mHeader, offset);
			}
		}

		int headerBottom = getPaddingTop() + height - offset;
		canvas.save();
		if (!mDrawingListUnderStickyHeader) {
			// Rows are clipped to the area below the header, so none show behind it.
			canvas.clipRect(0, headerBottom, getWidth(), getHeight());
		}
		super.dispatchDraw(canvas);
		canvas.restore();

		canvas.save();
		// The header is clipped to the band above headerBottom and shifted up by the offset.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, headerBottom);
		canvas.translate(getPaddingLeft(), getPaddingTop() - offset);
		// Drawing through a layer at the header's alpha lets a faded header blend as one piece.
		canvas.saveLayerAlpha(0, 0, width, height, (int) (mHeader.getAlpha() * 255), Canvas.ALL_SAVE_FLAG);
		mHeader.draw(canvas);
		// The first restore ends the alpha layer, and the second undoes the clip and translate.
		canvas.restore();
		canvas.restore();
	}

	/** 一个列表项：分组头（仅每组第一行）加行 */
	private static class WrapperView extends LinearLayout {
		/**
		 * Kept across updates so getView can pass them back as convertView; header stays set even
		 * while the row shows none.
		 */
		View item;
		View header;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View newItem, View newHeader) {
			// Clearing first lets one wrapper switch between showing and hiding its header as it
			// is recycled.
			removeAllViews();
			if (newHeader != null) {
				header = newHeader;
				addView(newHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			item = newItem;
			addView(newItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private class WrapperAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter mDelegate;

		WrapperAdapter(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled WrapperView is reused, and the delegate gets its previous item and header
			// views back as convertView, with the wrapper as parent.
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			View item = mDelegate.getView(position, wrapper.item, wrapper);
			// Worked out again for each row, so a wrapper recycled from a section start drops its
			// header here.
			View header = isSectionStart(position) ? mDelegate.getHeaderView(position, wrapper.header, wrapper) : null;
			wrapper.update(item, header);
			return wrapper;
		}
	}
}
