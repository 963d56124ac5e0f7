/*
 * Turns a ListView into a pull-to-refresh list. Touch moves at the top of the list grow a header
 * row, and the release decides between refreshing and collapsing. onTouchEvent tracks the finger
 * with mLastY, and mSetHeaderHeight resizes the header and picks its label. mPullRefreshing holds
 * the header at REFRESH_HEIGHT until the owner calls stopRefresh after its reload. Every event is
 * still passed to ListView, so normal scrolling keeps working.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The list view of the push screens. Its first row is a pull-down header, so item positions start
 * at 1; pulling the header down and letting go calls onRefresh while refresh is enabled.
 */
public class HK_PushMessageView extends ListView {

	public interface PushMessageListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 松手时头部高度超过此值即刷新
	private static final int REFRESH_HEIGHT = 60;

	private final TextView mHeaderView;
	private PushMessageListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * -1 means no gesture is in progress. The first MOVE after it takes its own Y as the start, so
	 * a move without a prior DOWN adds nothing.
	 */
	private float mLastY = -1;

	public HK_PushMessageView(Context context) {
		this(context, null);
	}

	public HK_PushMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉刷新");
		// ListView gives a row of height 0 its natural height, so the header's text sits in a
		// wrapper and its own height shows how far the list is pulled
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	// 本列表没有上拉加载的底部，无可开关
	public void setPullLoadEnable(boolean enable) {
	}

	public void setPushMessageListViewListener(PushMessageListViewListener l) {
		mListener = l;
	}

	/**
	 * Clearing the flag before resizing sets the label back to the pull text and lets the next
	 * pull start.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mSetHeaderHeight(0);
	}

	private void mSetHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Heights below zero, from an upward push on a short header, are clamped so the header
		// just hides.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		mHeaderView.setText(mPullRefreshing ? "正在刷新..." : height > REFRESH_HEIGHT ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 仅在列表顶端下拉时拉出头部
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getLayoutParams().height > 0 || deltaY > 0)) {
				// Finger travel is divided by 1.8, so passing REFRESH_HEIGHT takes roughly 110 px
				// of pull. Moves of 90 px and then 150 px give 50 and 83, 133 in all. A negative
				// delta shrinks a header that is already showing.
				mSetHeaderHeight(mHeaderView.getLayoutParams().height + (int) (deltaY / 1.8f));
				// Keeps the list at its top while the header grows, so the pull doesn't also
				// scroll the rows.
				setSelection(0);
			}
			break;
		// UP, CANCEL and any other action end the gesture here.
		default:
			mLastY = -1;
			// Past the threshold the header snaps to REFRESH_HEIGHT and stays there with the
			// refreshing text until stopRefresh. A shorter pull collapses it.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getLayoutParams().height > REFRESH_HEIGHT) {
				mPullRefreshing = true;
				mSetHeaderHeight(REFRESH_HEIGHT);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				mSetHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
