/*
 * Demonstrates ways of showing popup messages through a shared DrawerToast. Each of eight buttons
 * shows a different kind: growing text, text with a 5000 duration, text with custom start and end
 * animation sets, an image, a live clock, and changed colours or background. A worker thread
 * formats the time every second and pushes it to registered SecondListeners. The fifth button
 * registers one for 30 seconds to refresh its TextView on the main thread through mHandler. The
 * listener list is touched only through three synchronized methods that lock the activity. A plain
 * system Toast is shown on create and cancelled after one second.
 */
package com.obvalio.toast;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.shop.R;
import com.obvalio.util.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyToast extends BaseActivity {

	/**
	 * Obtained with the application context, which outlives this activity.
	 */
	DrawerToast toast;

	Button showToast1_bt;
	Button showToast2_bt;
	Button showToast3_bt;
	Button showToast4_bt;
	Button showToast5_bt;
	Button showToast6_bt;
	Button showToast7_bt;
	Button showToast8_bt;

	Handler mHandler;

	/**
	 * "hh" is a 12-hour clock with no AM/PM marker, so 15:04:05 prints as 03:04:05. Only the clock
	 * thread uses this formatter.
	 */
	SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss");
	/**
	 * Written by the clock thread and read on the UI thread by the fifth button; it is null until
	 * the first tick.
	 */
	String str_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_toast);

		mHandler = new Handler();
		showToast1_bt = (Button) findViewById(R.id.showToast1_bt);
		showToast2_bt = (Button) findViewById(R.id.showToast2_bt);
		showToast3_bt = (Button) findViewById(R.id.showToast3_bt);
		showToast4_bt = (Button) findViewById(R.id.showToast4_bt);
		showToast5_bt = (Button) findViewById(R.id.showToast5_bt);
		showToast6_bt = (Button) findViewById(R.id.showToast6_bt);
		showToast7_bt = (Button) findViewById(R.id.showToast7_bt);
		showToast8_bt = (Button) findViewById(R.id.showToast8_bt);

		toast = DrawerToast.getInstance(getApplicationContext());

		// Shared by buttons 1–3, and each click appends "1", so successive texts read MyToast1,
		// MyToast11, MyToast111.
		final StringBuffer sb = new StringBuffer("MyToast");

		showToast8_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				T.show_anim_mytoast(MyToast.this, "asdfasdfasdfasdf");
			}
		});
		showToast1_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click already runs on the main thread, so post only defers the show until
				// this handler returns.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						toast.show(sb.append("1").toString());
					}
				});
			}
		});

		showToast2_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same show with a second argument; 5000 is boxed as a Long.
				toast.show(sb.append("1").toString(), 5000L);
			}
		});

		showToast3_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从0到720，都是角度
				RotateAnimation rAnim = new RotateAnimation(0, 720,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// setFillAfter keeps each animation's final state instead of snapping back when it
				// ends.
				rAnim.setDuration(500);
				rAnim.setFillAfter(true);

				// 从无到正常大小，是尺寸
				ScaleAnimation sAnim = new ScaleAnimation(0, 1, 0, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sAnim.setDuration(500);
				sAnim.setFillAfter(true);

				// 从透明到不透明
				AlphaAnimation aAnim1 = new AlphaAnimation(0f, 1f);
				aAnim1.setDuration(500);
				aAnim1.setFillAfter(true);

				// 动画的合集
				AnimationSet startAnim = new AnimationSet(false);
				// Passing false to AnimationSet lets each child keep its own interpolator rather
				// than share the set's.
				startAnim.addAnimation(rAnim);
				startAnim.addAnimation(aAnim1);
				startAnim.addAnimation(sAnim);

				// x不动，y从0移到本身高度的100%的位置
				TranslateAnimation animTrans = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1);
				animTrans.setDuration(500);
				animTrans.setFillAfter(true);

				// 从不透明到透明
				AlphaAnimation aAnim2 = new AlphaAnimation(1f, 0f);
				aAnim2.setDuration(500);
				aAnim2.setFillAfter(true);

				// 动画的合集
				AnimationSet endAnim = new AnimationSet(false);
				endAnim.addAnimation(animTrans);
				endAnim.addAnimation(aAnim2);

				// Null second argument; the appear and disappear sets are supplied separately.
				toast.show(sb.append("1").toString(), null, startAnim, endAnim);
			}
		});

		showToast4_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView iv = new ImageView(MyToast.this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				iv.setImageResource(R.drawable.ic_launcher);

				toast.show(iv);
			}
		});

		showToast5_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// str_time may still be null if clicked before the clock thread's first tick.
				final TextView tv = toast.getTextView(str_time);

				SecondListener sl = new SecondListener() {

					@Override
					public void onSecondChanged(final String str) {
						// onSecondChanged is called on the clock thread, so setText is posted to
						// the main thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								tv.setText(str);
							}
						});
					}
				};
				addSecondListener(sl);

				final SecondListener sl1 = sl;
				// Removal after 30000 ms matches the 30000L passed to show, so clock updates stop
				// about when that show's duration ends.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						removeSecondListener(sl1);
					}
				}, 30000);

				toast.show(tv, 30000L);
			}
		});

		showToast6_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing on this screen resets these defaults after they are set.
				toast.setDefaultBackgroundColor(Color.RED, 200);
				toast.setDefaultTextColor(Color.BLUE);

				toast.show("修改成功");
			}
		});

		showToast7_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toast.setDefaultBackgroundResource(R.drawable.ic_launcher);
				toast.setDefaultTextColor(Color.BLACK);

				toast.show("修改成功");
			}
		});

		// The list is created before the clock thread starts, so its first notify finds a list;
		// add and remove also create one if it is null.
		secondListeners = new ArrayList<SecondListener>();
		new Thread() {
			@Override
			public void run() {
				// isDestroyed is checked once per loop, so the thread can finish one more sleep
				// and tick after the activity is destroyed.
				while (!MyToast.this.isDestroyed()) {
					Date date = new Date();
					str_time = df.format(date);
					// Holds the activity lock while calling listeners, so add and remove cannot
					// change the list mid-loop. The listeners only post, so the lock is held
					// briefly.
					notifyAllSecondListeners(str_time);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {

					}
				}
			}
		}.start();

		// LENGTH_SHORT is cut to about one second by the delayed cancel below.
		final Toast t = Toast.makeText(this, "消息", Toast.LENGTH_SHORT);
		t.show();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				t.cancel();
			}
		}, 1000);
	}

	synchronized void addSecondListener(SecondListener sl) {
		if (secondListeners == null) {
			secondListeners = new ArrayList<SecondListener>();
		}

		secondListeners.add(sl);
	}

	synchronized void removeSecondListener(SecondListener sl) {
		// Null, empty or unregistered listeners are ignored; otherwise the first equal entry is
		// removed.
		if (secondListeners == null || secondListeners.size() == 0) {
			return;
		}

		if (!secondListeners.contains(sl)) {
			return;
		}

		secondListeners.remove(sl);
	}

	synchronized void notifyAllSecondListeners(String str) {
		if (secondListeners == null || secondListeners.size() == 0) {
			return;
		}

		for (SecondListener sl : secondListeners) {
			sl.onSecondChanged(str);
		}
	}

	/**
	 * After its creation in onCreate, this is only read or changed inside the three synchronized
	 * methods above.
	 */
	ArrayList<SecondListener> secondListeners;

	/**
	 * Called by the clock thread once per second with the formatted time.
	 */
	interface SecondListener {
		public void onSecondChanged(String str);
	}
}
