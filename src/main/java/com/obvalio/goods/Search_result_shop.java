/*
 * Shows paged search results for a keyword, either goods or shops, depending on the search type
 * passed in the starting intent. get_search_list sends the token, type, keywords and page number
 * in a POST on a background thread. The reply goes to myHandler on the main thread, which parses
 * it into row maps and appends them to listdata. Pulling down resets to page 1 and clears the
 * rows, and pulling up asks for the next page. CustomListAdapter draws each row from listdata with
 * a goods or shop layout chosen by the same search type, and tapping a row opens Shop_info with
 * that row's shop_id.
 */
package com.obvalio.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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

public class Search_result_shop extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private String search_keywords;
	/**
	 * Picks both how the reply is parsed (what 1 or 2) and which row layout is used; it is set
	 * once in onCreate, so all rows in one list share one layout.
	 */
	private String search_type;
	private PullToRefreshView mPullToRefreshView;

	protected HashMap<String, Object> list_item;
	private TextView tv_title;
	protected String search_result_json;

	private Bundle bb;
	private ListView my_list;
	private CustomListAdapter adapter;
	private ArrayList<Map<String, Object>> listdata;
	/**
	 * Page number sent as "p": starts at 1, is set back to 1 by header refresh and goes up by one
	 * on each footer refresh, whether or not the previous page arrived.
	 */
	int p=1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// The extras are read before init because init's first request uses search_type and
		// search_keywords.
		bb = getIntent().getExtras();
		if (bb != null) {
			search_type = bb.getString("search_type");
			search_keywords = bb.getString("search_keywords");

		} else {
			finish();
		}
		init();
		

	}

	/**
	 * Also retitles the screen with the type and keywords on each call; the token comes from
	 * shared preferences, with an empty string if none is stored, and the page goes as text, so
	 * page 3 is sent as "3".
	 */
	public void get_search_list(final String search_type,
			final String search_keywords,final int p) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("搜索结果(关键词:" + search_type +":"+ search_keywords + ")");
		String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("search_type", search_type);
		url_Params.put("search_keywords", search_keywords);
		url_Params.put("p", p+"");

		// The POST runs off the main thread, and its result comes back only through myHandler,
		// which init creates before its first call here.
		new Thread() {
			@Override
			public void run() {
				// 在这里进行 http request.网络请求相关操作
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/search_result", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				// A null data_json, as left when doPost throws, sends what 9 with no data
				// attached.
				if (data_json == null) {
					msg.what = 9; // 网络连接错误
				} else {
					// 通过Bundle对象存储需要传递的数据
					Bundle b = new Bundle();
					b.putString("data_json", data_json);
					// The search type, not the reply, picks the parser: "宝贝" sends what 1 for
					// goods rows, and any other type sends what 2 for shop rows.
					if(search_type.equals("宝贝")){
						msg.what = 1; // 网络连接成功
					}else{
						msg.what = 2; // 网络连接成功
					}
					// 把bundle对象assign给Message
					msg.setData(b);
				}
				myHandler.sendMessage(msg); // Handler 发送消息
			}
		}.start();

	}

	private void init() {

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		/**
		 * 初始化视图中listview
		 */
		my_list = (ListView) findViewById(R.id.ls_list);
		// The adapter keeps this same list object, so appends in the handler and clears on header
		// refresh appear once notifyDataSetChanged is called.
		listdata = new ArrayList<Map<String, Object>>();
		adapter = new CustomListAdapter(this, listdata);
		my_list.setAdapter(adapter);
		my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// listview的监听函数
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 indexes listdata; goods rows and shop rows both store shop_id, so a
						// tap on either kind opens that shop.
						String shop_id=(String) listdata.get(arg2).get("shop_id");
						Intent i=new Intent(Search_result_shop.this,Shop_info.class);
						bb = new Bundle();
						bb.putString("shop_id", shop_id);
						i.putExtras(bb);
						startActivity(i);
						
					}
				});
		// Created before the first get_search_list call, because the worker thread takes its
		// messages from it; handleMessage runs on the main thread, so listdata is changed only
		// there.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					search_result_json = b.getString("data_json");
					try {
						// Expected goods reply:
						// {"status":"0","msg":...,"goods_list":{"goods_list":[...]}}; the outer
						// value is read as text and parsed again to reach the inner array, whose
						// rows each give eight fields.
						JSONObject jsonObject = new JSONObject(
								search_result_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						// Any status other than "0" shows msg as a long toast and leaves the list
						// as it was.
						if (status.equals("0")) {
							String goods_list = jsonObject
									.getString("goods_list");
							JSONObject jsonObject2 = new JSONObject(goods_list);
							String goods_list2 = jsonObject2
									.getString("goods_list");
							JSONArray goods_list_arr = new JSONArray(
									goods_list2);

							// Rows are appended, not replaced, so pages pile up in order. Only
							// header refresh clears the list. An empty array adds nothing. A
							// missing key throws and ends the loop: rows already added stay in the
							// list, and the catch below still refreshes the adapter.
							for (int i = 0; i < goods_list_arr.length(); i++) {
								JSONObject goods_list_item = goods_list_arr
										.getJSONObject(i);
								list_item = new HashMap<String, Object>();
								list_item.put("goods_id",
										goods_list_item.getString("goods_id"));
								list_item.put("shop_id",
										goods_list_item.getString("shop_id"));
								list_item.put("goods_name",
										goods_list_item.getString("goods_name"));
								list_item.put("goods_price",
										goods_list_item.getString("goods_price"));
								list_item
										.put("market_goods_price",
												goods_list_item
														.getString("market_goods_price"));
								list_item.put("goods_img",
										goods_list_item.getString("goods_img"));
								list_item.put("is_service",
										goods_list_item.getString("is_service"));
								list_item.put("city",
										goods_list_item.getString("city"));

								listdata.add(list_item);
							}
							adapter.notifyDataSetChanged();
						} else {

							T.showLong(Search_result_shop.this, msg_str);
						}

					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						e.printStackTrace();

					}
					break;
				// Same flow for shops: the array sits under shop_list.shop_list, and each row
				// copies twelve fields.
				case 2:
					search_result_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(
								search_result_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						if (status.equals("0")) {
							String shop_list = jsonObject
									.getString("shop_list");
							JSONObject jsonObject2 = new JSONObject(shop_list);
							String shop_list2 = jsonObject2
									.getString("shop_list");
							JSONArray shop_list_arr = new JSONArray(shop_list2);

							for (int i = 0; i < shop_list_arr.length(); i++) {
								JSONObject shop_list_item = shop_list_arr
										.getJSONObject(i);
								list_item = new HashMap<String, Object>();
								list_item.put("shop_id",
										shop_list_item.getString("shop_id"));
								list_item.put("shop_name",
										shop_list_item.getString("shop_name"));
								list_item.put("shop_logo",
										shop_list_item.getString("shop_logo"));
								list_item.put("shop_addr",
										shop_list_item.getString("shop_addr"));
								list_item.put("gps_lat",
										shop_list_item.getString("gps_lat"));
								list_item.put("gps_lon",
										shop_list_item.getString("gps_lon"));
								list_item.put("shop_tel",
										shop_list_item.getString("shop_tel"));
								list_item.put("shop_jyfw",
										shop_list_item.getString("shop_jyfw"));
								list_item.put("shop_desc",
										shop_list_item.getString("shop_desc"));
								list_item.put("shop_cate_id",
										shop_list_item.getString("shop_cate_id"));
								list_item.put("pv",
										shop_list_item.getString("pv"));
								list_item.put("star",
										shop_list_item.getString("star"));
								listdata.add(list_item);
							}

							adapter.notifyDataSetChanged();
						} else {

							T.showLong(Search_result_shop.this, msg_str);
						}

					} catch (JSONException e) {
						// As in case 1, rows parsed before a missing field stay in the list and
						// are shown.
						adapter.notifyDataSetChanged();
						e.printStackTrace();

					}
					break;
				}
			}
		};
		get_search_list(search_type, search_keywords,p);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The body runs 1000 ms later on the main thread through postDelayed, the same thread as
		// the handler, so clearing and appending never overlap.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());
				// Resetting p and clearing the rows before the request keeps page 1 from being
				// appended after the old rows.
				p=1;
				// 从第一页重新加载,先清空旧数据
				listdata.clear();
				adapter.notifyDataSetChanged();
				get_search_list(search_type, search_keywords,p);
				// The header closes right after the request starts, not when its reply arrives;
				// the label shows the time of this pull.
				mPullToRefreshView
						.onHeaderRefreshComplete("最后刷新时间 :" + formattedDate);
				
			}
		}, 1000);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After two pulls up from a fresh load, p is 3 and the list holds pages 1, 2 and 3
				// in order, because each reply is appended.
				p++;
				get_search_list(search_type, search_keywords,p);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	/**
	 * Reads rows from the list given at construction, which is the activity's listdata.
	 */
	public class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> gridview_listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;

		/**
		 * 
		 * @param context
		 *            将Activity内的this传入
		 * @param lstImageItem
		 *            分配内存空间的数据
		 */
		public CustomListAdapter(Context context,
				List<Map<String, Object>> lstImageItem) {
			mContext = context;
			gridview_listdata = lstImageItem;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = new Net_img_ImageLoader(mContext);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取获取全部内容的条数
		 */
		@Override
		public int getCount() {
			return gridview_listdata.size();
		}

		/**
		 * 按搜索类型显示宝贝或店铺的列表项
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The branch follows search_type, which does not change while the activity lives, so a
			// recycled convertView always has the layout this branch expects.
			if(search_type.equals("宝贝")){
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.goods_list_item, null);
				}

				ImageView iv_goods_img = (ImageView) convertView
						.findViewById(R.id.iv_goods_img);
				TextView tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_goods_name);
				TextView tv_goods_price = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				TextView tv_market_price = (TextView) convertView
						.findViewById(R.id.tv_market_price);
				
				imageLoader.DisplayImage((String) gridview_listdata.get(position).get("goods_img"),
						(Activity) mContext, iv_goods_img);
				tv_goods_name.setText((String) gridview_listdata.get(position).get("goods_name"));
				// The price gets a ¥ prefix, and the market price below is drawn struck through.
				tv_goods_price.setText("¥"+gridview_listdata.get(position).get("goods_price"));
				tv_market_price.setText((String) gridview_listdata.get(position).get("market_goods_price"));
				tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			}else{
				if (convertView == null) {
					convertView = mInflater
							.inflate(R.layout.tab_faxian_list_item, null);
				}

				ImageView iv_shop_logo = (ImageView) convertView
						.findViewById(R.id.iv_shop_logo);
				TextView tv_shop_name = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				TextView tv_shop_addr = (TextView) convertView
						.findViewById(R.id.tv_shop_addr);
				TextView tv_pv = (TextView) convertView
						.findViewById(R.id.tv_pv);
				RatingBar bar=(RatingBar)findViewById(R.id.rb_sm_pingfen);
				TextView tv_juli = (TextView) convertView
						.findViewById(R.id.tv_juli);
				// listdata and gridview_listdata are the same list, so both read the same row.
				imageLoader.DisplayImage((String) listdata.get(position).get("shop_logo"),
						(Activity) mContext, iv_shop_logo);
				tv_shop_name.setText((String) listdata.get(position).get("shop_name"));
				tv_shop_addr.setText((String) listdata.get(position).get("shop_addr"));
				tv_pv.setText((String) listdata.get(position).get("pv"));
				tv_juli.setText((String) listdata.get(position).get("goods_name"));
			}

			return convertView;
		}
	}
}
