/*
 * Runs the sign-up screen: the user asks for a verification code, then submits the user, password,
 * code and et_tjr fields to the server. Each request runs on its own worker thread and answers
 * through myHandler with code 1 for the code request, 2 for registration, or 9 when no reply came.
 * tv_send_code is disabled while a code request is pending. It is re-enabled at once on failure,
 * or held for a sixty-second countdown driven by handler and runnable. onDestroy cancels that
 * countdown so runnable stops rescheduling itself once the screen is gone.
 */
package com.obvalio.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class User_reg extends BaseActivity {
	

	private EditText et_reg_input_user;
	private EditText et_reg_input_pwd;
	private EditText et_reg_input_yzm;
	private ToggleButton tb_show_hidden;
	private TextView tv_send_code;
	/**
	 * Seconds left in the resend countdown. runnable counts it down from 60 and sets it back to 60
	 * when it reaches 0, so the next countdown starts full.
	 */
	int daojishi = 60;
	Handler handler = new Handler();
	/**
	 * Each run takes one second off. The first run comes one second after a successful send and
	 * shows 59. The 60th run hits 0, restores the plain label and enables the button, so the
	 * visible count goes from 59 down to 1.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// handler自带方法实现定时器
			daojishi -= 1;
			tv_send_code.setText("发送手机验证码"+"("+ daojishi + ")");
			if (daojishi < 1) {
				tv_send_code.setText("发送手机验证码");
				tv_send_code.setEnabled(true);
				// 将回调runnable这个事件删除 禁止其递归回调
				handler.removeCallbacks(this);
				// 将剩余时间为60秒
				daojishi = 60;
				
			} else {
				// 递归回调 每1000ms执行一次
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Last raw replies of the code request and of registration, kept after parsing.
	 */
	protected String send_code_json;

	protected String reg_user_json;
	private EditText et_tjr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg);
		init();

	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 发送手机验证短信
	 * @param send_to user 手机号
	 */
	public void send_sms(String send_to) {
		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("send_to", send_to);
		// Both requests post to myHandler. The what code (1 here, 2 for registration) tells the
		// replies apart.
		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url + "/index.php/User/Api/send_sms", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = myHandler.obtainMessage();
				if (data_json == null) {
					msg.what = 9;
					// arg1 1 marks the code request, whose button waits for an answer.
					msg.arg1 = 1;
				} else {
					Bundle b = new Bundle();
					b.putString("data_json", data_json);
					msg.what = 1;
					msg.setData(b);
				}
				myHandler.sendMessage(msg);
			};
		}.start();
	}

	private void init() {

		et_reg_input_user = (EditText) findViewById(R.id.et_reg_input_user);
		et_reg_input_pwd = (EditText) findViewById(R.id.et_reg_input_pwd);
		et_reg_input_yzm = (EditText) findViewById(R.id.et_reg_input_yzm);
		et_tjr = (EditText) findViewById(R.id.et_tjr);
		
		tb_show_hidden = (ToggleButton) findViewById(R.id.tb_show_hidden);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);

		// 开关按钮设置状态变换
		tb_show_hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (tb_show_hidden.isChecked()) {
					// Checked shows the password as plain text; unchecked restores the masked
					// text-password type.
					et_reg_input_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// 调整光标位置
					Editable etable = et_reg_input_pwd.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					et_reg_input_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// 调整光标位置
					Editable etable = et_reg_input_pwd.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		// 创建一个 handler， 在主线程中使用
		myHandler = new Handler() { // 接收到信息后处理显示
			@Override
			public void handleMessage(Message msg) {
				// 每次重新接收到 信息后， 赋值全局变量 b
				b = msg.getData(); 

				// Code 9 is sent when there is no response. It enables tv_send_code again only
				// when the code request got none.
				switch (msg.what) {

				case 1:
					send_code_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(send_code_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						// The server's message is shown whatever the status, before the countdown
						// or re-enable decision.
						T.showLong(User_reg.this, msg_str);
						
						if (status.equals("0")) { // 发送成功
							
							// Starts the countdown. The button stays disabled from send_sms_code
							// until runnable reaches 0.
							handler.postDelayed(runnable, 1000);
						} else { // 发送失败, 允许重新发送
							tv_send_code.setEnabled(true);
						}

					} catch (JSONException e) {
						// A reply that is not the expected JSON also frees the button, so it is
						// not left disabled without a countdown.
						tv_send_code.setEnabled(true);
						e.printStackTrace();
					}


					break;

				case 2:
					reg_user_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(reg_user_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						if (status.equals("0")) { // 注册成功
							// The toast below is still shown on success, after finish is called.
							finish();
						} 
						
						T.showLong(User_reg.this, msg_str);

					} catch (JSONException e) {
						e.printStackTrace();
					}


					break;

				case 9:
					T.showLong(User_reg.this, "网络连接错误,请重试");
					if (msg.arg1 == 1) {
						tv_send_code.setEnabled(true);
					}
					break;

				default:
					break;
				}

			} // handleMessage
		}; // Handler


	}

	

	/**
	 * 发送验证码
	 * @param v
	 */
	public void send_sms_code(View v) {
		// Disabled first so repeated taps cannot start a second request. Every rejected input
		// below turns it back on.
		tv_send_code.setEnabled(false);
		
		String user = et_reg_input_user.getText().toString();
		
		if (user.equals("")) {  // 手机为空
			T.showLong(User_reg.this, "手机号码不能为空");
			tv_send_code.setEnabled(true);
		} else if (user.indexOf("@") == -1 && user.length() != 11) {  // 不是邮箱且手机位数不对
			T.showLong(User_reg.this, "手机号码位数不对");
			tv_send_code.setEnabled(true);
		} else { // 发送 发送手机验证码 的 网络请求
			send_sms(user);
		}
		
	}
	
	
	/**
	 *  注册用户
	 * @param v
	 */
	public void reg_user(View v) {
		
		CheckBox cb_is_agree = (CheckBox) findViewById(R.id.cb_is_agree);
		
		// The terms box is checked before any field, so while it is unchecked no field errors
		// appear.
		if (!cb_is_agree.isChecked()) {
			T.showLong(User_reg.this, "请阅读服务条款,并同意");
		}  else { // 发送 注册用户 的 网络请求
			String user = et_reg_input_user.getText().toString();
			String pwd = et_reg_input_pwd.getText().toString();
			String yzm_code = et_reg_input_yzm.getText().toString();
			String tjr = et_tjr.getText().toString();
			
			// Fields are checked in the order user, password, code, and only the first empty one
			// is reported. et_tjr may be empty and is sent as is.
			if (user.equals("")) {  // 手机号码为空
				T.showLong(User_reg.this, "手机号码不能为空");
			} else if (pwd.equals("")) { //密码为空
				T.showLong(User_reg.this, "密码不能为空");
			} else if (yzm_code.equals("")) { //验证码为空
				T.showLong(User_reg.this, "验证码不能为空");
			} else {
				
				Map<String, String> url_Params = new HashMap<String, String>();
				url_Params.put("user", user);
				url_Params.put("pwd", pwd);
				url_Params.put("yzm_code", yzm_code);
				url_Params.put("tjr", tjr);
				
				new Thread() {
					public void run() {
						String data_json = null;
						try {
							data_json = HttpUtil.doPost(MyUrl.web_url
									+ "/index.php/User/Api/user_reg",
									url_Params);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = myHandler.obtainMessage();
						if (data_json == null) {
							// arg1 stays 0 here, so a failed registration leaves tv_send_code as
							// it is.
							msg.what = 9;
						} else {
							Bundle b = new Bundle();
							b.putString("data_json", data_json);
							msg.what = 2;
							msg.setData(b);
						}
						myHandler.sendMessage(msg);
					};
				}.start();
			}
			
		} 
		
		
	}
	
	
	
	

}
