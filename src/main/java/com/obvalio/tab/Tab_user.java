/*
 * Loads the signed-in user's profile each time the screen resumes and shows the nickname. It also
 * opens other screens from click handlers that each take a View. The stored "token" drives
 * everything: get_user_info POSTs it on a worker thread and passes the outcome to myHandler as
 * message code 1 (body received) or 9 (no body). The handler parses the JSON on the main thread.
 * Several handlers append the same token to a web URL and pass it to Huodong_web under the
 * "ad_url" extra. init must run in onCreate so that myHandler exists before onResume triggers the
 * request.
 */
package com.obvalio.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.goods.Cart;
import com.obvalio.goods.Huodong_web;
import com.obvalio.myshop.Add_shop_fujin;
import com.obvalio.shop.R;
import com.obvalio.user.User_addr;
import com.obvalio.user.User_login;
import com.obvalio.user.User_modify_nickname;
import com.obvalio.user.User_qiangbao;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab_user extends BaseActivity {

	private TextView tv_user_info;
	/**
	 * Raw response body from the last code-1 message, kept even when parsing it fails.
	 */
	protected String user_info_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_user);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The profile is fetched on every resume, so the nickname updates when the user returns
		// from another screen such as login or nickname editing.
		get_user_info();
	}

	private void get_user_info() {

		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		// An empty token means no stored login, so no request is sent and tv_user_info keeps
		// whatever it showed before.
		if (!token.equals("")) {
			final Map<String, String> url_Params = new HashMap<String, String>();
			url_Params.put("token", token);

			// Android forbids network calls on the main thread, and views may only be changed on
			// it, so the result goes back through myHandler rather than being applied here.
			new Thread() {
				@Override
				public void run() {
					String data_json = null;
					try {
						data_json = HttpUtil.doPost(
								MyUrl.web_url + "/index.php/User/Api/get_user_info",
								url_Params);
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
	}

	private void init() {
		tab_btn(this);

		tv_user_info = (TextView) findViewById(R.id.tv_user_info);

		// A Handler built without a Looper binds to the current thread's looper. Since init runs
		// from onCreate, handleMessage runs on the UI thread.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				b = msg.getData();

				switch (msg.what) {
				case 1:
					user_info_json = b.getString("data_json");

					try {
						JSONObject jsonObject = new JSONObject(user_info_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						// Status "0" is success, and any other value shows the server's msg text.
						// A missing status, msg, user_info or nickname throws JSONException, which
						// is only printed, so nothing is shown.
						if (status.equals("0")) {
							String user_info = jsonObject
									.getString("user_info");

							// Android's getString turns a nested object into its JSON text, so
							// user_info parses whether the server sends an object or a string
							// holding JSON.
							JSONObject jsonObject2 = new JSONObject(user_info);
							// fails with JSONException when "uid" is missing
							jsonObject2.getString("uid");
							String nickname = jsonObject2
									.getString("nickname");
							tv_user_info.setText(nickname);

						} else {
							T.showLong(Tab_user.this, msg_str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case 9:
					T.showLong(Tab_user.this, "网络连接错误,请重试");
					break;
				}
			}
		};
	}

	public void iv_btn_msg(View v) {
		T.showLong(this, "111111111111111111");
	}

	public void iv_btn_set(View v) {
		T.showLong(this, "2222222222222222222222222");
	}

	public void shop_info_caiji(View v) {
		Intent i = new Intent(this, Add_shop_fujin.class);
		startActivity(i);
	}

	public void login(View v) {
		Intent i = new Intent(this, User_login.class);
		startActivity(i);
	}
	
	public void user_qianbao(View v){
		// Of the handlers here, only the wallet screen checks for a login before opening.
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		if (token.equals("")) {
			T.showLong(this, "请登录后,查看");
		} else {
			Intent i = new Intent(this,User_qiangbao.class);
			startActivity(i);
		}
	}

	public void open_cart(View v) {
		Intent i = new Intent(this, Cart.class);
		startActivity(i);
	}

	public void user_addr_manger(View v) {
		Intent i = new Intent(this, User_addr.class);
		startActivity(i);
	}

	/**
	 * The token is a path segment. Token "abc" gives web_url +
	 * "/index.php/Shop/Web/index/token/abc", and an empty token leaves the URL ending in
	 * "/token/".
	 */
	public void shop_manger(View v) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		Intent i = new Intent(this, Huodong_web.class);
		Bundle bb = new Bundle();
		bb.putString("ad_url",
				MyUrl.web_url + "/index.php/Shop/Web/index/token/"+ token);
		i.putExtras(bb);
		startActivity(i);
	}

	public void qiang_hongbao(View v) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		Intent i = new Intent(this, Huodong_web.class);
		Bundle bb = new Bundle();
		bb.putString("ad_url", MyUrl.web_url + "/index.php/Shop/Web/qiang_hongbao/token/"+ token);
		i.putExtras(bb);
		startActivity(i);
	}

	public void yijianfankui(View v) {

	}

	public void btn_modify_nickname(View v) {
		Intent i = new Intent(this, User_modify_nickname.class);
		startActivity(i);
	}

	/**
	 * Builds the URL in two steps, so token "abc" yields ".../Shop/Web/duobao/token/abc".
	 */
	public void btn_duobao(View v) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		String ad_url = MyUrl.web_url + "/index.php/Shop/Web/duobao";

		String temp_ad_url = ad_url + "/token/" + token;
		Intent i = new Intent(this, Huodong_web.class);
		Bundle bbb = new Bundle();
		bbb.putString("ad_url", temp_ad_url);
		i.putExtras(bbb);
		startActivity(i);
	}
}
