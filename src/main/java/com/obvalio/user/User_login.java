/*
 * Signs the user in. btn_login sends the typed user and password, along with the stored cid, to
 * user_login on a worker thread, and myHandler handles the reply on the main thread. A status of
 * "0" saves the returned token in shared preferences under "token", the key that the address and
 * nickname screens read, and closes the screen. A toggle switches the password field between
 * visible and masked input, and reg and getpwd open the registration and password screens.
 */
package com.obvalio.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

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

public class User_login extends BaseActivity {
	private EditText et_login_input_user;
	private EditText et_login_input_pwd;
	private ToggleButton tb_show_hidden;
	protected String login_user_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		init();
	}

	private void init() {
		et_login_input_user = (EditText) findViewById(R.id.et_login_input_user);
		et_login_input_pwd = (EditText) findViewById(R.id.et_login_input_pwd);
		tb_show_hidden = (ToggleButton) findViewById(R.id.tb_show_hidden);
		tb_show_hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the button's own state instead of the isChecked argument; within this
				// callback both hold the same value.
				if (tb_show_hidden.isChecked()) {
					// The caret is moved to the end of the text after each input type change, so a
					// 6-character password leaves the caret at position 6.
					et_login_input_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_login_input_pwd.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					// The text class combined with the password variation masks the characters
					// again.
					et_login_input_pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = et_login_input_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					login_user_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(login_user_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						// The token is stored only on status "0". If a success reply lacks
						// "token", JSONException is thrown before saving, finishing or showing
						// msg.
						if (status.equals("0")) {
							String token = jsonObject.getString("token");
							SharePreferenceUtil.putStringValue(User_login.this, "token", token);
							User_login.this.finish();
						}
						T.showLong(User_login.this, msg_str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 9:
					T.showLong(User_login.this, "网络连接错误,请重试");
					break;
				}

			}
		};
	}

	public void reg(View v) {
		Intent i = new Intent(this, User_reg.class);
		startActivity(i);
	}

	public void getpwd(View v) {
		Intent i = new Intent(this, User_getpwd.class);
		startActivity(i);
	}
	public void btn_login(View v){
		String user=et_login_input_user.getText().toString();
		String pwd=et_login_input_pwd.getText().toString();
		// cid defaults to an empty string when none is stored and is still sent.
		String cid=SharePreferenceUtil.getStringValue(this, "cid", "");
		// The user field is checked before the password, and only the first empty field is
		// reported.
		if (user.equals("")) {
			T.showLong(this, "手机号码不能为空");
			return;
		}
		if (pwd.equals("")) {
			T.showLong(this, "密码不能为空");
			return;
		}
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("user", user);
		url_Params.put("pwd", pwd);
		url_Params.put("cid", cid);
		// 启动一个线程提交用户登录的内容
		new Thread() {
			public void run() {
				String data_json = null;
				try {
					// 提交后获取结果
					// 需要一个json数据
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/User/Api/user_login", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If doPost throws, data_json stays null and what 9 is sent, which the handler
				// reports as a network error.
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
