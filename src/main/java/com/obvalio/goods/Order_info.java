/*
 * Shows the checkout page for the user's cart. It fetches order data from the server and fills in
 * the address header, the price totals and a flat list of goods. It also lets the user toggle
 * paying with rmb or pk. Each network call runs on its own thread and reports back through
 * myHandler with a what code: 1 for order data, 2 and 3 for the rmb and pk toggles, and 9 for a
 * failed request. A toggle reply triggers a fresh order fetch, and onResume fetches again. The
 * selected_addr flag set from the order data gates submission.
 */
package com.obvalio.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.shop.R;
import com.obvalio.user.User_addr;
import com.obvalio.util.BaseTools;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_info extends BaseActivity {

	private ListView lv_order_list;
	/**
	 * The adapter holds this same list by reference. The handler clears and refills it, so the
	 * adapter sees each update after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> listdata;
	private CustomListAdapter adapter;
	protected HashMap<String, Object> list_item;
	private TextView tv_total;
	private TextView tv_youhui_total_price;
	private TextView tv_rmb;
	private TextView tv_pk;
	private TextView tv_addr_xingming;
	private TextView tv_addr_tel;
	private TextView tv_addr_name;
	private TextView tv_shouhuoren_lable;
	private RelativeLayout rl_shouhuo_bg;
	private TextView tv_used_rmb;
	private TextView tv_used_pk;
	private CheckBox cb_rmb_select;
	private CheckBox cb_pk_select;
	/**
	 * Raw reply strings from the most recent response of each request kind.
	 */
	protected String order_info_json;
	protected String user_rmb_json;
	protected String user_pk_json;
	
	/**
	 * True only after the latest order reply carried a non-null default_addr. btn_submit_order
	 * checks it before moving on.
	 */
	boolean selected_addr=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		// init creates myHandler, so it must run before any request. onCreate runs it before
		// onResume starts the first fetch.
		init();
	}
	
	//获取订单信息
	public void get_order_info() {
		// The token is "" when none is stored, and it is sent as is.
		String token = SharePreferenceUtil.getStringValue(this, "token", "");

		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
	
		
		// doPost runs off the main thread. Any exception leaves data_json null and yields what 9;
		// otherwise the body travels in the message bundle under "data_json".
		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/get_user_order_info",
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

	@Override
	protected void onResume() {
		// Refetching on every resume picks up an address chosen in User_addr when the user comes
		// back to this screen.
		get_order_info();
		super.onResume();
	}
	
	//设置使用余额
	public void use_rmb(final String rmb) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");

		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("rmb", rmb);

		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/use_rmb",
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
					msg.what = 2;
					msg.setData(b);
				}
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	//设置使用派卡币
	public void use_pk(final String pk) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");

		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("pk", pk);

		new Thread() {
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/use_pk",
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
					msg.what = 3;
					msg.setData(b);
				}
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	
	private void init() {
		rl_shouhuo_bg = (RelativeLayout) this.findViewById(R.id.rl_shouhuo_bg);
		tv_addr_xingming = (TextView) this.findViewById(R.id.tv_addr_xingming);
		tv_addr_tel = (TextView) this.findViewById(R.id.tv_addr_tel);
		tv_addr_name = (TextView) this.findViewById(R.id.tv_addr_name);
		tv_shouhuoren_lable = (TextView) this.findViewById(R.id.tv_shouhuoren_lable);
		lv_order_list = (ListView) this.findViewById(R.id.lv_order_list);
		tv_total = (TextView) this.findViewById(R.id.tv_total);
		tv_youhui_total_price = (TextView) this
				.findViewById(R.id.tv_youhui_total_price);
		tv_rmb=(TextView) this.findViewById(R.id.tv_rmb);
		tv_pk=(TextView) this.findViewById(R.id.tv_pk);
		tv_used_rmb=(TextView) this.findViewById(R.id.tv_used_rmb);
		tv_used_pk=(TextView)this.findViewById(R.id.tv_used_pk);
		listdata = new ArrayList<Map<String, Object>>();
		adapter = new CustomListAdapter(this, listdata);
		lv_order_list.setAdapter(adapter);
		// Tapping a row opens Goods_info with that row's goods_id in the extras.
		lv_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String goods_id = (String) listdata.get(position).get("goods_id");
				Intent i = new Intent(Order_info.this, Goods_info.class);
				Bundle bb = new Bundle();
				bb.putString("goods_id", goods_id);
				i.putExtras(bb);
				startActivity(i);
			}
		});
		
		
		//余额选择事件
		cb_rmb_select=(CheckBox)this.findViewById(R.id.cb_rmb_select);
		cb_pk_select=(CheckBox)this.findViewById(R.id.cb_pk_select);

		// These listeners fire on taps and also when the handler calls setChecked with a changed
		// state.
		cb_rmb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean is_check) {
				if(is_check){
					use_rmb("1");
				}else{
					use_rmb("0");
				}
			}
		});
		
		//派卡币
		cb_pk_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean is_check) {
				if(is_check){
					use_pk("1");
				}else{
					use_pk("0");
				}
			}
		});
		
		
		
		// Created here on the main thread, so handleMessage runs there and may update views. A
		// what 9 has no case and falls to default, which leaves the screen unchanged.
		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					// 服务器返回的参数
					order_info_json = b.getString("data_json");

					// getString throws JSONException for a missing key, so every key read below
					// must be present. At the first missing key the rest of the update is skipped,
					// and the list keeps its old rows.
					try {
						JSONObject jsonObject = new JSONObject(order_info_json);

						String status = jsonObject.getString("status");
						String msg_ = jsonObject.getString("msg");
						String default_addr = jsonObject.getString("default_addr");
						String cart_goods_list=jsonObject.getString("cart_goods_list");
						String use_rmb=jsonObject.getString("use_rmb");
						String use_pk=jsonObject.getString("use_pk");
						tv_rmb.setText(use_rmb);
						tv_pk.setText(use_pk);
						
						//如果地址为空
						if(default_addr.equals("null")){
							tv_addr_xingming.setText("请先选择地址");
							tv_addr_tel.setText("");
							tv_addr_name.setText("");
							tv_shouhuoren_lable.setText("");
							selected_addr=false;
						}else{
							selected_addr=true;
							JSONObject jsonObject2 = new JSONObject(default_addr);
							String addr_id = jsonObject2.getString("addr_id");
							String addr_xingming = jsonObject2
									.getString("addr_xingming");
							String addr_name = jsonObject2.getString("addr_name");
							String addr_tel = jsonObject2
									.getString("addr_tel");
							String addr_lat = jsonObject2.getString("addr_lat");
							String addr_lon = jsonObject2.getString("addr_lon");
							String is_default = jsonObject2
									.getString("is_default");
							tv_addr_xingming.setText(addr_xingming);
							tv_addr_tel.setText(addr_tel);
							tv_addr_name.setText(addr_name);
						}
						
						
						// cart_goods_list is parsed again as its own object. It holds
						// shop_goods_list, both totals, and the applied rmb and pk amounts.
						JSONObject jsonObject2 = new JSONObject(cart_goods_list);
						String shop_goods_list = jsonObject2
								.getString("shop_goods_list");
						//总价
						String total_price = jsonObject2.getString("total_price");
						//优惠后的价格
						String youhui_total_price = jsonObject2
								.getString("youhui_total_price");
						
						
						String used_rmb=jsonObject2.getString("rmb");
						String used_pk=jsonObject2.getString("pk");
						
						// These are exact string checks: rmb "0.00" and pk "0" mean nothing is
						// applied. Any other text, e.g. rmb "12.50", shows "(已使用12.50)" and ticks
						// the box. setChecked fires the listener only when the state changes. So
						// if the server's figure disagrees with the box, another use_rmb or use_pk
						// request goes out, followed by another refresh.
						if(used_rmb.equals("0.00")){
							tv_used_rmb.setText("");
							cb_rmb_select.setChecked(false);
						}else{
							tv_used_rmb.setText("(已使用"+used_rmb+")");
							cb_rmb_select.setChecked(true);
						}
						
						if(used_pk.equals("0")){
							tv_used_pk.setText("");
							cb_pk_select.setChecked(false);
						}else{
							tv_used_pk.setText("(已使用"+used_pk+")");
							cb_pk_select.setChecked(true);
						}
						
						
						
						// 总价
						tv_total.setText("¥" + total_price);
						tv_youhui_total_price.setText("¥" + youhui_total_price);

						// Clearing first keeps a refresh from appending the same goods again.
						listdata.clear();
						JSONArray shop_goods_list_arr = new JSONArray(shop_goods_list);
						// Shops are flattened: every goods entry of every shop becomes one row, in
						// order. For example, shops with 2 and 3 goods give 5 rows with no shop
						// headers.
						for (int j = 0; j < shop_goods_list_arr.length(); j++) {
							JSONObject shop_goods_list_item = shop_goods_list_arr
									.getJSONObject(j);

							String goods_list = shop_goods_list_item
									.getString("goods_list");
							JSONArray goods_list_arr = new JSONArray(goods_list);
							for (int i = 0; i < goods_list_arr.length(); i++) {
								JSONObject goods_list_item = 
										goods_list_arr.getJSONObject(i);
								
								String cart_goods_id=goods_list_item.getString("cart_goods_id");
								String goods_id = goods_list_item
										.getString("goods_id");
								String goods_name = goods_list_item
										.getString("goods_name");

								// 商品图片
								String goods_img = goods_list_item
										.getString("goods_img");
								
								String total_xiaoji = goods_list_item
										.getString("total_xiaoji");
								
								String goods_price = goods_list_item
										.getString("goods_price");
								String attr_id = goods_list_item
										.getString("attr_id");
								String goods_num = goods_list_item
										.getString("goods_num");
								String is_select = goods_list_item
										.getString("is_select");

								list_item = new HashMap<String, Object>();
								list_item.put("cart_goods_id", cart_goods_id);
								list_item.put("goods_id", goods_id);
								list_item.put("goods_name", goods_name);
								list_item.put("goods_img", goods_img);
								list_item.put("total_xiaoji", total_xiaoji);
								list_item.put("goods_price", goods_price);
								list_item.put("attr_id", attr_id);
								list_item.put("goods_num", goods_num);
								list_item.put("is_select", is_select);

								listdata.add(list_item);
							}

						}

						adapter.notifyDataSetChanged();
						BaseTools.setListViewHeightBasedOnChildren(lv_order_list);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case 2:
					// 服务器返回的参数
					user_rmb_json = b.getString("data_json");

					try {
						JSONObject jsonObject = new JSONObject(user_rmb_json);

						String status = jsonObject.getString("status");
						String msg_ = jsonObject.getString("msg");
						// The reply's status is not checked, so any parsable reply leads to a
						// refetch. That refetch is what updates the totals and the box state.
						get_order_info();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case 3:
					// 服务器返回的参数
					user_pk_json = b.getString("data_json");

					try {
						JSONObject jsonObject = new JSONObject(user_pk_json);

						String status = jsonObject.getString("status");
						String msg_ = jsonObject.getString("msg");
						// As with the rmb reply, any parsable reply leads straight to a refetch.
						get_order_info();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				default:
					break;
				}

			};
		};
	}

	/**
	 * Reads rows from the list it was given, not a copy, and loads each goods image through
	 * imageLoader.
	 */
	public class CustomListAdapter extends BaseAdapter {

		private Context mContext = null;

		List<Map<String, Object>> listdata = null;

		private LayoutInflater mInflater;

		public CustomListAdapter(Context context,
				List<Map<String, Object>> listdata) {
			mContext = context;
			this.listdata = listdata;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = new Net_img_ImageLoader(mContext);
		}

		public Object getItem(int position) {
			// Returns the position, not the row map; callers read row data from listdata directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused, while their views are looked up on every
			// call. Every field is set each time, so a recycled row shows no old data.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.order_info_list_item,
						null);
			}

			ImageView iv_goods_img = (ImageView) convertView
					.findViewById(R.id.iv_goods_img);
			TextView tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			TextView tv_goods_attr = (TextView) convertView
					.findViewById(R.id.tv_goods_attr);
			TextView tv_goods_price = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			TextView tv_market_goods_price = (TextView) convertView
					.findViewById(R.id.tv_market_goods_price);
			TextView tv_goods_num = (TextView) convertView
					.findViewById(R.id.tv_goods_num);

			// The cast requires the adapter's context to be an Activity, which holds because
			// Order_info passes itself.
			imageLoader.DisplayImage((String)(listdata.get(position).get("goods_img")),
					(Activity) mContext, iv_goods_img);
			tv_goods_name.setText((CharSequence) listdata.get(position).get(
					"goods_name"));
			// attr_id is shown as is in the attribute field, and the market price is left blank.
			tv_goods_attr.setText((CharSequence) listdata.get(position).get(
					"attr_id"));
			tv_goods_price.setText("¥"+listdata.get(position).get(
					"goods_price"));
			tv_market_goods_price.setText("");
			tv_goods_num.setText("数量"+listdata.get(position)
					.get("goods_num"));

			return convertView;
		}

		public Net_img_ImageLoader imageLoader;
	}

	//返回
	public void back(View v){
		finish();
	}
	
	//选择地址
	public void go_select_addr(View v){
		Intent i = new Intent(Order_info.this, User_addr.class);
		startActivity(i);
	}
	
	//提交订单
	public void btn_submit_order(View v){
		// Relies on selected_addr from the last order reply. Order_finish is started without
		// extras.
		if(!selected_addr){
			T.showLong(this, "请选择收获地址后重试");
		}else{
			Intent i = new Intent(Order_info.this, Order_finish.class);
			startActivity(i);
		}
	}
	
	
}
