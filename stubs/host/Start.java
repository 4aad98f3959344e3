/*
 * The start: the host's part, not a test. Robolectric stands in for the phone: this starts the stub
 * shop server (stubs/server) on a free local port, points MyUrl.web_url at it, launches the app from
 * its manifest's launcher, follows the screens it opens until the home screen has its data, and
 * prints what each screen shows. Run: mvn -B -ntp -Pstart test
 */
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.MyUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start(0);
		MyUrl.web_url = "http://127.0.0.1:" + server.port();
		System.out.println("stub shop server: " + MyUrl.web_url);
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int n = 0; i != null && n < 5; n++) {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			Intent next = null;
			// wait for the screen's replies (and the ad's count) in real time and in the looper's time
			for (int t = 0; t < 100 && next == null; t++) {
				Thread.sleep(100);
				shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(a).getNextStartedActivity();
			}
			System.out.println("== " + c.getSimpleName());
			print(a.getWindow().getDecorView());
			i = next;
		}
		server.stop();
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) print(((ViewGroup) v).getChildAt(k));
	}
}
