package com.obvalio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvalio.ad.Ad;
import com.obvalio.ad.Ad_MyWebView;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.goods.Cate_list;
import com.obvalio.shop.R;
import com.obvalio.tab.Tab_index;
import com.obvalio.tab.Tab_order;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends AppTest {

	private static Intent started(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).peekNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void launchShowsTheAdThatCountsDownToHome() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = open(launch);
		Intent toAd = started(splash);
		assertEquals(Ad.class.getName(), toAd.getComponent().getClassName());
		assertEquals(MyUrl.web_url + "/pic/ad.png", toAd.getStringExtra("ad_img"));
		assertEquals("", toAd.getStringExtra("ad_url"));
		assertTrue(splash.isFinishing());

		Ad ad = (Ad) next(splash);
		TextView miao = (TextView) ad.findViewById(R.id.tv_miao);
		String seen = "";
		for (int s = 0; s < 3; s++) {
			pass(1000);
			seen += miao.getText();
		}
		assertEquals("3秒2秒1秒", seen);
		ad.findViewById(R.id.iv_ad).performClick();
		assertNull(shadowOf(ad).getNextStartedActivity());
		pass(1000);
		assertEquals(Tab_index.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void adCloseSkipsTheCountAndAPictureWithAUrlOpensThePage() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Ad.class).putExtra("ad_img", "").putExtra("ad_url", "http://x/y");
		Ad ad = open(Ad.class, i);
		ad.findViewById(R.id.tv_btn_close).performClick();
		pass(1000);
		assertEquals(Tab_index.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

		ad = open(Ad.class, i);
		ad.findViewById(R.id.iv_ad).performClick();
		Activity web = next(ad);
		assertTrue(web instanceof Ad_MyWebView);
		assertEquals("http://x/y", shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_myweb)).getLastLoadedUrl());
		pass(5000);
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void splashWithoutAReplyOpensHome() throws Exception {
		server.stop();
		Activity splash = open(com.obvalio.apk_demo_15053441001.Splash.class);
		assertEquals(Tab_index.class.getName(), started(splash).getComponent().getClassName());
	}

	@Test
	public void aTappedTabOpensItsScreenCheckedAndColoured() throws Exception {
		Tab_index home = open(Tab_index.class);
		RadioButton idx = (RadioButton) home.findViewById(R.id.rb_btn_index);
		assertTrue(idx.isChecked());
		assertEquals(Color.parseColor("#FE2F67"), idx.getCurrentTextColor());
		home.findViewById(R.id.rb_btn_order).performClick();
		Activity order = next(home);
		assertTrue(order instanceof Tab_order);
		RadioButton rb = (RadioButton) order.findViewById(R.id.rb_btn_order);
		assertTrue(rb.isChecked());
		assertEquals(Color.parseColor("#FE2F67"), rb.getCurrentTextColor());
		assertEquals(Color.parseColor("#868585"), ((RadioButton) order.findViewById(R.id.rb_btn_index)).getCurrentTextColor());
	}

	@Test
	public void doubleBackExitsEveryScreenOnlyWhenAsked() throws Exception {
		Activity cate = open(Cate_list.class);
		Tab_index home = open(Tab_index.class);
		home.set_back_to_exit();
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertTrue(cate.isFinishing());

		Tab_index plain = open(Tab_index.class);
		plain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		plain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(plain.isFinishing());
	}
}
