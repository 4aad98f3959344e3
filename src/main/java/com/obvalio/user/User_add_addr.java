/*
 * Collects a recipient name, delivery address and phone number plus a map-picked gps value, then
 * posts them to the shop's user_add_addr endpoint on a background thread. select_map opens
 * Select_map_addr with request code 9, and onActivityResult keeps the returned gps and addr_str.
 * The worker thread reports back through myHandler: what 1 carries the response body, and what 9
 * means no body was obtained. A response status of "0" closes the screen, and the server's msg is
 * shown either way.
 */
package com.obvalio.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.map.Select_map_addr;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class User_add_addr extends BaseActivity {
	private EditText et_addr_tel, et_addr_xingming;
	/**
	 * gps stays null until a map pick returns, and add_user_addr refuses to submit while it is
	 * null or empty, so the map step is required before saving.
	 */
	private String gps,addr_str;
	private EditText et_user_addr;
	protected String add_addr_json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_add_addr);
		init();
	}


	/**
	 * Checks name, address, phone and then gps in that order and stops at the first empty one. All
	 * field values are read here on the UI thread, so the worker only sees the final map.
	 */
	public void add_user_addr() {
		final String token = SharePreferenceUtil.getStringValue(this, "token", "");
		String addr_xingming=et_addr_xingming.getText().toString();
		String addr_name=et_user_addr.getText().toString();
		String addr_tel=et_addr_tel.getText().toString();
		if (addr_xingming.equals("")) {
			T.showLong(this, "姓名不能为空");
			return;
		}
		if (addr_name.equals("")) {
			T.showLong(this, "收货地址不能为空");
			return;
		}
		if (addr_tel.equals("")) {
			T.showLong(this, "收货电话不能为空");
			return;
		}
		if (gps == null || gps.equals("")) {
			T.showLong(this, "请在地图上选择地址");
			return;
		}
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("addr_xingming", addr_xingming);
		url_Params.put("addr_name", addr_name);
		url_Params.put("addr_tel", addr_tel);
		url_Params.put("gps", gps);
		// 启动一个线程提交收货地址
		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/user_add_addr", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If doPost throws, data_json stays null and the message goes out as what 9
				// instead of what 1.
				Message msg = myHandler.obtainMessage();
				if (data_json == null) {
					msg.what = 9;
				} else {
					Bundle b = new Bundle();
					b.putString("data_json", data_json);
					msg.what = 1;
					msg.setData(b);
				}
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	private void init() {
		et_user_addr = (EditText) findViewById(R.id.et_user_addr);
		et_addr_xingming = (EditText) findViewById(R.id.et_addr_xingming);
		et_addr_tel = (EditText) findViewById(R.id.et_addr_tel);
		// The handler is created in onCreate on the main thread, so handleMessage runs there and
		// can call finish and touch views.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					add_addr_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(add_addr_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						// Only status "0" closes the form; any other status leaves it open for
						// correction. A body that is not JSON, or lacks status or msg, throws
						// JSONException, which is only printed.
						if (status.equals("0")) {
							User_add_addr.this.finish();
						}
						T.showLong(User_add_addr.this, msg_str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 9:
					T.showLong(User_add_addr.this, "网络连接错误,请重试");
					break;
				}

			}
		};
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 9:
				// Both the request code and the result code must be 9; any other result leaves gps
				// and the address box unchanged.
				if (resultCode == 9) {
					Bundle b1=data.getExtras();
					if (b1!=null) {
						gps=b1.getString("gps");
						addr_str=b1.getString("addr_str");
						// Text the user has already typed is kept: the map's addr_str only fills
						// an empty box.
						if (et_user_addr.getText().toString().equals("")) {
							et_user_addr.setText(addr_str);
						}
					}
				}
				break;
		}
	}
	public void select_map(View v){
		Intent i=new Intent(this, Select_map_addr.class);
		startActivityForResult(i, 9);
	}
	public void bnt_add_addr(View v){
		add_user_addr();
	}
	public void btn_back(View v) {
		finish();
	}
}
