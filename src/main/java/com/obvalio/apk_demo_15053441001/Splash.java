/*
 * Startup screen that posts the saved token to the index_data endpoint on a background thread and
 * hands the reply to a main-thread Handler. If the reply holds an ad_info object with ad_img and
 * ad_url, the Ad screen opens with those two values. Otherwise Tab_index opens, which also covers
 * a failed request or bad JSON. Either way the splash finishes after starting the next screen.
 */
package com.obvalio.apk_demo_15053441001;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvalio.ad.Ad;
import com.obvalio.shop.R;
import com.obvalio.tab.Tab_index;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：取首页数据里的广告，有广告打开Ad，没有回复打开首页。
 */
public class Splash extends BaseActivity {

	protected String index_data_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Created before get_index_data starts the thread, because the thread posts to myHandler.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();
				// Tab_index is the default target. It is replaced only after both ad fields are
				// read, so a JSONException leaves it in place.
				Intent i = new Intent(Splash.this, Tab_index.class);
				if (msg.what == 1) {
					index_data_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(index_data_json);
						JSONObject ad_info = new JSONObject(jsonObject.getString("ad_info"));

						Bundle bb = new Bundle();
						bb.putString("ad_img", ad_info.getString("ad_img"));
						bb.putString("ad_url", ad_info.getString("ad_url"));
						i = new Intent(Splash.this, Ad.class);
						i.putExtras(bb);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				startActivity(i);
				finish();
			}
		};

		get_index_data();
	}

	public void get_index_data() {
		final Map<String, String> url_Params = new HashMap<String, String>();
		// An empty token is sent when none has been saved.
		url_Params.put("token", SharePreferenceUtil.getStringValue(this, "token", ""));

		new Thread() {
			public void run() {
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url + "/index.php/Shop/Api/index_data", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = myHandler.obtainMessage();
				// data_json is an inherited field. When it is null, for example because doPost
				// threw before assigning it, what 9 carries no data and leads straight to
				// Tab_index.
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
