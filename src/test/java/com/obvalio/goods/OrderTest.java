package com.obvalio.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvalio.AppTest;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.shop.R;
import com.obvalio.tab.Tab_order;
import com.obvalio.user.User_addr;
import com.obvalio.user.User_login;
import com.obvalio.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.obvalio.goods.CatalogueTest.root;
import static com.obvalio.goods.CatalogueTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {
	private String token = "";

	/** A call to the shop server as the signed-in user, for setting the scene. */
	private JSONObject post(String action, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", token);
		for (int k = 0; k < kv.length; k += 2) p.put(kv[k], kv[k + 1]);
		return new JSONObject(HttpUtil.doPost(MyUrl.web_url + "/index.php/Shop/Api/" + action, p));
	}

	private static Goods_info goods(String id) throws Exception {
		Goods_info g = open(Goods_info.class, new Intent(RuntimeEnvironment.getApplication(), Goods_info.class).putExtra("goods_id", id));
		waitFor(() -> ((TextView) g.findViewById(R.id.tv_goods_name)).getText().length() > 0);
		return g;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void goodsPageShowsFieldsGalleryCallDescriptionShopAndCart() throws Exception {
		Goods_info g = goods("1");
		assertEquals("红米手机 Note", text(g, R.id.tv_goods_name));
		assertEquals("¥999.00", text(g, R.id.tv_goods_price));
		assertEquals("库存10", text(g, R.id.tv_goods_num));
		assertEquals("极客数码", text(g, R.id.tv_shop_name));
		assertEquals(3, ((RadioGroup) g.findViewById(R.id.home_advs_gallery_mark)).getChildCount());
		assertEquals(3, rows(g, R.id.home_advs_gallery));

		g.findViewById(R.id.tv_shop_tel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pass(0);
		Intent i = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:010-60000001", i.getDataString());
		tap(root(g), "查看商品详情");
		assertEquals(MyUrl.web_url + "/index.php/Shop/Web/goods_desc/goods_id/1", shadowOf(g).getNextStartedActivity().getStringExtra("ad_url"));
		tap(root(g), "进入店铺");
		i = shadowOf(g).getNextStartedActivity();
		assertEquals(Shop_info_goods.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("shop_id"));
		tap(root(g), "购物车");
		assertTrue(next(g) instanceof Cart);
	}

	@Test
	public void addToCartAndBuyNowAskForSignInAndKeepToTheStock() throws Exception {
		Goods_info g = goods("10");
		tap(root(g), "加入购物车");
		waitToast("请先登录");
		assertEquals(User_login.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

		token = signIn();
		tap(root(g), "加入购物车");
		waitToast("已加入购物车");
		assertNull(shadowOf(g).getNextStartedActivity());
		tap(root(g), "立即购买");
		waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
		assertTrue(next(g) instanceof Cart);
		ShadowToast.reset();
		tap(root(g), "立即购买");
		waitToast("库存不足");
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void aGoodsPageOpenedWithoutAGoodsIdOpensNoDescription() throws Exception {
		Goods_info g = open(Goods_info.class);
		settle(Goods_info.class);
		tap(root(g), "查看商品详情");
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void cartTicksAddsSubtractsDeletesAndTotalsThenChecksOut() throws Exception {
		token = signIn();
		post("add_goods_2_cart", "goods_id", "1", "attr_id", "0");
		post("add_goods_2_cart", "goods_id", "10", "attr_id", "0");
		Cart c = open(Cart.class);
		ListView l = (ListView) c.findViewById(R.id.ls_list);
		waitFor(() -> rows(c, R.id.ls_list) == 2 && l.getChildCount() == 2);
		assertEquals("¥1024.50", text(c, R.id.tv_total));
		l.getChildAt(0).findViewById(R.id.cb_is_select).performClick();
		waitFor(() -> text(c, R.id.tv_total).equals("¥25.50"));
		assertTrue(!((CheckBox) l.getChildAt(0).findViewById(R.id.cb_is_select)).isChecked());
		l.getChildAt(1).findViewById(R.id.tv_add_goods).performClick();
		waitFor(() -> text(c, R.id.tv_total).equals("¥51.00"));
		assertEquals("2", ((TextView) l.getChildAt(1).findViewById(R.id.tv_goods_num)).getText().toString());
		l.getChildAt(1).findViewById(R.id.tv_sub_goods).performClick();
		waitFor(() -> text(c, R.id.tv_total).equals("¥25.50"));
		l.getChildAt(1).findViewById(R.id.iv_del_cart_goods).performClick();
		waitToast("已删除");
		waitFor(() -> rows(c, R.id.ls_list) == 1 && text(c, R.id.tv_total).equals("¥0.00"));
		tap(root(c), "结算");
		assertTrue(next(c) instanceof Order_info);
	}

	@Test
	public void checkoutIsRefusedWhileTheServerSaysTheCartHoldsNothing() throws Exception {
		Cart c = open(Cart.class);
		waitFor(() -> text(c, R.id.tv_total).equals("¥0.00"));
		tap(root(c), "结算");
		assertEquals("购物车为空,请先添加商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void confirmOrderFollowsTheServerForAddressBalanceAndPk() throws Exception {
		token = signIn();
		post("add_goods_2_cart", "goods_id", "1", "attr_id", "0");
		ActivityController<Order_info> ctl = Robolectric.buildActivity(Order_info.class).setup();
		Order_info o = ctl.get();
		waitFor(() -> text(o, R.id.tv_total).equals("¥999.00"));
		assertEquals("请先选择地址", text(o, R.id.tv_addr_xingming));
		assertEquals(1, rows(o, R.id.lv_order_list));
		assertEquals("100.00", text(o, R.id.tv_rmb));
		assertEquals("20", text(o, R.id.tv_pk));
		tap(root(o), "提交订单");
		assertEquals("请选择收获地址后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(o).getNextStartedActivity());

		CheckBox rmb = (CheckBox) o.findViewById(R.id.cb_rmb_select), pk = (CheckBox) o.findViewById(R.id.cb_pk_select);
		rmb.performClick();
		waitFor(() -> text(o, R.id.tv_youhui_total_price).equals("¥899.00"));
		assertEquals("(已使用100.00)", text(o, R.id.tv_used_rmb));
		pk.performClick();
		waitFor(() -> text(o, R.id.tv_youhui_total_price).equals("¥879.00"));
		assertEquals("(已使用20)", text(o, R.id.tv_used_pk));
		rmb.performClick();
		waitFor(() -> text(o, R.id.tv_youhui_total_price).equals("¥979.00"));
		assertTrue(!rmb.isChecked() && pk.isChecked());
		post("use_pk", "pk", "0");
		ctl.pause().resume();
		waitFor(() -> text(o, R.id.tv_youhui_total_price).equals("¥999.00"));
		assertTrue(!pk.isChecked());

		o.findViewById(R.id.rl_shouhuo_bg).performClick();
		assertEquals(User_addr.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
		post("user_add_addr", "addr_xingming", "王五", "addr_name", "北京市海淀区 1 号", "addr_tel", "13900000000", "gps", "39.9,116.3");
		ctl.pause().resume();
		waitFor(() -> text(o, R.id.tv_addr_xingming).equals("王五"));
		tap(root(o), "提交订单");
		assertTrue(next(o) instanceof Order_finish);
	}

	@Test
	public void orderFinishPlacesTheOrderAndLeadsToTheOrdersTabNewestFirst() throws Exception {
		token = signIn();
		post("user_add_addr", "addr_xingming", "王五", "addr_name", "北京", "addr_tel", "139", "gps", "39.9,116.3");
		post("add_goods_2_cart", "goods_id", "7", "attr_id", "0");
		post("use_rmb", "rmb", "1");
		Order_finish f = open(Order_finish.class);
		waitFor(() -> text(f, R.id.tv_shifu).length() > 0);
		assertEquals("应付金额:¥99.00", text(f, R.id.tv_yingfu));
		assertEquals("实付金额:¥0.00", text(f, R.id.tv_shifu));
		String sn = text(f, R.id.tv_order_sn).replace("订单号:", "");
		post("add_goods_2_cart", "goods_id", "10", "attr_id", "0");
		Order_finish f2 = open(Order_finish.class);
		waitFor(() -> text(f2, R.id.tv_shifu).equals("实付金额:¥25.50"));

		tap(root(f2), "查看订单");
		assertTrue(f2.isFinishing());
		Activity t = next(f2);
		assertTrue(t instanceof Tab_order);
		assertTrue(((android.widget.RadioButton) t.findViewById(R.id.rb_btn_order)).isChecked());
		waitFor(() -> rows(t, R.id.lv_order_list) == 2);
		pass(100);
		String s = texts(t.findViewById(R.id.lv_order_list));
		assertTrue(s, s.matches("(?s)订单号:\\d+\n待付款\n¥25.50\n订单号:" + sn + "\n已付款\n¥99.00\n"));
		assertEquals("1.00", post("get_user_order_info").getString("use_rmb"));
	}

	@Test
	public void orderFinishAndOrdersTabShowTheServersRefusals() throws Exception {
		Activity t = open(Tab_order.class);
		waitToast("请先登录");
		token = signIn();
		post("add_goods_2_cart", "goods_id", "7", "attr_id", "0");
		Order_finish f = open(Order_finish.class);
		waitToast("请先添加收货地址");
		assertEquals("", text(f, R.id.tv_order_sn));
		assertEquals(0, rows(t, R.id.lv_order_list));
	}
}
