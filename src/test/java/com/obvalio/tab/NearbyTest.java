/*
 * Robolectric tests of the nearby-shops tab: its location-driven loading, the sort and category
 * popups, paging by pull, and how it recovers when the device moves or no position exists. fix()
 * sets the GPS last known location, popup() fetches the latest popup window, and shown() reduces
 * the list to a string of shop ids plus the first row's distance. nearby() and located() open the
 * tab and wait through both of its loads. Other test classes reuse fix, popup and nearby.
 */
package com.obvalio.tab;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvalio.AppTest;
import com.obvalio.goods.Shop_info;
import com.obvalio.myshop.Add_shop_fujin;
import com.obvalio.shop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends AppTest {
	/**
	 * A name's index is its shop id. The empty first entry keeps ids 1 to 5 in place, and a name
	 * not in the array maps to -1.
	 */
	static final String[] NAMES = {"", "极客数码", "潮流服饰", "老王小吃", "鲜果园", "数码维修中心"};

	/** The device's last known position, as the phone's GPS would leave it. */
	public static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The shop ids shown, then "|" and the distance of the first row. */
	static String shown(ListView lv) {
		StringBuilder s = new StringBuilder();
		String d = "";
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			View v = lv.getAdapter().getView(k, null, lv);
			// Each row adds its id, so rows for shops 4, 1, 5, 3 read as "4153".
			s.append(java.util.Arrays.asList(NAMES).indexOf(((TextView) v.findViewById(R.id.tv_shop_name)).getText().toString()));
			if (k == 0) d = ((TextView) v.findViewById(R.id.tv_juli)).getText().toString();
		}
		return s + "|" + d;
	}

	/** The load of onResume (with the position held) comes in, then the fix a second later and its load. */
	private static void located(Tab_faxian t, String s) throws Exception {
		// Settle, wait a second, then settle again. The first settle catches the onResume load and
		// the second the load that follows the delayed fix.
		settle(Tab_faxian.class);
		pass(1000);
		settle(Tab_faxian.class);
		assertEquals(s, shown((ListView) t.findViewById(R.id.ls_list)));
	}

	public static Tab_faxian nearby() throws Exception {
		fix(39.9, 116.4);
		Tab_faxian t = open(Tab_faxian.class);
		// At 39.9,116.4 the default order is shops 1 to 4, with shop 1 at 556 m.
		located(t, "1234|556m");
		return t;
	}

	private static void waitShown(Tab_faxian t, String s) throws Exception {
		ListView lv = (ListView) t.findViewById(R.id.ls_list);
		// When waitFor gives up with an AssertionError, the assertEquals below replaces it with a
		// message showing the expected and actual strings.
		try {
			waitFor(() -> shown(lv).equals(s));
		} catch (AssertionError e) {
			assertEquals(s, shown(lv));
		}
	}

	@Test
	public void nearbyListFiltersSortsPagesAndOpensShops() throws Exception {
		Tab_faxian t = nearby();
		View pull = t.findViewById(R.id.main_pull_refresh_view);
		t.findViewById(R.id.tv_paixu_btn).performClick();
		tap(popup().getContentView(), "距离排序");
		// Distance order puts shop 4 first at 140 m; the button label becomes the chosen order,
		// and the popup closes.
		waitShown(t, "4153|140m");
		assertEquals("距离排序", ((TextView) t.findViewById(R.id.tv_paixu_btn)).getText().toString());
		assertFalse(popup().isShowing());
		// A negative pull appends page 2, here shop 2; a positive pull reloads page 1 alone.
		pull(pull, -200);
		waitShown(t, "41532|140m");
		pull(pull, 200);
		waitShown(t, "4153|140m");

		((ListView) t.findViewById(R.id.ls_list)).performItemClick(null, 2, 2);
		assertEquals("5", ((Shop_info) next(t)).getIntent().getStringExtra("shop_id"));
		tap(t.getWindow().getDecorView(), "采集");
		assertTrue(next(t) instanceof Add_shop_fujin);

		t.findViewById(R.id.tv_fenlei_btn).performClick();
		ListView left = (ListView) popup().getContentView().findViewById(R.id.lv_left);
		ListView right = (ListView) popup().getContentView().findViewById(R.id.lv_right);
		assertEquals("购物", ((TextView) left.getAdapter().getView(0, null, left)).getText().toString());
		left.performItemClick(null, 1, 1);
		assertEquals("生鲜水果", ((TextView) right.getAdapter().getView(1, null, right)).getText().toString());
		left.performItemClick(null, 0, 0);
		assertEquals(2, right.getAdapter().getCount());
		right.performItemClick(null, 0, 0);
		// The first sub-category of the first group leaves shops 1 and 5.
		waitShown(t, "15|556m");
		assertEquals("数码电器", ((TextView) t.findViewById(R.id.tv_fenlei_btn)).getText().toString());
		assertFalse(popup().isShowing());
	}

	@Test
	public void eachSortOrderAndACategoryStartAgainAtPageOne() throws Exception {
		Tab_faxian t = nearby();
		View pull = t.findViewById(R.id.main_pull_refresh_view);
		ListView lv = (ListView) t.findViewById(R.id.ls_list);
		pull(pull, -200);
		waitFor(() -> shown(lv).startsWith("12345|"));
		// Each row holds a label, its page-1 ids and the one id that page 2 adds. Picking an order
		// must restart at page 1 even though the previous order had been paged.
		String[][] sorts = {{"点击量排序", "2143", "5"}, {"评价排序", "3124", "5"}, {"距离排序", "4153", "2"}, {"默认排序", "1234", "5"}};
		for (String[] s : sorts) {
			t.findViewById(R.id.tv_paixu_btn).performClick();
			tap(popup().getContentView(), s[0]);
			waitFor(() -> shown(lv).startsWith(s[1] + "|"));
			pull(pull, -200);
			waitFor(() -> shown(lv).startsWith(s[1] + s[2] + "|"));
		}
		t.findViewById(R.id.tv_fenlei_btn).performClick();
		((ListView) popup().getContentView().findViewById(R.id.lv_left)).performItemClick(null, 0, 0);
		((ListView) popup().getContentView().findViewById(R.id.lv_right)).performItemClick(null, 0, 0);
		waitShown(t, "15|556m");
	}

	@Test
	public void comingBackAfterTheDeviceMovedShowsTheNewDistancesFromPageOne() throws Exception {
		fix(39.9, 116.4);
		ActivityController<Tab_faxian> c = Robolectric.buildActivity(Tab_faxian.class).setup();
		located(c.get(), "1234|556m");
		pull(c.get().findViewById(R.id.main_pull_refresh_view), -200);
		waitShown(c.get(), "12345|556m");
		// Shop 1 is 0.005° north of the first fix (556 m). After moving to 39.92 it is 0.015°
		// away, about 1.7 km, and the paged list must restart at "1234".
		c.pause().stop();
		fix(39.92, 116.4);
		c.restart().start().resume();
		located(c.get(), "1234|1.7km");
	}

	@Test
	public void aLocationErrorIsShownAndTheListKeepsNoDistances() throws Exception {
		// No fix is set here, so the tab shows the location error toast and loads page 1 with an
		// empty distance after "|".
		Tab_faxian t = open(Tab_faxian.class);
		pass(1000);
		waitToast("12: 定位失败，没有可用的位置信息");
		waitShown(t, "1234|");
	}
}
