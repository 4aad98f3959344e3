/*
 * Submits the order for the saved token on a background thread, then shows the returned order
 * number, amount due and amount paid. The thread posts the raw reply to myHandler. A status of "0"
 * fills the three text views, and any other status shows the server's msg as a toast.
 * open_tab_order sets the application's current number to 2 and opens the order tab.
 */
package com.obvalio.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyApp;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.shop.R;
import com.obvalio.tab.Tab_order;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单完成：提交订单，显示订单号、应付和实付金额。
 */
public class Order_finish extends BaseActivity {

	private TextView tv_order_sn;
	private TextView tv_yingfu;
	private TextView tv_shifu;
	protected String submit_order_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_finish);

		tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
		tv_yingfu = (TextView) findViewById(R.id.tv_yingfu);
		tv_shifu = (TextView) findViewById(R.id.tv_shifu);

		// The handler must exist before submit_order starts the thread, since the thread posts to
		// it.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();
				// Only what 1 is handled. A failed request (what 9) leaves the three views showing
				// their layout text.
				switch (msg.what) {
				case 1:
					submit_order_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(submit_order_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						// If order_sn, yingfu or shifu is missing, a JSONException stops the
						// updates. Views set before the missing key keep their new text, and the
						// rest keep their old text.
						if (status.equals("0")) {
							tv_order_sn.setText("订单号:" + jsonObject.getString("order_sn"));
							tv_yingfu.setText("应付金额:¥" + jsonObject.getString("yingfu"));
							tv_shifu.setText("实付金额:¥" + jsonObject.getString("shifu"));
						} else {
							T.showLong(Order_finish.this, msg_str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		// Runs in every onCreate, so each new instance of this activity submits again.
		submit_order();
	}

	// 提交订单
	public void submit_order() {
		final Map<String, String> url_Params = new HashMap<String, String>();
		// The token is the only parameter. An empty string is sent when none is saved.
		url_Params.put("token", SharePreferenceUtil.getStringValue(this, "token", ""));

		new Thread() {
			public void run() {
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url + "/index.php/Shop/Api/submit_order", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = myHandler.obtainMessage();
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

	// 查看订单
	public void open_tab_order(View v) {
		((MyApp) getApplicationContext()).set_cur_num(2);
		// set_cur_num(2) is called before Tab_order starts. This screen then finishes, so back
		// does not return to it.
		Intent i = new Intent(this, Tab_order.class);
		startActivity(i);
		finish();
	}
}
