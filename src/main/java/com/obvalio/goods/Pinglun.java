/*
 * Lets the user write a comment on a shop and post it to the server with a fixed five-star rating.
 * send_pinglun reads the text box, and get_pinglun posts on a background thread. myHandler then
 * shows the server's message and closes the screen when status is "0". A failed request shows a
 * network error toast instead.
 */
package com.obvalio.goods;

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

public class Pinglun extends BaseActivity {

	private String shop_id;
	private Bundle bb;
	protected String pinglun_json;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun);
		// shop_id stays null when the launching intent has no extras, and that null is then put
		// into the request params.
		bb=this.getIntent().getExtras();
		if(bb!=null){
			shop_id=bb.getString("shop_id");
		}
		init();
	}
	
	//提交评论
	public void get_pinglun(String pl_content,String pl_star) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");

		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("shop_id", shop_id);
		url_Params.put("pl_content", pl_content);
		url_Params.put("pl_star", pl_star);

		
		// Any exception from doPost leaves data_json null and yields what 9; otherwise the body is
		// passed as what 1.
		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/send_pinglun",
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
	

	private void init() {
		// Created during onCreate on the main thread, before any send button press can start a
		// request.
		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					// 服务器返回的参数
					pinglun_json = b.getString("data_json");

					try {
						JSONObject jsonObject = new JSONObject(pinglun_json);

						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						
						T.showLong(Pinglun.this, msg_str);
						
						// Any other status keeps the screen open so the user can edit the text and
						// send again.
						if(status.equals("0")){
							finish();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case 9:
					T.showLong(Pinglun.this, "网络连接错误,请重试");
					break;
				default:
					break;
				}

			};
		};
	}
	
	public void send_pinglun(View v){
		EditText et_pinglun_content=(EditText)this.findViewById(R.id.et_pinglun_content);
		String pl_content=et_pinglun_content.getText().toString();
		// Only the exact empty string is rejected; whitespace-only text is sent. The star value is
		// always "5".
		if(!pl_content.equals("")){
			get_pinglun(pl_content,"5");
		}else{
			T.showLong(this, "评论内容不能为空");
		}
	}
	
}
