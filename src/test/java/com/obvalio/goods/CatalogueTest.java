package com.obvalio.goods;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obvalio.AppTest;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.shop.R;
import com.obvalio.tab.Tab_index;
import com.obvalio.util.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.obvalio.city_select.City_select_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogueTest extends AppTest {

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static Intent clickRow(Activity a, int listId, int pos) {
		AdapterView<?> l = (AdapterView<?>) a.findViewById(listId);
		l.performItemClick(null, pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	static int rows(Activity a, int listId) {
		return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
	}

	/** The threads of Tab_index running now (its loads and its carousel's auto-scroll). */
	private static Set<Thread> homeThreads() {
		Set<Thread> s = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().startsWith(Tab_index.class.getName() + "$")) s.add(t);
		return s;
	}

	@Test
	public void homeShowsCarouselAdOffersCategoriesAndLeftMenu() throws Exception {
		Set<Thread> before = homeThreads();
		ActivityController<Tab_index> c = Robolectric.buildActivity(Tab_index.class).setup();
		Tab_index home = c.get();
		Gallery g = (Gallery) home.findViewById(R.id.home_advs_gallery);
		waitFor(() -> g.getAdapter().getCount() == 4 && rows(home, R.id.ls_list) == 3);
		RadioGroup dots = (RadioGroup) home.findViewById(R.id.home_advs_gallery_mark);
		assertEquals(4, dots.getChildCount());
		waitFor(() -> g.getSelectedItemPosition() == 1);
		assertEquals(1, dots.getCheckedRadioButtonId());
		assertTrue(texts(home.findViewById(R.id.gv_top_3_ad)).contains("天天特价\n低至五折\n团购"));

		home.findViewById(R.id.iv_top_ad).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(Goods_list_cuxiao.class.getName(), i.getComponent().getClassName());
		assertEquals("qiang", i.getStringExtra("type"));
		Activity qiang = open(i);
		Activity cuxiao = open(clickRow(home, R.id.gv_top_3_ad, 1));
		assertEquals("tuan", cuxiao.getIntent().getStringExtra("type"));
		waitFor(() -> rows(cuxiao, R.id.gv_goods_list) == 3 && rows(qiang, R.id.gv_goods_list) == 3);
		assertTrue(texts(cuxiao.findViewById(R.id.gv_goods_list)).contains("华为手机 畅享"));
		assertTrue(texts(qiang.findViewById(R.id.gv_goods_list)).contains("蓝牙耳机"));

		assertEquals("2", clickRow(home, R.id.ls_list, 1).getStringExtra("cate_id"));
		tap(root(home), "分类");
		View left = (View) home.findViewById(R.id.cate_list).getParent();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals("数码\n服装\n食品\n", texts(home.findViewById(R.id.cate_list)));
		i = clickRow(home, R.id.cate_list, 2);
		assertEquals(Cate_list.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("cate_id"));

		Set<Thread> scroll = homeThreads();
		scroll.removeAll(before);
		assertFalse(scroll.isEmpty());
		c.pause().stop().destroy();
		waitFor(() -> scroll.stream().noneMatch(Thread::isAlive));
	}

	/** The stub server's seed data, to give the home page other items. */
	private JSONObject seed() throws Exception {
		java.lang.reflect.Field f = server.getClass().getDeclaredField("seed");
		f.setAccessible(true);
		return (JSONObject) f.get(server);
	}

	@Test
	public void carouselTapPrefersShopThenGoodsThenPageElseToast() throws Exception {
		JSONArray hdp = seed().getJSONArray("hdp_list");
		hdp.getJSONObject(0).put("goods_id", "2").put("hdp_url", "http://x");
		hdp.getJSONObject(1).put("hdp_url", "http://x");
		Tab_index home = open(Tab_index.class);
		Gallery g = (Gallery) home.findViewById(R.id.home_advs_gallery);
		waitFor(() -> g.getAdapter().getCount() == 4);
		Intent i = clickRow(home, R.id.home_advs_gallery, 0);
		assertEquals(Shop_info.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("shop_id"));
		i = clickRow(home, R.id.home_advs_gallery, 1);
		assertEquals(Goods_info.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("goods_id"));
		i = clickRow(home, R.id.home_advs_gallery, 2);
		assertEquals(Huodong_web.class.getName(), i.getComponent().getClassName());
		assertEquals(MyUrl.web_url + "/index.php/Shop/Web/goods_desc/goods_id/2", i.getStringExtra("ad_url"));
		assertNull(clickRow(home, R.id.home_advs_gallery, 3));
		assertEquals("点击了广告", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topAdWithAUrlOpensItsPageWithTheToken() throws Exception {
		seed().getJSONObject("ad_info").put("ad_url", "http://ad/page");
		String token = signIn();
		Tab_index home = open(Tab_index.class);
		waitFor(() -> rows(home, R.id.ls_list) == 3);
		home.findViewById(R.id.iv_top_ad).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(Huodong_web.class.getName(), i.getComponent().getClassName());
		assertEquals("http://ad/page/token/" + token, i.getStringExtra("ad_url"));
	}

	@Test
	public void categoryToGoodsGridWhosePage1ReplacesAndLaterPagesAppend() throws Exception {
		Tab_index home = open(Tab_index.class);
		waitFor(() -> rows(home, R.id.ls_list) == 3);
		Activity cate = open(clickRow(home, R.id.ls_list, 0));
		waitFor(() -> rows(cate, R.id.gv_cate_list) == 2);
		assertEquals("手机\n耳机\n", texts(cate.findViewById(R.id.gv_cate_list)));
		Activity gl = open(clickRow(cate, R.id.gv_cate_list, 0));
		assertTrue(gl instanceof Goods_list);
		waitFor(() -> rows(gl, R.id.gv_goods_list) == 4);
		pull(gl.findViewById(R.id.main_pull_refresh_view), -300);
		waitFor(() -> rows(gl, R.id.gv_goods_list) == 6);
		pull(gl.findViewById(R.id.main_pull_refresh_view), 300);
		waitFor(() -> rows(gl, R.id.gv_goods_list) == 4);
		Intent i = clickRow(gl, R.id.gv_goods_list, 3);
		assertEquals(Goods_info.class.getName(), i.getComponent().getClassName());
		assertEquals("4", i.getStringExtra("goods_id"));

		server.stop();
		pull(gl.findViewById(R.id.main_pull_refresh_view), -300);
		settle(Goods_list.class);
		assertEquals(4, rows(gl, R.id.gv_goods_list));
	}

	@Test
	public void searchTypeChoosesResultScreenAndRows() throws Exception {
		Tab_index home = open(Tab_index.class);
		tap(root(home), "搜索商品/店铺");
		Activity box = next(home);
		tap(root(box), "搜索");
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(box).getNextStartedActivity());
		((EditText) box.findViewById(R.id.et_search_box_right)).setText("手机");
		tap(root(box), "搜索");
		Activity goods = next(box);
		assertTrue(goods instanceof Search_result);
		waitFor(() -> rows(goods, R.id.ls_list) == 4);
		assertTrue(goods.findViewById(R.id.ls_list).findViewById(R.id.tv_goods_price) != null);
		pull(goods.findViewById(R.id.main_pull_refresh_view), -300);
		waitFor(() -> rows(goods, R.id.ls_list) == 6);
		pull(goods.findViewById(R.id.main_pull_refresh_view), -300);
		waitToast("没有找到相关结果");
		assertEquals(6, rows(goods, R.id.ls_list));
		assertEquals("6", clickRow(goods, R.id.ls_list, 5).getStringExtra("goods_id"));
		List<Integer> told = new ArrayList<Integer>();
		((ListView) goods.findViewById(R.id.ls_list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told.add(rows(goods, R.id.ls_list));
			}
		});
		pull(goods.findViewById(R.id.main_pull_refresh_view), 300);
		waitFor(() -> rows(goods, R.id.ls_list) == 4);
		assertEquals(Arrays.asList(0, 4), told);

		tap(root(box), "宝贝");
		((EditText) box.findViewById(R.id.et_search_box_right)).setText("数码");
		tap(root(box), "搜索");
		Activity shops = next(box);
		assertTrue(shops instanceof Search_result_shop);
		waitFor(() -> rows(shops, R.id.ls_list) == 2);
		pass(100);
		assertTrue(shops.findViewById(R.id.ls_list).findViewById(R.id.tv_shop_name) != null);
		assertTrue(texts(shops.findViewById(R.id.ls_list)).contains("数码维修中心"));
		Intent i = clickRow(shops, R.id.ls_list, 1);
		assertEquals(Shop_info.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("shop_id"));
	}

	@Test
	public void shopRowsOfTheGoodsResultScreenOpenTheShopAndAPageWithNoReplyAddsNothing() throws Exception {
		Intent search = new Intent(RuntimeEnvironment.getApplication(), Search_result.class).putExtra("search_type", "店铺").putExtra("search_keywords", "数码");
		Activity shops = open(search), other = open(new Intent(search).setClass(RuntimeEnvironment.getApplication(), Search_result_shop.class));
		waitFor(() -> rows(shops, R.id.ls_list) == 2 && rows(other, R.id.ls_list) == 2);
		Intent i = clickRow(shops, R.id.ls_list, 1);
		assertEquals(Shop_info.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("shop_id"));

		server.stop();
		for (Activity a : new Activity[] {shops, other}) {
			pull(a.findViewById(R.id.main_pull_refresh_view), -300);
			settle(a.getClass());
			assertEquals(2, rows(a, R.id.ls_list));
		}
	}

	@Test
	public void cityChoiceIsStoredAndCloses() throws Exception {
		Tab_index home = open(Tab_index.class);
		tap(root(home), "城市");
		Activity city = next(home);
		assertTrue(city instanceof City_select_demo);
		clickRow(city, R.id.list_view, 1);
		assertEquals("上海", SharePreferenceUtil.getStringValue(city, "city", ""));
		assertTrue(city.isFinishing());
	}
}
