package com.obvalio;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stub shop server in this JVM, MyUrl.web_url pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		MyUrl.web_url = "http://127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until cond holds (replies of the app's threads arrive), at most 10 s. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int t = 0; t < 200; t++) {
			ShadowLooper.idleMainLooper();
			if (cond.call()) return;
			Thread.sleep(50);
		}
		assertTrue("timed out", cond.call());
	}

	/** Waits until no worker thread of class c is left (all its requests answered), then hands on their replies. */
	protected static void settle(Class<?> c) throws Exception {
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.isAlive() && t.getClass().getName().startsWith(c.getName() + "$")) return false;
			return true;
		});
		ShadowLooper.idleMainLooper();
	}

	protected static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper's clock forward, as the phone's time passing. */
	protected static void pass(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected static <A extends Activity> A open(Class<A> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static <A extends Activity> A open(Class<A> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The activity that intent i names, built from i. */
	protected static Activity open(Intent i) throws Exception {
		return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** The activity that a screen started last, built from the very intent it started. */
	protected static Activity next(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Signs the seed user in on the server and keeps the token as User_login does. */
	protected String signIn() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("user", "13800000000");
		p.put("pwd", "123456");
		String token = new JSONObject(HttpUtil.doPost(MyUrl.web_url + "/index.php/User/Api/user_login", p)).getString("token");
		SharePreferenceUtil.putStringValue(RuntimeEnvironment.getApplication(), "token", token);
		return token;
	}

	protected static String texts(View v) {
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) s.append(texts(((ViewGroup) v).getChildAt(k)));
		return s.toString();
	}

	/** Taps the first view under root that shows text and answers a tap, as a finger would. */
	protected static void tap(View root, String text) {
		assertTrue("no view " + text, click(root, text));
	}

	protected static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.performClick()) return true;
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				if (click(((ViewGroup) v).getChildAt(k), text)) return true;
		return false;
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** A finger drag of dy pixels over v, released. */
	protected static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Scrolls the list to its end with one drag, then pulls past it with another; the refresh's delay passes. */
	protected static void pull(View v, float dy) {
		drag(v, 2 * dy);
		pass(100);
		drag(v, dy);
		pass(1000);
	}
}
