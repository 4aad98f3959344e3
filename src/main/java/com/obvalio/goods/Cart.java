/*
 * Shows the user's shopping cart as a pull-to-refresh list and sends each cart change to the
 * server. Each request method reads the saved token, posts on a new background thread, and hands
 * the raw JSON back through myHandler under its own what code: 1 for the list, 2 for delete, 3 for
 * select, 4 for add, 5 for subtract, and 9 when there is no reply. The handler runs on the thread
 * that created it in init. It rebuilds listdata and the total from a list reply, and answers each
 * change reply by requesting the list again, so rows show server state. CustomListAdapter draws
 * listdata rows and wires each row's controls back to the request methods.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.pull_to_refresh.PullToRefreshView;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
												  PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Shows total_price from the last parsed list reply, prefixed with the yuan sign.
	 */
	private TextView tv_total;
	private PullToRefreshView mPullToRefreshView;
	private ListView my_list;
	/**
	 * One flat row per cart item across all shops. The same list object is shared with the
	 * adapter, so it is cleared and refilled in place rather than replaced, and
	 * notifyDataSetChanged must follow each change.
	 */
	private ArrayList<Map<String, Object>> listdata;
	/**
	 * Page counter, reset to 1 on pull-down and raised by one on each pull-up.
	 */
	private int p=1;
	/**
	 * Copy of shop_goods_list_num from the last parsed list reply, which btn_jiesuan compares with
	 * "0"; it keeps its initial value until a list reply is parsed.
	 */
	String cart_goods_num = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		init();
	}
	/**获取购物车信息*/
	public void get_cart_info() {
		// Read on the calling thread before the worker starts; if no token is saved, the default
		// is sent as the token parameter.
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		// Network I/O runs on a plain thread, and views are only touched later inside myHandler on
		// the thread that created it.
		new Thread() {
			@Override
			public void run() {
				String data_json = null;
				try {
					// Any exception leaves data_json null, so the failure is reported as what 9
					// instead of ending the thread with an uncaught error.
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/cart_list", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// obtainMessage needs myHandler, so init must have assigned the handler before any
				// request method runs.
				Message msg = myHandler.obtainMessage();
				if(data_json==null){
					msg.what = 9;
				}else{
					Bundle b = new Bundle();
	   			    b.putString("data_json", data_json);
					msg.what = 1;
					msg.setData(b);
				}
				
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	/**删除购物车商品*/
	protected String cart_list_json;
	/**
	 * Removes one cart row on the server. The reply comes back as what 2, which toasts the
	 * server's msg and then reloads the list.
	 */
	public void del_cart_goods(final String cart_goods_id) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("cart_goods_id", cart_goods_id);
		new Thread() {
			@Override
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/del_cart_goods", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if(data_json==null){
					msg.what = 9;
				}else{
					Bundle b = new Bundle();
	   			    b.putString("data_json", data_json);
					msg.what = 2;
					msg.setData(b);
				}
				
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**修改购物车是否可选*/
	protected String del_cart_goods_json;
	/**
	 * is_select travels as the text "1" or "0". The reply comes back as what 3 and only triggers a
	 * list reload.
	 */
	public void set_cart_goods_select(final String cart_goods_id, final int is_select) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("cart_goods_id", cart_goods_id);
		url_Params.put("is_select", is_select+"");
		new Thread() {
			@Override
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/set_cart_goods_select", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if(data_json==null){
					msg.what = 9;
				}else{
					Bundle b = new Bundle();
	   			    b.putString("data_json", data_json);
					msg.what = 3;
					msg.setData(b);
				}
				
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**商品数量加*/
	protected String set_is_select_json;
	/**
	 * Asks the server to raise this row's quantity. The reply is what 4, and the reload that
	 * follows shows the new quantity and subtotal.
	 */
	public void cart_goods_add(final String cart_goods_id) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("cart_goods_id", cart_goods_id);
		new Thread() {
			@Override
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/add_cart_goods", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if(data_json==null){
					msg.what = 9;
				}else{
					Bundle b = new Bundle();
	   			    b.putString("data_json", data_json);
					msg.what = 4;
					msg.setData(b);
				}
				
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**商品数量减*/
	protected String add_cart_goods_json;
	/**
	 * Asks the server to lower this row's quantity. The reply is what 5 and, as with add, the
	 * screen changes only after the list reload.
	 */
	public void cart_goods_sub(final String cart_goods_id) {
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("cart_goods_id", cart_goods_id);
		new Thread() {
			@Override
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/sub_cart_goods", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if(data_json==null){
					msg.what = 9;
				}else{
					Bundle b = new Bundle();
	   			    b.putString("data_json", data_json);
					msg.what = 5;
					msg.setData(b);
				}
				
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	protected String sub_cart_goods_json;
	/**
	 * Order matters: myHandler is assigned before init_cart_list, because its get_cart_info starts
	 * a thread that posts to myHandler.
	 */
	private void init(){
		tv_total = (TextView)this.findViewById(R.id.tv_total);
		//购物车下拉刷新列表
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		//Handler操作数据
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// b is an inherited field that is overwritten on each message and read only within
				// this call.
				b = msg.getData();
				switch(msg.what){
				case 1:
					cart_list_json = b.getString("data_json");
					try {
						//清空listView并刷新
						listdata.clear();
						// Expected shape: an object with status, msg and cart_list. cart_list
						// holds shop_goods_list (an array of shops, each with goods_list),
						// shop_goods_list_num and total_price.
						JSONObject jsonObject = new JSONObject(cart_list_json);
						// The values are discarded; a reply lacking status or msg makes getString
						// throw JSONException, which skips the rest of the parse.
						jsonObject.getString("status");
						jsonObject.getString("msg");
						String cart_list =jsonObject.getString("cart_list");
						
						// getString returns the nested value's JSON text, which is parsed again
						// here as an object.
						JSONObject jsonObject2 = new JSONObject(cart_list);
						String shop_goods_list =jsonObject2.getString("shop_goods_list");
						String shop_goods_list_num =jsonObject2.getString("shop_goods_list_num");
						cart_goods_num = shop_goods_list_num;
						String total_price =jsonObject2.getString("total_price");
						tv_total.setText("¥"+total_price);
						
						JSONArray shop_goods_list_arr  = new JSONArray(shop_goods_list);
						// Flattens shops into rows in shop order: two shops holding 2 and 1 goods
						// give 3 rows.
						for(int j=0;j<shop_goods_list_arr.length();j++){
							JSONObject shop_goods_list_item =shop_goods_list_arr.getJSONObject(j);
							//遍历商铺下的产品信息列表
							String goods_list =shop_goods_list_item.getString("goods_list");
							JSONArray goods_list_arr  = new JSONArray(goods_list);
							for(int i=0;i<goods_list_arr.length();i++){
								JSONObject goods_list_item =goods_list_arr.getJSONObject(i);
								
								// A new map for each item, so rows never share one map even though
								// list_item is a field.
								list_item = new HashMap<String, Object >();
								list_item.put("cart_goods_id", goods_list_item.getString("cart_goods_id"));
								list_item.put("goods_id", goods_list_item.getString("goods_id"));
								list_item.put("goods_name", goods_list_item.getString("goods_name"));
								list_item.put("goods_img", goods_list_item.getString("goods_img"));
								list_item.put("total_xiaoji", goods_list_item.getString("total_xiaoji"));
								list_item.put("goods_price", goods_list_item.getString("goods_price"));
								list_item.put("attr_id", goods_list_item.getString("attr_id"));
								list_item.put("goods_num", goods_list_item.getString("goods_num"));
								// Kept as text; getView checks it against "1".
								list_item.put("is_select", goods_list_item.getString("is_select"));
								listdata.add(list_item);
							}
						}
						adapter.notifyDataSetChanged();	
					} catch (JSONException e) {
						// The list may already be cleared or partly filled.
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					} 
					break;
				case 2:
					// Only the delete reply's msg is shown to the user; the list reload follows
					// it.
					del_cart_goods_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(del_cart_goods_json);
						jsonObject.getString("status");
						String msg_str =jsonObject.getString("msg");
						T.showLong(Cart.this, msg_str);
						get_cart_info();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					// Select, add and subtract replies are only checked for status and msg before
					// the list is fetched again.
					set_is_select_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(set_is_select_json);
						jsonObject.getString("status");
						jsonObject.getString("msg");
						get_cart_info();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					add_cart_goods_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(add_cart_goods_json);
						jsonObject.getString("status");
						jsonObject.getString("msg");
						get_cart_info();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 5:
					sub_cart_goods_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(sub_cart_goods_json);
						jsonObject.getString("status");
						jsonObject.getString("msg");
						get_cart_info();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		//购物车列表
		init_cart_list();
	}
	
	private CustomListAdapter adapter;
	protected HashMap<String, Object > list_item;
	/**
	 * Binds the empty listdata to the ListView before the first fetch, so case 1 has a list and
	 * adapter to fill.
	 */
	private void init_cart_list(){
		//ListView
		my_list = (ListView)findViewById(R.id.ls_list);
		listdata = new ArrayList<Map<String, Object>>();
		adapter = new CustomListAdapter(this, listdata);
		
		//数据绑定到适配器
		my_list.setAdapter(adapter);
		get_cart_info();
	}
	
	
	/**
	 * 结算
	 * @param v
	 */
	public void btn_jiesuan(View v){
		// Only the exact string "0" from the last list reply blocks checkout; any other value,
		// including the initial one, opens Order_info.
		if(cart_goods_num.equals("0")){
			T.showLong(this, "购物车为空,请先添加商品");
		}else{
			Intent i = new Intent(this, Order_info.class);
			startActivity(i);
		}
	}
	

	/******************************下拉刷新上拉加载**************/
	/**
	 * 下拉刷新
	 * */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The runnable runs on the UI thread after 1000 ms. get_cart_info returns at once, so the
		// header is marked complete before the new list arrives, and the rows update later through
		// case 1.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				// Uses the device clock and the default locale, giving year-month-day
				// hour:minute:second for the "last refreshed" label.
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				String formattedDate = df.format(c.getTime());
				//请求数据操作
				p=1;
				get_cart_info();
				mPullToRefreshView.onHeaderRefreshComplete("最后刷新时间 :"+formattedDate);
			}
		}, 1000);
	}
	
	/**
	 * 上拉加载
	 * @param view
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Same flow as pull-down: after 1000 ms, p is raised by one, the whole cart is requested
		// again, and the footer is closed before the reply arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				//请求数据操作
				p=p+1;
				get_cart_info();
				// 结束刷新
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
		
	
	/***************************************************ListView的定制化适配器配***********************************************************/
	/**
	 * ListView的定制化适配器
	 *
	 */
	public class CustomListAdapter extends BaseAdapter{
		private Context mContext = null;
		/**
		 * The same object as the activity's listdata, so clears and adds made there appear here
		 * after notifyDataSetChanged.
		 */
		List<Map<String, Object>> listdata = null;
	 	// 上下文
		private LayoutInflater mInflater;
		/**
		 * One image loader per adapter, shared by every row.
		 */
		public Net_img_ImageLoader imageLoader;
		// 构造函数
		public CustomListAdapter(Context context, List<Map<String, Object>> listdata) 
		{
			this.mContext = context;
			this.listdata = listdata;

			mInflater = LayoutInflater.from(mContext); //渲染布局
			//实例网络图片类
			imageLoader = new Net_img_ImageLoader(this.mContext); 	
		}
	 
		
		public Object getItem(int position) 
		{
			return position;
		}
	 
		public long getItemId(int position) 
		{
			return position;
		}
	 
		@Override
		public int getCount() 
		{
			// Row count follows listdata directly, so it changes as soon as the handler edits that
			// list.
			return listdata.size();
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) 
		{
			// Recycled row views are reused, and every view below is filled again on each call so
			// nothing from the earlier row stays visible.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.cart_list_item, null);
			}
			
		
			final CheckBox cb_is_select = (CheckBox)convertView.findViewById(R.id.cb_is_select);
			ImageView iv_goods_img =(ImageView)convertView.findViewById(R.id.iv_goods_img);
			TextView tv_goods_name =(TextView)convertView.findViewById(R.id.tv_goods_name);
			TextView tv_goods_attr =(TextView)convertView.findViewById(R.id.tv_goods_attr);
			TextView tv_goods_price =(TextView)convertView.findViewById(R.id.tv_goods_price);
			TextView tv_total_xiaoji =(TextView)convertView.findViewById(R.id.tv_total_xiaoji);
			TextView tv_goods_num =(TextView)convertView.findViewById(R.id.tv_goods_num);
			
			TextView tv_sub_goods =(TextView)convertView.findViewById(R.id.tv_sub_goods);
			TextView tv_add_goods =(TextView)convertView.findViewById(R.id.tv_add_goods);
			
			
			//商品图片
			imageLoader.DisplayImage((String) listdata.get(position).get("goods_img"), ((Activity) mContext), iv_goods_img);
			// Row values are Strings from getString, so these casts hold for rows built by case 1.
			tv_goods_name.setText((CharSequence) listdata.get(position).get("goods_name"));
			tv_goods_attr.setText((CharSequence) listdata.get(position).get("attr_id"));
			tv_goods_price.setText("当前价格:¥"+listdata.get(position).get("goods_price"));
			tv_total_xiaoji.setText("小计:¥"+listdata.get(position).get("total_xiaoji"));
			tv_goods_num.setText((CharSequence) listdata.get(position).get("goods_num"));
			
			
			//是否选中，先移除复用视图上旧行的监听，避免setChecked触发旧商品的请求
			cb_is_select.setOnCheckedChangeListener(null);
			// Any value other than "1", such as "0", shows the box unchecked.
			if(((String) listdata.get(position).get("is_select")).equals("1")){
				cb_is_select.setChecked(true);
			}else{
				cb_is_select.setChecked(false);
			}
			
			// Captured per bind so each listener acts on the row shown now, not on the row the
			// recycled view held before.
			final String cart_goods_id = (String) listdata.get(position).get("cart_goods_id");
			// Attached only after setChecked, so binding a row never sends a select request; only
			// a user tap does.
			cb_is_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if(isChecked){
						set_cart_goods_select(cart_goods_id,1);
					}else{
						set_cart_goods_select(cart_goods_id,0);
					}
					
				}
			});
			
			
			ImageView iv_del_cart_goods = (ImageView)convertView.findViewById(R.id.iv_del_cart_goods);
			// setOnClickListener replaces the earlier row's listener on a recycled view, so a tap
			// acts on the current cart_goods_id.
			iv_del_cart_goods.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//删除购物车商品
					del_cart_goods(cart_goods_id);
				}
			});
			
			// The quantity is not changed locally; tv_goods_num updates only when the reload after
			// the what 4 reply redraws the row.
			tv_add_goods.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//商品数量加
					cart_goods_add(cart_goods_id);
				}
			});
			
			tv_sub_goods.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//商品数量减
					cart_goods_sub(cart_goods_id);
				}
			});
			
			
			return convertView;
		}
	}
	
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		// Closes the cart and returns to the previous activity on the back stack.
		this.finish();
	}
	
	
}
