/*
 * Shows a message or any view in a toast-type window pinned to the top. It slides in from above,
 * stays for a given time (2000 ms by default), then slides out before the window is removed. One
 * instance is kept per application context, and only one toast shows at a time: a new show removes
 * the current one. The delayed hide steps check cur_view, so an old timer never removes a newer
 * toast. The default text and background styles apply only to views built by getTextView.
 */
package com.obvalio.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 抽屉Toast：消息或View从窗口顶部落下，停留给定的时间（默认2秒）后带着动画离开。
 */
public class DrawerToast {

	private static DrawerToast instance;

	private Context context;
	private WindowManager wm;
	private Handler handler = new Handler(Looper.getMainLooper());
	private View cur_view;

	/**
	 * Black at alpha 200 out of 255.
	 */
	private int bg_color = Color.argb(200, 0, 0, 0);
	private int bg_res = 0;
	private int text_color = Color.WHITE;

	private DrawerToast(Context context) {
		this.context = context;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static DrawerToast getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Rebuilt when called with a different application context, so the stored context is
		// always an application context.
		if (instance == null || instance.context != app) {
			instance = new DrawerToast(app);
		}
		return instance;
	}

	public void show(String msg) {
		show(getTextView(msg), 2000L);
	}

	public void show(String msg, long time) {
		show(getTextView(msg), time);
	}

	public void show(String msg, Long time, Animation in, Animation out) {
		// A null time falls back to the 2000 ms default.
		show(getTextView(msg), time == null ? 2000L : time, in, out);
	}

	public void show(View v) {
		show(v, 2000L);
	}

	public void show(View v, long time) {
		// drop(-1, 0) moves the view down from one own-height above into place, and drop(0, -1)
		// moves it back up.
		show(v, time, drop(-1, 0), drop(0, -1));
	}

	public TextView getTextView(String msg) {
		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setTextColor(text_color);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(20, 30, 20, 30);
		// Once set, a background resource wins over the color until setDefaultBackgroundColor
		// resets it to 0.
		if (bg_res != 0) {
			tv.setBackgroundResource(bg_res);
		} else {
			tv.setBackgroundColor(bg_color);
		}
		return tv;
	}

	public void setDefaultBackgroundColor(int color, int alpha) {
		// Only the RGB of color is kept. For example, red with alpha 128 gives Color.argb(128,
		// 255, 0, 0).
		bg_color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		bg_res = 0;
	}

	public void setDefaultTextColor(int color) {
		text_color = color;
	}

	public void setDefaultBackgroundResource(int res) {
		bg_res = res;
	}

	private static Animation drop(float from, float to) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		a.setDuration(300);
		// Fill-after holds the end position, so after the out animation the view stays above the
		// top until the window is removed.
		a.setFillAfter(true);
		return a;
	}

	private void show(final View v, long time, Animation in, final Animation out) {
		// 一次只显示一个：先收起正在显示的
		remove(cur_view);
		// 窗口里放一个外框, 动画的View要有View做父亲
		final FrameLayout frame = new FrameLayout(context);
		// Wrapping the view in a new frame gives it a parent to animate within. v must not already
		// have a parent.
		frame.addView(v);
		cur_view = frame;

		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.TOP;
		p.type = WindowManager.LayoutParams.TYPE_TOAST;
		p.format = PixelFormat.TRANSLUCENT;
		// Neither focusable nor touchable, so input passes through to the app below.
		p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		wm.addView(frame, p);
		v.startAnimation(in);

		handler.postDelayed(new Runnable() {
			public void run() {
				// If a newer show has replaced cur_view, this timer does nothing.
				if (cur_view != frame) return;
				v.startAnimation(out);
				handler.postDelayed(new Runnable() {
					public void run() {
						// Runs after the out animation's 300 ms duration.
						remove(frame);
					}
				}, out.getDuration());
			}
		}, time);
	}

	private void remove(View v) {
		if (v != null && v.getParent() != null) {
			// Removed only while still attached, so calling remove again on the same view does
			// nothing.
			wm.removeView(v);
		}
		if (cur_view == v) cur_view = null;
	}
}
