/*
 * Robolectric tests of the shop screens: the shop detail page with its call, map, activity,
 * comment and goods links; the goods grid with paging and a category filter; writing a comment;
 * and the two-tab comment list. The helpers build a launch Intent carrying the shop id, read a
 * TextView's text, open the detail page and wait until its name has loaded, and flatten the goods
 * grid into a comma-joined string that the waits compare against. Expected strings are the data
 * the test server returns. Stopping that server in a test checks what a screen keeps when a
 * request fails.
 */
package com.obvalio.goods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.AppTest;
import com.obvalio.map.Daohang;
import com.obvalio.shop.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.obvalio.tab.NearbyTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTest {

	/**
	 * Builds the launch Intent for any of the shop screens, with the id as a String under the
	 * shop_id extra. The tests pass it to Shop_info, Shop_info_goods and Pinglun_list, and the
	 * class argument picks the target.
	 */
	static Intent shop(Class<?> c, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("shop_id", id);
	}

	/**
	 * Casts without a check, so the id must name a TextView or subclass; an id that is not found
	 * gives null and getText then throws NullPointerException.
	 */
	static String text(View a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The page loads asynchronously, so it counts as ready once the shop name view is non-empty;
	 * callers then read the other fields straight away.
	 */
	static Shop_info shopPage(String id) throws Exception {
		Shop_info s = open(Shop_info.class, shop(Shop_info.class, id));
		waitFor(() -> text(s.getWindow().getDecorView(), R.id.tv_shop_name).length() > 0);
		return s;
	}

	/** The goods names of the grid, each followed by a comma. */
	static String goods(GridView g) {
		// Takes the first line of each cell's text as the goods name. Four cells give "a,b,c,d,"
		// with a trailing comma, which is why every expected string ends in one.
		String s = "";
		for (int k = 0; k < g.getAdapter().getCount(); k++) s += texts(g.getAdapter().getView(k, null, g)).split("\n")[0] + ",";
		return s;
	}

	@Test
	public void shopPageShowsTheShopAndLeadsOn() throws Exception {
		Shop_info s = shopPage("1");
		View root = s.getWindow().getDecorView();
		// Joining six fields with "|" makes one assertion show every mismatch at once.
		assertEquals("极客数码|浏览量：121|北京市东城区长安街 1 号|手机 耳机 配件|评论人:小明|服务很好。", text(root, R.id.tv_shop_name) + "|"
				+ text(root, R.id.tv_pv) + "|" + text(root, R.id.tv_shop_addr) + "|" + text(root, R.id.tv_zengzhifuwu) + "|"
				+ text(root, R.id.tv_pinglunren) + "|" + text(root, R.id.tv_pinglun_content));
		// Shop 1 has a comment, so the comment block shows and the write-comment button is hidden;
		// shop 2 in writeACommentWhenSignedIn shows the reverse.
		assertEquals(View.VISIBLE, s.findViewById(R.id.pinglun_bg).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.pinglun_btn_bg).getVisibility());

		// The phone icon only asks first; the ACTION_CALL intent is started by the dialog's
		// positive button once the main looper has run the click.
		s.findViewById(R.id.iv_tel).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要拨打电话？ 电话号码：010-60000001", shadowOf(d).getTitle() + " " + shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:010-60000001", call.getAction() + " " + call.getData());

		tap(root, "导航到这里");
		// The map screen is expected to hand off a geo: VIEW intent with the shop's coordinates
		// and finish itself at once.
		Daohang nav = (Daohang) next(s);
		Intent geo = shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " geo:39.9050,116.4000", geo.getAction() + " " + geo.getData());
		assertTrue(nav.isFinishing());

		tap(root, "店铺活动");
		assertEquals(MyUrl.web_url + "/index.php/Shop/Web/huodong/shop_id/1", ((Huodong_web) next(s)).getIntent().getStringExtra("ad_url"));
		tap(root, "查看全部评论");
		assertEquals("1", ((Pinglun_list) next(s)).getIntent().getStringExtra("shop_id"));
		tap(root, "进入店铺");
		assertEquals("1", ((Shop_info_goods) next(s)).getIntent().getStringExtra("shop_id"));
	}

	@Test
	public void anUnknownShopShowsTheServersMessage() throws Exception {
		open(Shop_info.class, shop(Shop_info.class, "99"));
		waitToast("店铺不存在");
	}

	@Test
	public void shopGoodsPageAndFilterByCategory() throws Exception {
		Shop_info_goods g = open(Shop_info_goods.class, shop(Shop_info_goods.class, "1"));
		GridView grid = (GridView) g.findViewById(R.id.gv_goods_list);
		View pull = g.findViewById(R.id.main_pull_refresh_view);
		// The first page holds four goods; the negative pull must append a fifth name.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("极客数码", text(g.getWindow().getDecorView(), R.id.tv_shop_name));
		pull(pull, -200);
		waitFor(() -> goods(grid).equals("红米手机 Note,华为手机 畅享,OPPO 手机 A5,荣耀手机 畅玩,蓝牙耳机,"));
		// Fires a header and a footer refresh together, so their replies can arrive in either
		// order. The duplicate check after settling proves that the page-1 reply replaces the list
		// rather than appending to it.
		g.onHeaderRefresh(null);
		g.onFooterRefresh(null);
		pass(1000);
		settle(Shop_info_goods.class);
		List<String> shown = Arrays.asList(goods(grid).split(","));
		assertEquals("page 1 replaces, whenever it comes in", new HashSet<String>(shown).size(), shown.size());

		// The popup lists three categories. Position 2 is the earphone one; choosing it must
		// reload the grid with only that category and close the popup.
		tap(g.getWindow().getDecorView(), "商品分类");
		ListView cates = (ListView) popup().getContentView().findViewById(R.id.lv_list);
		assertEquals(3, cates.getAdapter().getCount());
		assertEquals("耳机", texts(cates.getAdapter().getView(2, null, cates)).trim());
		cates.performItemClick(null, 2, 2);
		waitFor(() -> goods(grid).equals("蓝牙耳机,"));
		assertFalse(popup().isShowing());
		// A positive pull reloads page 1 within the chosen category, so the filter survives the
		// refresh.
		pull(pull, 200);
		waitFor(() -> goods(grid).equals("蓝牙耳机,"));
		// A grid tap passes the tapped cell's goods id, here 7, to the goods screen.
		grid.performItemClick(null, 0, 0);
		assertEquals("7", ((Goods_info) next(g)).getIntent().getStringExtra("goods_id"));

		// With the server down, the failed reload must leave the last filtered list in place
		// rather than clearing it.
		server.stop();
		pull(pull, -200);
		settle(Shop_info_goods.class);
		assertEquals("蓝牙耳机,", goods(grid));
	}

	@Test
	public void writeACommentWhenSignedIn() throws Exception {
		Shop_info s = shopPage("2");
		assertEquals(View.GONE, s.findViewById(R.id.pinglun_bg).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.pinglun_btn_bg).getVisibility());
		tap(s.getWindow().getDecorView(), "写评论");
		Pinglun p = (Pinglun) next(s);
		// Empty content is refused before sign-in is checked, and a refused post keeps the comment
		// screen open.
		tap(p.getWindow().getDecorView(), "发表");
		waitToast("评论内容不能为空");
		((EditText) p.findViewById(R.id.et_pinglun_content)).setText("很好的店");
		tap(p.getWindow().getDecorView(), "发表");
		waitToast("请先登录");
		assertFalse(p.isFinishing());
		signIn();
		tap(p.getWindow().getDecorView(), "发表");
		waitToast("评论成功");
		assertTrue(p.isFinishing());
		// Reopening shop 2 must show the new comment as its latest one.
		View root = shopPage("2").getWindow().getDecorView();
		assertEquals("评论人:小明 很好的店", text(root, R.id.tv_pinglunren) + " " + text(root, R.id.tv_pinglun_content));
	}

	@Test
	public void commentPagesAllAndMineWithTabsAndBar() throws Exception {
		signIn();
		Pinglun_list p = open(Pinglun_list.class, shop(Pinglun_list.class, "1"));
		ViewPager vp = (ViewPager) p.findViewById(R.id.viewpager);
		waitFor(() -> vp.getAdapter() != null);
		// Idling lets the pager create both fragments, so their views exist before they are read.
		ShadowLooper.idleMainLooper();
		Pinglun_list.MyFragmentPagerAdapter a = (Pinglun_list.MyFragmentPagerAdapter) vp.getAdapter();
		ListView all = (ListView) a.getItem(0).getView().findViewById(R.id.lv_list), mine = (ListView) a.getItem(1).getView().findViewById(R.id.lv_list);
		assertEquals("小明\n2026-01-07 12:30\n服务很好。\n", texts(all.getAdapter().getView(0, null, all)));
		assertEquals(4f, ((RatingBar) all.getAdapter().getView(0, null, all).findViewById(R.id.rb_sm_pingfen)).getRating(), 0);
		assertEquals("张三\n2026-01-05 10:00\n东西不错, 发货快。\n", texts(all.getAdapter().getView(1, null, all)));
		// "All" holds both comments of shop 1, while "mine" holds only the signed-in user's one.
		assertEquals(2, all.getAdapter().getCount());
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals("小明", texts(mine.getAdapter().getView(0, null, mine)).split("\n")[0]);

		TextView bar = (TextView) p.findViewById(R.id.cursor);
		long t = SystemClock.uptimeMillis();
		int w = vp.getWidth();
		// A down event near the right edge is followed by moves to just left of the middle, 10 ms
		// apart. This drags the pager half a width towards the second tab.
		int[] x = {w - 10, w - 40, w - 80, w / 2 - 10};
		for (int k = 0; k < 4; k++)
			vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x[k], 100, 0));
		assertTrue(vp.getScrollX() > 0);
		// The tab cursor's left margin follows the scroll in integer proportion. With w = 480, a
		// scroll of 240 and a bar 240 wide, the margin is 240 * 240 / 480 = 120.
		assertEquals(vp.getScrollX() * bar.getWidth() / w, ((LinearLayout.LayoutParams) bar.getLayoutParams()).leftMargin);
		// Releasing past halfway settles on page 1; after that, tapping the tab labels switches
		// pages directly.
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x[3], 100, 0));
		assertEquals(1, vp.getCurrentItem());
		p.findViewById(R.id.tv_guid1).performClick();
		assertEquals(0, vp.getCurrentItem());
		p.findViewById(R.id.tv_guid2).performClick();
		assertEquals(1, vp.getCurrentItem());
	}
}
