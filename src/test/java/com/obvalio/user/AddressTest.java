package com.obvalio.user;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalio.AppTest;
import com.obvalio.pull_to_refresh.PullToRefreshView;
import com.obvalio.shop.R;
import com.obvalio.tab.NearbyTest;
import com.obvalio.tab.Tab_user;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTest {

	/** Picks the device's position on Select_map_addr, opened by the form's map button, and hands the result back. */
	private static void pickOnMap(Activity add) throws Exception {
		NearbyTest.fix(39.9, 116.4);
		tap(add, "地图选点");
		Activity map = next(add);
		pass(1000);
		tap(map, "确定");
		ShadowActivity s = shadowOf(map);
		assertTrue(map.isFinishing());
		shadowOf(add).receiveResult(map.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void addAddressWithMapPointThenPullToRefresh() throws Exception {
		signIn();
		Activity me = open(Tab_user.class);
		tap(me, "收货地址");
		User_addr addr = (User_addr) next(me);
		waitFor(() -> addr.addr_list_json != null);
		ListView list = addr.findViewById(R.id.ls_list);
		assertEquals(0, list.getCount());

		tap(addr, "新增地址");
		Activity add = next(addr);
		type(add, R.id.et_addr_xingming, "张三");
		type(add, R.id.et_addr_tel, "13900000009");
		pickOnMap(add);
		assertEquals("当前位置(39.9,116.4)", ((TextView) add.findViewById(R.id.et_user_addr)).getText().toString());
		tap(add, "保存");
		waitToast("地址已添加");
		assertTrue(add.isFinishing());

		PullToRefreshView p = addr.findViewById(R.id.main_pull_refresh_view);
		drag(p, 150);
		assertTrue(texts(p).contains("正在刷新..."));
		pass(1000);
		waitFor(() -> list.getCount() == 1);
		pass(0);
		String shown = texts(p);
		assertTrue(shown, shown.contains("姓名:张三\n电话13900000009\n地址:当前位置(39.9,116.4)"));
		assertTrue(shown, shown.contains("最后刷新时间 :"));
	}

	@Test
	public void addAddressChecksInOrder() throws Exception {
		Activity add = open(User_add_addr.class);
		String[][] steps = {{"", "姓名不能为空"}, {"et_addr_xingming", "收货地址不能为空"},
				{"et_user_addr", "收货电话不能为空"}, {"et_addr_tel", "请在地图上选择地址"}};
		for (String[] s : steps) {
			if (!s[0].isEmpty()) type(add, add.getResources().getIdentifier(s[0], "id", add.getPackageName()), "x1");
			tap(add, "保存");
			waitToast(s[1]);
		}
		type(add, R.id.et_user_addr, "人民路1号");
		pickOnMap(add);
		assertEquals("人民路1号", ((TextView) add.findViewById(R.id.et_user_addr)).getText().toString());
		tap(add, "保存");
		waitToast("请先登录");
		assertFalse(add.isFinishing());
	}
}
