/*
 * Shows three values from the server on this screen: it reads the stored token, posts it on a
 * worker thread and writes fields of the JSON reply into text views. The worker thread and the UI
 * thread meet only through myHandler. Code 1 carries the reply text in a Bundle under "data_json",
 * and code 9 means no reply came. init binds the views and assigns myHandler before it starts the
 * request, because the worker thread posts to that handler.
 */
package com.obvalio.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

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

public class User_qiangbao extends BaseActivity {

	private TextView tv_rmb;
	private TextView tv_pk;
	private TextView tv_total;
	/**
	 * Raw text of the last reply, kept after it is parsed.
	 */
	protected String user_qianbao_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_qianbao);
		init();

	}

	/**
	 * 请求抢包信息的网络请求(get_qiangbao_info)
	 */
	public void get_qiangbao_info() {
		// When no token is stored, the empty default is read and still sent.
		String token = SharePreferenceUtil.getStringValue(User_qiangbao.this, "token", "");

		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		
		new Thread() {
			public void run() {
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/User/Api/get_qiangbao_info",
							url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs on the worker thread. Code 9 carries no Bundle; code 1 carries the raw
				// reply.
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
			};
		}.start();
	}

	private void init() {

		tv_rmb = (TextView) findViewById(R.id.tv_rmb);
		tv_pk =  (TextView) findViewById(R.id.tv_pk);
		tv_total = (TextView) findViewById(R.id.tv_total);


		// 创建一个 handler， 在主线程中使用
		myHandler = new Handler() { // 接收到信息后处理显示
			@Override
			public void handleMessage(Message msg) {
				// 每次重新接收到 信息后， 赋值全局变量 b
				b = msg.getData(); 

				switch (msg.what) {

				// Expects status and msg at the top level. A missing key or bad JSON throws, is
				// only printed, and leaves the views as they were.
				case 1:
					user_qianbao_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(user_qianbao_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						if (status.equals("0")) { //获取成功
							
							String user_info_str = jsonObject.getString("user_info");
												
							jsonObject = new JSONObject(user_info_str);
							
							// Only rmb and total get the yuan sign, so a reply with rmb 3.5 and pk
							// 7 shows ¥3.5 and 7.
							String rmb = "¥" + jsonObject.getString("rmb");
							String pk = jsonObject.getString("pk");
							String total = "¥" + jsonObject.getString("total");
							
							tv_rmb.setText(rmb);
							tv_pk.setText(pk);
							tv_total.setText(total);
							

						} else {  // 获取失败
							T.showLong(User_qiangbao.this, msg_str);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;

				// Code 9 lands here, so a failed request leaves the screen unchanged and shows no
				// message.
				default:
					break;
				}

			} // handleMessage
		}; // Handler

	
		// 请求 抢包信息 的 网络请求
		get_qiangbao_info();
		
		
	}

	

	/**
	 * 返回按钮
	 * @param v
	 */
	public void back_view(View v) {
		finish();
	}

}
