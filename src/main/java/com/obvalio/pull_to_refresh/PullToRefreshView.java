/*
 * A vertical container that wraps its first child, a list or a ScrollView, with a header above and
 * a footer below, both hidden until used. A pull direction is chosen once a move passes the touch
 * slop while the content is at its top (pull down) or its bottom (pull up). Releasing past
 * mRefreshDistance calls the matching listener and sets mRefreshing. While that flag is set, new
 * pulls are refused until the owner calls onHeaderRefreshComplete or onFooterRefreshComplete,
 * which hide the header or footer again.
 */
package com.obvalio.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvalio.shop.R;

/**
 * 下拉刷新、上拉加载：包住一个列表(AdapterView)或ScrollView。列表在顶部时下拉、在底部时上拉，
 * 拉过一定距离后松开即调用对应的监听。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;

	private int mTouchSlop;
	private int mRefreshDistance;
	/**
	 * Y of the last down event. Every delta in a gesture is measured from here, not from where the
	 * pull began.
	 */
	private float mDownY;
	private int mPullState = PULL_NONE;
	/**
	 * True from the trigger until a complete method runs. startPull refuses new pulls while it is
	 * set.
	 */
	private boolean mRefreshing = false;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp in pixels. For example, 50 × density 3.0 = 150 px of finger travel are needed to
		// trigger.
		mRefreshDistance = (int) (50 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is inserted, so the content must be the first child in the
		// layout.
		mContentView = getChildAt(0);
		// 列表占满头尾之间的空间
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// Height 0 with weight 1 lets the content take whatever height the visible header or
		// footer leave.
		lp.height = 0;
		lp.weight = 1;

		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.pull_refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mFooterView = inflater.inflate(R.layout.pull_refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
		// The header goes in at index 0 and the footer is appended, which puts the content between
		// them.
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// mPullState is reset so each gesture chooses its own direction.
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动超过阈值且列表在顶部/底部时，拦截后续事件
			return startPull(ev.getY() - mDownY);
		}
		// A down event is never intercepted, so the content keeps receiving taps and ordinary
		// scrolls.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float deltaY = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down keeps the rest of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// When the content did not take the down event, no interception happened. The
			// direction is then picked here on the first move past the slop.
			if (mPullState == PULL_NONE) {
				startPull(deltaY);
			}
			if (mPullState == PULL_DOWN) {
				mHeaderView.setVisibility(VISIBLE);
				// With a 150 px threshold, for example, 120 px shows 下拉刷新 and 160 px shows 松开后刷新.
				mHeaderTextView.setText(deltaY >= mRefreshDistance ? "松开后刷新" : "下拉刷新");
			} else if (mPullState == PULL_UP) {
				mFooterView.setVisibility(VISIBLE);
				mFooterTextView.setText(-deltaY >= mRefreshDistance ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never triggers a refresh. It only hides the header or footer.
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				// Without a listener, a pull past the threshold only hides the header, and
				// mRefreshing stays false.
				if (release && deltaY >= mRefreshDistance && mOnHeaderRefreshListener != null) {
					mRefreshing = true;
					mHeaderTextView.setText("正在刷新...");
					mHeaderProgressBar.setVisibility(VISIBLE);
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					mHeaderView.setVisibility(GONE);
				}
			} else if (mPullState == PULL_UP) {
				if (release && -deltaY >= mRefreshDistance && mOnFooterRefreshListener != null) {
					mRefreshing = true;
					mFooterTextView.setText("加载中...");
					mFooterProgressBar.setVisibility(VISIBLE);
					mOnFooterRefreshListener.onFooterRefresh(this);
				} else {
					mFooterView.setVisibility(GONE);
				}
			}
			// Reset for both outcomes, so the next gesture starts undecided.
			mPullState = PULL_NONE;
			return true;
		}
		return true;
	}

	private boolean startPull(float deltaY) {
		// Moves within the touch slop, and any move while refreshing, do not start a pull.
		if (mRefreshing || Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		// A direction is set only if the content is at the matching edge. For example, pulling
		// down on a list scrolled to row 5 keeps PULL_NONE, so the list scrolls itself.
		if (deltaY > 0 && isContentAtTop()) {
			mPullState = PULL_DOWN;
		} else if (deltaY < 0 && isContentAtBottom()) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// An empty list counts as being at the top. Otherwise the first visible row must be
			// position 0 and not scrolled above the top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (mContentView instanceof ScrollView) {
			return mContentView.getScrollY() <= 0;
		}
		// Any other content type is treated as always being at both edges.
		return true;
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// The last visible row must be the last item and must end within the bottom padding.
			// For example, with 20 items, position 19 must be showing.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			// At the bottom when the scroll offset plus the visible height reaches the child's
			// height.
			return child == null || child.getHeight() <= mContentView.getScrollY() + mContentView.getHeight();
		}
		return true;
	}

	/** 刷新完成：显示最后刷新时间，收起头部 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// lastUpdated is shown exactly as given, so the caller formats the time text.
		mHeaderUpdateTextView.setText(lastUpdated);
		mHeaderUpdateTextView.setVisibility(VISIBLE);
		mHeaderProgressBar.setVisibility(GONE);
		mHeaderTextView.setText("下拉刷新");
		mHeaderView.setVisibility(GONE);
		mRefreshing = false;
	}

	/** 加载完成：收起底部 */
	public void onFooterRefreshComplete() {
		mFooterProgressBar.setVisibility(GONE);
		mFooterTextView.setText("上拉加载更多");
		mFooterView.setVisibility(GONE);
		mRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
