/*
 * Loads the current nickname and lets the user save a new one, both through the User API with the
 * stored token. init builds myHandler first and then calls get_user_info, so the handler exists
 * before any worker thread posts to it. The two requests share the handler but use different
 * codes. what 1 is the get_user_info reply, which fills et_nickname, or on a status other than "0"
 * shows msg and closes. what 2 is the modify_nickname reply, which closes on "0" and shows msg.
 * what 9 means either call produced no body.
 */
package com.obvalio.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 修改昵称界面
public class User_modify_nickname extends BaseActivity {
	protected String user_info_json;
	private EditText et_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_nickname);
		init();
	}


	private void init() {
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		myHandler = new Handler() {
			// Created on the main thread, so this runs there and can update et_nickname and finish
			// the activity.
			public void handleMessage(android.os.Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					user_info_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(user_info_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						if (status.equals("0")) {
							String user_info = jsonObject.getString("user_info");
							// user_info is read as a string and parsed again. If the server sends
							// a nested object, getString returns its JSON text, so this handles
							// either form.
							JSONObject jsonObject2 = new JSONObject(user_info);
							String temp_nick_name = jsonObject2.getString("nickname");
							et_nickname.setText(temp_nick_name);
						}else {
							T.showLong(User_modify_nickname.this, msg_str);
							User_modify_nickname.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					user_info_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(user_info_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						if (status.equals("0")) {
							User_modify_nickname.this.finish();
						}
						T.showLong(User_modify_nickname.this, msg_str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 9:
					T.showLong(User_modify_nickname.this, "网络连接错误,请重试");
					break;
				}

			}
		};
		get_user_info();
	}

	public void get_user_info() {
		final String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/User/Api/get_user_info", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	/**
	 * The nickname is sent without any emptiness check, so an empty field is submitted as an empty
	 * string.
	 */
	public void btn_modify_nickname(View v){
		final String token = SharePreferenceUtil.getStringValue(this, "token", "");
		String nick_name=et_nickname.getText().toString();
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("nick_name", nick_name);
		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/User/Api/modify_nickname", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if (data_json == null) {
					msg.what = 9;
				} else {
					Bundle b = new Bundle();
					b.putString("data_json", data_json);
					// Code 2 keeps this reply apart from the load reply, so a success closes the
					// screen instead of refilling the field.
					msg.what = 2;
					msg.setData(b);
				}

				myHandler.sendMessage(msg);
			}
		}.start();
	}
}
