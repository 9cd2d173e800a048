/*
 * Expandable list that draws a header view over its top edge, showing the group of the first
 * visible row. The list is its own scroll listener, and each scroll calls refreshHeader.
 * refreshHeader asks the OnHeaderUpdateListener to rebind the header and shifts the header up
 * while the next group's row pushes into it. The header is never added as a child: onMeasure and
 * onLayout size and place it by hand, and dispatchDraw paints it after the rows.
 * dispatchTouchEvent consumes touches inside the header's area. Nothing happens until
 * setOnHeaderUpdateListener supplies the header.
 */
package com.lorletia.zeaken.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题固定在顶部的ExpandableListView：顶部画着当前第一个可见分组的标题，下一个分组上来时把它顶上去
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/**
		 * 固定在顶部的标题view，设置监听时取一次
		 */
		View getPinnedHeader();

		/**
		 * 顶部标题改为第firstVisibleGroupPos组
		 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private View mHeaderView;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private OnHeaderUpdateListener mHeaderUpdateListener;
	/**
	 * Defaults to true, so taps on the header act as group taps unless the two-argument
	 * setOnGroupClickListener turns this off.
	 */
	private boolean mIsHeaderGroupClickable = true;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// A list holds a single scroll listener, so a later external setOnScrollListener call
		// would replace this one and stop header updates.
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener.getPinnedHeader();
		// Binds the header once to the current first visible group, so it shows the right title
		// before any scroll event arrives.
		int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		listener.updatePinnedHeader(mHeaderView, firstVisibleGroupPos);
		// Relayout and redraw so that onMeasure and onLayout size and place the newly set header.
		requestLayout();
		postInvalidate();
	}

	/**
	 * isHeaderGroupClickable：点顶部标题是否当作点它所在的分组
	 */
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener, boolean isHeaderGroupClickable) {
		mIsHeaderGroupClickable = isHeaderGroupClickable;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event whose y falls within the header's current bounds is consumed here and never
		// reaches the rows beneath it.
		if (mHeaderView != null && mIsHeaderGroupClickable && ev.getY() >= mHeaderView.getTop()
				&& ev.getY() <= mHeaderView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// On release, the header's group is turned into its flat list position and clicked
				// as if its row had been tapped, which runs the list's normal group-click
				// handling.
				int groupPosition = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
				int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
				// getChildAt takes an index among the visible children, so the flat position is
				// made relative to the first visible one. When the group row has scrolled off the
				// top, that index is negative and getChildAt returns null.
				performItemClick(getChildAt(flatPosition - getFirstVisiblePosition()), flatPosition,
						getItemIdAtPosition(flatPosition));
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView == null) {
			return;
		}
		// Measured with the list's own specs because the header is not a child that the list would
		// measure itself.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView == null) {
			return;
		}
		int top = mHeaderView.getTop();
		// Keeps the header's current top, which refreshHeader may have set negative, so a relayout
		// keeps the push-up offset.
		mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null) {
			// Drawn after the rows so that it lies on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * 按第一个可见分组更新顶部标题，下一组的标题行挨到它时跟着往上推
	 */
	protected void refreshHeader() {
		if (mHeaderView == null) {
			return;
		}
		int firstVisiblePos = getFirstVisiblePosition();
		int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
		// The second visible row's group shows whether a new group begins right below the first
		// row.
		int nextGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos + 1));
		int offset = 0;
		if (nextGroupPos == firstVisibleGroupPos + 1) {
			View next = getChildAt(1);
			if (next != null && next.getTop() < mHeaderHeight) {
				// Example: with a 40px header and the next group's row top at 25px, the offset is
				// 15, so the header spans -15 to 25 and ends where that row begins.
				offset = mHeaderHeight - next.getTop();
			}
		}
		mHeaderView.layout(0, -offset, mHeaderWidth, mHeaderHeight - offset);
		// The listener is always non-null here, because only setOnHeaderUpdateListener assigns
		// mHeaderView.
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, firstVisibleGroupPos);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skips the refresh on an empty list, which has no first visible group to show.
		if (totalItemCount > 0) {
			refreshHeader();
		}
	}
}
