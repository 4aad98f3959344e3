package com.obvalio.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalio.AppTest;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.goods.Cart;
import com.obvalio.goods.Huodong_web;
import com.obvalio.myshop.Add_shop_fujin;
import com.obvalio.shop.R;
import com.obvalio.tab.Tab_user;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabBeforeAndAfterSigningIn() throws Exception {
		ActivityController<Tab_user> c = Robolectric.buildActivity(Tab_user.class).setup();
		Tab_user me = c.get();
		assertEquals("未登录", text(me, R.id.tv_user_info));
		tap(me, "我的钱包");
		waitToast("请登录后,查看");
		assertNull(shadowOf(me).getNextStartedActivity());
		tap(me, "消息");
		waitToast("111111111111111111");
		tap(me, "设置");
		waitToast("2222222222222222222222222");

		c.pause();
		String token = signIn();
		c.resume();
		waitFor(() -> "小明".equals(text(me, R.id.tv_user_info)));
		Object[][] buttons = {{"登录", User_login.class, null}, {"修改昵称", User_modify_nickname.class, null},
				{"我的钱包", User_qiangbao.class, null}, {"购物车", Cart.class, null}, {"收货地址", User_addr.class, null},
				{"采集", Add_shop_fujin.class, null},
				{"店铺管理", Huodong_web.class, MyUrl.web_url + "/index.php/Shop/Web/index/token/" + token},
				{"抢红包", Huodong_web.class, MyUrl.web_url + "/index.php/Shop/Web/qiang_hongbao/token/" + token},
				{"一元夺宝", Huodong_web.class, MyUrl.web_url + "/index.php/Shop/Web/duobao/token/" + token}};
		for (Object[] b : buttons) {
			tap(me, (String) b[0]);
			Intent i = shadowOf(me).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), i.getComponent().getClassName());
			assertEquals(b[2], i.getStringExtra("ad_url"));
		}
	}

	@Test
	public void changeNickname() throws Exception {
		signIn();
		ActivityController<Tab_user> c = Robolectric.buildActivity(Tab_user.class).setup();
		tap(c.get(), "修改昵称");
		Activity nick = next(c.get());
		EditText et = nick.findViewById(R.id.et_nickname);
		waitFor(() -> "小明".equals(et.getText().toString()));
		type(nick, R.id.et_nickname, "");
		tap(nick, "保存");
		waitToast("昵称不能为空");
		assertFalse(nick.isFinishing());
		type(nick, R.id.et_nickname, "小红");
		tap(nick, "保存");
		waitToast("修改成功");
		assertTrue(nick.isFinishing());
		c.pause().resume();
		waitFor(() -> "小红".equals(text(c.get(), R.id.tv_user_info)));
	}

	@Test
	public void aNicknameSaveWithNoReplyKeepsTheScreen() throws Exception {
		signIn();
		Activity nick = open(User_modify_nickname.class);
		waitFor(() -> "小明".equals(text(nick, R.id.et_nickname)));
		server.stop();
		tap(nick, "保存");
		waitToast("网络连接错误,请重试");
		assertFalse(nick.isFinishing());
	}

	@Test
	public void walletShowsBalancePkAndTotal() throws Exception {
		signIn();
		Activity me = open(Tab_user.class);
		tap(me, "我的钱包");
		Activity w = next(me);
		waitFor(() -> "¥120.00".equals(text(w, R.id.tv_total)));
		assertEquals("¥100.00", text(w, R.id.tv_rmb));
		assertEquals("20", text(w, R.id.tv_pk));
		tap(w, "返回");
		assertTrue(w.isFinishing());
	}

	@Test
	public void forgottenPasswordScreenOpensFromTheLoginLink() throws Exception {
		Activity login = open(User_login.class);
		tap(login, "忘记密码");
		assertTrue(texts(next(login).findViewById(android.R.id.content)).contains("找回密码"));
	}

	@Test
	public void screensNeedingTokenWithoutOne() throws Exception {
		Activity nick = open(User_modify_nickname.class);
		waitToast("请先登录");
		assertTrue(nick.isFinishing());
		Activity w = open(User_qiangbao.class);
		waitFor(() -> ((User_qiangbao) w).user_qianbao_json != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(w, R.id.tv_total));
	}
}
