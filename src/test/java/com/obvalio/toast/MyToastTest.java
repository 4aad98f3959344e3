/*
 * Robolectric tests of the MyToast demo screen, which clicks each of its eight toast buttons in
 * turn. Apart from the plain toast shown at start, the toasts are found as FrameLayout roots
 * registered with WindowManagerGlobal. drops() collects the first child of each such root.
 * tapAndDrop clicks a button, runs the main looper and expects exactly one such view. The checks
 * cover text, duration, animation, colours, a ticking clock, and that the clock stops after the
 * activity is destroyed.
 */
package com.obvalio.toast;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalio.shop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyToastTest {

	/** The views DrawerToast has put in windows of their own (in a frame). */
	private static List<View> drops() {
		List<View> l = new ArrayList<View>();
		for (String n : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View v = WindowManagerGlobal.getInstance().getRootView(n);
			// The exact-class test skips the activity's own decor view, which is a FrameLayout
			// subclass.
			if (v.getClass() == FrameLayout.class) l.add(((FrameLayout) v).getChildAt(0));
		}
		return l;
	}

	private static View tapAndDrop(MyToast a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// Exactly one view means the previous toast is gone before the next one is added.
		assertEquals(1, drops().size());
		return drops().get(0);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void eachOfTheEightButtonsShowsItsToast() throws Exception {
		ActivityController<MyToast> c = Robolectric.buildActivity(MyToast.class).setup();
		MyToast a = c.get();
		assertEquals("消息", ShadowToast.getTextOfLatestToast());

		assertEquals("MyToast1", text(tapAndDrop(a, R.id.showToast1_bt)));
		View five = tapAndDrop(a, R.id.showToast2_bt);
		assertEquals("MyToast11", text(five));
		// The second toast is still shown after 3 s and gone after 6 s, so its duration lies
		// between the two.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(five, drops().get(0));
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(0, drops().size());

		// Read without idling: the view is already in place right after the click, and it carries
		// an AnimationSet.
		a.findViewById(R.id.showToast3_bt).performClick();
		View custom = drops().get(0);
		assertEquals("MyToast111", text(custom));
		assertTrue(custom.getAnimation() instanceof AnimationSet);
		assertTrue(tapAndDrop(a, R.id.showToast4_bt) instanceof ImageView);

		View clock = tapAndDrop(a, R.id.showToast5_bt);
		// The clock needs real time to pass. Up to 100 rounds of 50 ms, about 5 s, wait for an
		// hh:mm:ss value.
		for (int t = 0; t < 100 && !text(clock).matches("\\d\\d:\\d\\d:\\d\\d"); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(text(clock), text(clock).matches("\\d\\d:\\d\\d:\\d\\d"));

		TextView red = (TextView) tapAndDrop(a, R.id.showToast6_bt);
		assertEquals("修改成功", text(red));
		assertEquals(Color.BLUE, red.getCurrentTextColor());
		// The background is red at alpha 200 of 255.
		assertEquals(Color.argb(200, 255, 0, 0), ((ColorDrawable) red.getBackground()).getColor());
		TextView pic = (TextView) tapAndDrop(a, R.id.showToast7_bt);
		assertEquals(Color.BLACK, pic.getCurrentTextColor());
		assertTrue(!(pic.getBackground() instanceof ColorDrawable));
		assertEquals("asdfasdfasdfasdf", text(tapAndDrop(a, R.id.showToast8_bt)));
		// After destroy, two readings of the clock taken 1.5 s apart must match.
		c.pause().stop().destroy();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		String stopped = text(clock);
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals("the clock stops with the screen", stopped, text(clock));
	}
}
