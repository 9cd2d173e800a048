package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's base view: the refreshable view between two loading
 * rows; dragging past its top (or bottom) edge and letting go shows the row at that end and fires
 * the OnRefreshListener, onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeaderLoading;
	private final TextView mFooterLoading;
	private final float mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private CharSequence mLastUpdatedLabel;
	// 手指到达顶端/底端时的位置，未到达时为 NaN
	private float mStartEdgeY = Float.NaN;
	private float mEndEdgeY = Float.NaN;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = 60 * getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLoading = createLoadingRow(context);
		mFooterLoading = createLoadingRow(context);
		addView(mHeaderLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** start: at the top edge, else at the bottom edge */
	protected abstract boolean isReadyForPull(boolean start);

	private TextView createLoadingRow(Context context) {
		TextView row = new TextView(context);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		row.setPadding(0, padding, 0, padding);
		row.setGravity(Gravity.CENTER);
		row.setVisibility(View.GONE);
		return row;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLoading.setVisibility(View.GONE);
		mFooterLoading.setVisibility(View.GONE);
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdatedLabel = label;
				showLoadingText();
			}
		};
	}

	private void showLoadingText() {
		String text = "正在载入...";
		if (mLastUpdatedLabel != null) {
			text += "\n最后更新：" + mLastUpdatedLabel;
		}
		mHeaderLoading.setText(text);
		mFooterLoading.setText(text);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartEdgeY = Float.NaN;
			mEndEdgeY = Float.NaN;
			trackEdges(y);
			break;
		case MotionEvent.ACTION_MOVE:
			trackEdges(y);
			break;
		case MotionEvent.ACTION_UP:
			trackEdges(y);
			if (!mRefreshing && mOnRefreshListener != null) {
				if (y - mStartEdgeY > mPullDistance && mMode != Mode.PULL_FROM_END) {
					refresh(mHeaderLoading);
				} else if (mEndEdgeY - y > mPullDistance && mMode != Mode.PULL_FROM_START) {
					refresh(mFooterLoading);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mStartEdgeY = Float.NaN;
			mEndEdgeY = Float.NaN;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void trackEdges(float y) {
		if (!isReadyForPull(true)) {
			mStartEdgeY = Float.NaN;
		} else if (Float.isNaN(mStartEdgeY)) {
			mStartEdgeY = y;
		}
		if (!isReadyForPull(false)) {
			mEndEdgeY = Float.NaN;
		} else if (Float.isNaN(mEndEdgeY)) {
			mEndEdgeY = y;
		}
	}

	private void refresh(TextView loadingRow) {
		mRefreshing = true;
		showLoadingText();
		loadingRow.setVisibility(View.VISIBLE);
		mOnRefreshListener.onRefresh(this);
	}
}
