/*
 * Shows one shop's details for the shop_id passed in the starting intent. onCreate binds views and
 * creates myHandler in init, then starts get_shop_info, whose background POST hands the reply to
 * myHandler on the main thread. The handler fills in the name, address, view count, services, logo
 * and latest comment, and stores the coordinates and activity URL in fields. The click methods at
 * the end open other screens and pass along shop_id, the coordinates or the activity URL as they
 * stand at click time.
 */
package com.obvalio.goods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.map.Daohang;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_info extends BaseActivity {
	private TextView tv_shop_name;
	private TextView tv_shop_addr;

	Bundle b;
	Net_img_ImageLoader imageLoader;
	protected String shop_info_json;
	private String shop_id;
	private ImageView iv_tel;
	private ImageView iv_shop_logo;
	private TextView tv_pv;
	private TextView tv_zengzhifuwu;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_info);
		// init must run first because it creates myHandler, which the thread in get_shop_info
		// posts to.
		init();

		b = getIntent().getExtras();
		if (b != null) {
			shop_id = b.getString("shop_id");
			get_shop_info(shop_id);
		} else {
			// Without extras no request is sent, and the screen keeps its layout defaults.
			T.showLong(Shop_info.this, "参数错误");
		}

	}

	/**
	 * Posts the shop_id and reports back through myHandler: what 1 carries the reply, and what 9
	 * marks no response.
	 */
	public void get_shop_info(final String temp_shop_id) {
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", "asdfasdf");
		url_Params.put("shop_id", temp_shop_id);

		new Thread() {
			@Override
			public void run() {
				// 在这里进行 http request.网络请求相关操作
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/get_shop_info", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				// A null reply sends what 9, which the handler shows as a network error toast.
				if (data_json == null) {
					msg.what = 9; // 网络连接错误
				} else {
					// 通过Bundle对象存储需要传递的数据
					b = new Bundle();
					b.putString("data_json", data_json);
					msg.what = 1; // 网络连接成功
					// 把bundle对象assign给Message
					msg.setData(b);
				}
				myHandler.sendMessage(msg); // Handler 发送消息
			}
		}.start();

	}
	private LinearLayout pinglun_bg;
	private LinearLayout pinglun_btn_bg;
	private TextView tv_pinglunren;
	private TextView tv_pinglun_content;
	private void init() {
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_addr = (TextView) findViewById(R.id.tv_shop_addr);
		iv_tel = (ImageView) findViewById(R.id.iv_tel);
		iv_shop_logo = (ImageView) findViewById(R.id.shop_logo);
		tv_pv = (TextView) findViewById(R.id.tv_pv);
		tv_zengzhifuwu = (TextView) findViewById(R.id.tv_zengzhifuwu);
		imageLoader = new Net_img_ImageLoader(getApplicationContext());
		tv_pinglunren = (TextView) findViewById(R.id.tv_pinglunren);
		tv_pinglun_content = (TextView) findViewById(R.id.tv_pinglun_content);
		pinglun_btn_bg = (LinearLayout) findViewById(R.id.pinglun_btn_bg);
		pinglun_bg = (LinearLayout) findViewById(R.id.pinglun_bg);
		// handleMessage runs on the main thread, so the view updates below can be made there.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					shop_info_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(
								shop_info_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						// A status of "0" means the reply also carries shop_info (a JSON object
						// read as text), last_pinglun_num and last_pinglun.
						if (status.equals("0")) {
							String shop_info = jsonObject.getString("shop_info");
							String last_pinglun_num = jsonObject.getString("last_pinglun_num");
							String last_pinglun = jsonObject.getString("last_pinglun");
							// A count of "0" shows the comment button area and hides the comment
							// area; any other count parses last_pinglun for the commenter's name
							// and text.
							if(last_pinglun_num.equals("0")){
								pinglun_btn_bg.setVisibility(View.VISIBLE);
								pinglun_bg.setVisibility(View.GONE);
							}else{
								JSONObject  pinglun_jsonObject= new JSONObject(last_pinglun);
								String pl_name = pinglun_jsonObject.getString("pl_name");
								String pl_content = pinglun_jsonObject.getString("pl_content");
								tv_pinglunren.setText("评论人:"+pl_name);
								tv_pinglun_content.setText(pl_content);
							}
							
							// A missing key throws and skips every later update, but views already
							// set above keep their new values.
							JSONObject shop_info_json = new JSONObject(
									shop_info);
							final String shop_name = shop_info_json
									.getString("shop_name");
							final String shop_addr = shop_info_json
									.getString("shop_addr");
							final String shop_tel = shop_info_json
									.getString("shop_tel");
							String shop_logo = shop_info_json
									.getString("shop_logo");
							final String star = shop_info_json
									.getString("star");
							String pv = shop_info_json
									.getString("pv");
							String shop_jyfw = shop_info_json
									.getString("shop_jyfw");
							// Stored in the field that open_huodong sends.
							shop_huodong_url = shop_info_json
									.getString("shop_huodong_url");
							tv_pv.setText("浏览量："+pv);
							if(shop_huodong_url.equals("")){
								
							}else{
								
							}
							tv_zengzhifuwu.setText(shop_jyfw);
							// Kept in fields for daohang; until this line runs they hold empty
							// strings.
							gps_lat = shop_info_json
									.getString("gps_lat");
							gps_lon = shop_info_json
									.getString("gps_lon");
							tv_shop_name.setText(shop_name);
							tv_shop_addr.setText(shop_addr);
							// The listener is attached only after a successful reply, so the phone
							// icon does nothing before then; it keeps shop_tel for the dialog.
							iv_tel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									final AlertDialog.Builder dialog02 = new AlertDialog.Builder(Shop_info.this);
					                dialog02.setTitle("确定要拨打电话？");
					                dialog02.setIcon(R.drawable.ic_launcher);
					                dialog02.setMessage("电话号码："+shop_tel);
					                dialog02.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialog, int which) {
					                    	// ACTION_CALL places the call directly rather than
					                    	// opening the dialer, which Android allows only with
					                    	// the call-phone permission.
					                    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop_tel));
											startActivity(intent);
					                    }
					                });
					                dialog02.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialog, int which) {
					                    }
					                });
					                dialog02.create().show();
								}
							});
							imageLoader.DisplayImage(shop_logo, Shop_info.this,
									iv_shop_logo);
						} else {
							T.showLong(Shop_info.this, msg_str);
						}

					} catch (JSONException e) {
						e.printStackTrace();

					}
					break;
				case 9:
					T.showLong(Shop_info.this, "网络连接错误,请重试");
					break;

				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void btn_back(View v) {
		finish();
	}
	String gps_lat="";
	String gps_lon="";
	/**
	 * Starts as the site base URL and is replaced by shop_huodong_url from the reply, so
	 * open_huodong before the reply sends the base URL.
	 */
	String shop_huodong_url=MyUrl.web_url;
	/**
	 * Sends the coordinates stored at click time, which are empty strings before the reply
	 * arrives.
	 */
	public void daohang(View v){
		Intent i=new Intent(this,Daohang.class);
		Bundle bb=new Bundle();
		bb.putString("gps_lat", gps_lat);
		bb.putString("gps_lon", gps_lon);
		i.putExtras(bb);
		startActivity(i);
	}
	public void open_huodong(View v){
		Intent i=new Intent(this,Huodong_web.class);
		Bundle bb=new Bundle();
		bb.putString("ad_url", shop_huodong_url);
		
		i.putExtras(bb);
		startActivity(i);
	}
	/**
	 * This method and the next two only pass on shop_id, which stays null if the intent had no
	 * extras.
	 */
	public void btn_pinglun(View v){
		Intent i=new Intent(this,Pinglun.class);
		Bundle bb=new Bundle();
		bb.putString("shop_id", shop_id);
		i.putExtras(bb);
		startActivity(i);
	}
	public void btn_pinglun_list(View v){
		Intent i=new Intent(this,Pinglun_list.class);
		Bundle bb=new Bundle();
		bb.putString("shop_id", shop_id);
		i.putExtras(bb);
		startActivity(i);
	}
	public void jinru_shop(View v){
		Intent i=new Intent(this,Shop_info_goods.class);
		Bundle bb=new Bundle();
		bb.putString("shop_id", shop_id);
		i.putExtras(bb);
		startActivity(i);
	}
}
