/*
 * Order tab that fetches the saved token's orders on a background thread. Each order shows as a
 * row with its number, status and total. init wires the tab buttons, binds an empty listdata to a
 * SimpleAdapter and creates myHandler. get_order_list then posts the reply to that handler, which
 * refills listdata on status "0" or otherwise shows the server's msg as a toast.
 */
package com.obvalio.tab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单tab：当前用户的订单，显示订单号、状态和金额。
 */
public class Tab_order extends BaseActivity {

	private ListView lv_order_list;
	private ArrayList<Map<String, Object>> listdata;
	private SimpleAdapter adapter;
	protected HashMap<String, Object> list_item;
	protected String order_list_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_order);

		// init must run first because the thread posts to the myHandler it creates.
		init();
		get_order_list();
	}

	private void init() {
		tab_btn(this);

		lv_order_list = (ListView) findViewById(R.id.lv_order_list);
		listdata = new ArrayList<Map<String, Object>>();
		// SimpleAdapter pairs the three keys of each row map with the three TextViews by their
		// position in the two arrays.
		adapter = new SimpleAdapter(this, listdata, R.layout.tab_order_list_item,
				new String[] { "order_sn", "order_status", "order_total" },
				new int[] { R.id.tv_order_sn, R.id.tv_order_status, R.id.tv_order_total });
		lv_order_list.setAdapter(adapter);

		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();
				// A failed request (what 9) is ignored and leaves the list as it was.
				switch (msg.what) {
				case 1:
					order_list_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(order_list_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						if (status.equals("0")) {
							JSONArray order_list_arr = new JSONArray(jsonObject.getString("order_list"));
							// Cleared only after order_list parses, so a missing or bad order_list
							// keeps the old rows. A bad element after the clear leaves a partial
							// list and skips notifyDataSetChanged.
							listdata.clear();
							for (int j = 0; j < order_list_arr.length(); j++) {
								JSONObject order_item = order_list_arr.getJSONObject(j);

								list_item = new HashMap<String, Object>();
								// For example, order_sn "A1" and order_total "9.90" show as 订单号:A1
								// and ¥9.90.
								list_item.put("order_sn", "订单号:" + order_item.getString("order_sn"));
								list_item.put("order_status", order_item.getString("order_status"));
								list_item.put("order_total", "¥" + order_item.getString("order_total"));
								listdata.add(list_item);
							}
							// The adapter holds this same listdata object, so notifying is enough
							// to redraw it.
							adapter.notifyDataSetChanged();
						} else {
							T.showLong(Tab_order.this, msg_str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	// 订单列表
	public void get_order_list() {
		final Map<String, String> url_Params = new HashMap<String, String>();
		// An empty token is sent when none has been saved.
		url_Params.put("token", SharePreferenceUtil.getStringValue(this, "token", ""));

		new Thread() {
			public void run() {
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url + "/index.php/Shop/Api/order_list", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = myHandler.obtainMessage();
				// data_json is an inherited field. A null value sends what 9, which the handler
				// ignores.
				if (data_json == null) {
					msg.what = 9;
				} else {
					b = new Bundle();
					b.putString("data_json", data_json);
					msg.what = 1;
					msg.setData(b);
				}
				myHandler.sendMessage(msg);
			}
		}.start();
	}
}
