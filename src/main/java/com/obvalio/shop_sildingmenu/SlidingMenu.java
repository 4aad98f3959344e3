/*
 * A RelativeLayout holding a full-size center view plus side views of width mAlignScreenWidth,
 * pinned left and right. showLeftView toggles the menu. Opening shows the left view and slides the
 * center right by that width over 300 ms. Closing slides the center back and hides the left view
 * when the animation ends.
 */
package com.obvalio.shop_sildingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** 左右菜单：中间视图滑开后露出左边菜单 */
public class SlidingMenu extends RelativeLayout {

	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	private int mAlignScreenWidth;
	private boolean leftShowing = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 中间视图滑开的距离，也是左右菜单的宽度 */
	public void setAlignScreenWidth(int width) {
		// Must be set before setLeftView and setRightView, which read it for the side views'
		// widths. It is 0 until then.
		mAlignScreenWidth = width;
	}

	public void setLeftView(View view) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mAlignScreenWidth, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		// Side views start hidden, and only showLeftView makes one visible.
		view.setVisibility(INVISIBLE);
		addView(view, lp);
		mLeftView = view;
	}

	public void setRightView(View view) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mAlignScreenWidth, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		view.setVisibility(INVISIBLE);
		addView(view, lp);
		mRightView = view;
	}

	public void setCenterView(View view) {
		// When this view is added after the side views, it is drawn above them and covers them
		// until moved.
		addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCenterView = view;
	}

	/** 显示左边菜单；再次调用时滑回 */
	public void showLeftView() {
		// All three views are used here, so setLeftView, setRightView and setCenterView must have
		// run first.
		if (!leftShowing) {
			mLeftView.setVisibility(VISIBLE);
			mRightView.setVisibility(INVISIBLE);
			mCenterView.animate().translationX(mAlignScreenWidth).setDuration(300);
		} else {
			mCenterView.animate().translationX(0).setDuration(300).withEndAction(new Runnable() {
				public void run() {
					// Rechecked because the menu may have been reopened before the closing
					// animation ended.
					if (!leftShowing) {
						mLeftView.setVisibility(INVISIBLE);
					}
				}
			});
		}
		// Flipped immediately, not when the animation ends, so a second call mid-animation
		// reverses direction.
		leftShowing = !leftShowing;
	}
}
