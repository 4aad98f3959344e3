/*
 * Shows the goods of one category in a grid, one page at a time. cate_id and an optional type come
 * from the launching Intent. get_cate_goods_list posts them with the page number p on a background
 * thread, and myHandler on the UI thread turns the reply into rows of listdata for
 * CustomListAdapter. Pulling the header resets p to 1 so the reply replaces the list, and pulling
 * the footer raises p so the reply is appended. Tapping a cell opens Goods_info with that row's
 * goods_id.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.pull_to_refresh.PullToRefreshView;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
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

public class Goods_list extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Holds one row while the reply is parsed; a new map is created for each item.
	 */
	protected HashMap <String, Object> list_item;
	private String cate_id;
	private String type;
	private PullToRefreshView mPullToRefreshView;
	private GridView my_list;
	
	/**
	 * Shared with the adapter; handler changes show up after notifyDataSetChanged.
	 */
	protected ArrayList <Map <String, Object>> listdata;
	protected BaseAdapter adapter;
	
	private PullToRefreshView swipeLayout;
	/**
	 * Page to request next. It starts at 1, only the header refresh resets it, and each footer
	 * refresh adds one.
	 */
	private int p = 1;
	private Bundle bb;
	protected String goods_list_json;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		bb = getIntent().getExtras();
		if(bb != null)
		{
			// Uses get with a cast, so a non-String extra under these keys throws
			// ClassCastException.
			cate_id = (String) bb.get("cate_id");
			type = (String) bb.get("type");
		}
		init();
	}//end create
	
	public void get_cate_goods_list()
	{
		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("cate_id", cate_id);
		url_Params.put("p", p+"");
		// type is sent only when present, while cate_id is sent even when null.
		if(type != null) url_Params.put("type", type);
		new Thread(){
			public void run()
			{
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/goods_list",url_Params);
    			} catch (Exception e) {
					e.printStackTrace();
				}
				
				Message msg = myHandler.obtainMessage();
				// The page this reply answers, so a later change to p cannot alter how it is used.
				msg.arg1 = Integer.parseInt(url_Params.get("p"));
				if(data_json == null)
				{
					msg.what = 9;
				}
				else
				{
					Bundle b = new Bundle();
					b.putString("data_json",  data_json);
					msg.what = 1;
					msg.setData(b);
				}
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void init() {

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		

		// Created before goods_list starts the first request, because the result is delivered here.
		myHandler = new Handler(){

			@Override
			public void handleMessage (Message msg) {
				
				b = msg.getData();
				
				switch(msg.what)
				{
				// Reply for the page in arg1; what 9 carries no data and only shows a toast.
				case 1:
					goods_list_json = b.getString("data_json");
					try {
						final JSONObject jsonObject = new JSONObject(goods_list_json);
						
						// The status value is ignored, but a missing key throws and the page is
						// dropped.
						jsonObject.getString("status");
						String goods_list_data = jsonObject.getString("goods_list_data");
						
						JSONObject jsonObject2 = new JSONObject(goods_list_data);
						String goods_list = jsonObject2.getString("goods_list");
						
						JSONArray goods_list_arr = new JSONArray(goods_list);
						
						// Page 1 replaces the list and any later page appends. For example, after
						// a footer pull from p=2 the reply has arg1 3 and its items go after the
						// existing rows.
						if(msg.arg1 == 1)
						{
							listdata.clear();
						}
						for(int j=0; j<goods_list_arr.length(); j++)
						{
							JSONObject goods_list_item = goods_list_arr.getJSONObject(j);
							
							list_item = new HashMap<String, Object>();
							list_item.put("goods_id", goods_list_item.getString("goods_id"));
							list_item.put("shop_id", goods_list_item.getString("shop_id"));
							list_item.put("goods_name", goods_list_item.getString("goods_name"));
							list_item.put("goods_price", goods_list_item.getString("goods_price"));
							list_item.put("market_goods_price", goods_list_item.getString("market_goods_price"));
							list_item.put("goods_img", goods_list_item.getString("goods_img"));
							list_item.put("is_service", goods_list_item.getString("is_service"));
							// A missing key on any item throws into the catch, skipping the
							// remaining items and the notify below.
							list_item.put("city", goods_list_item.getString("city"));
							
							listdata.add(list_item);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case 9:
					T.showLong(Goods_list.this, "网络连接错误,请重试");
					break;
				}
			}
		};
		
		// goods_list creates listdata and the adapter before it requests, so the handler always has
		// a list to fill.
		goods_list();
	}
	
	
	
	
	/**
	 * Creates a fresh list and adapter each time it runs, then starts the request for the current
	 * p.
	 */
	public void goods_list() {
		my_list = (GridView) findViewById(R.id.gv_goods_list);
		listdata = new ArrayList <Map <String, Object>>();
		adapter = new CustomListAdapter(this, listdata);
		my_list.setAdapter(adapter);
		my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick (AdapterView <?> arg0, View arg1,
					int location, long arg3) {
				
				// location indexes listdata directly, because the grid shows the rows in list
				// order.
				String goods_id = (String)listdata.get(location).get("goods_id");
				
				Intent i = new Intent(Goods_list.this, Goods_info.class);
				bb = new Bundle();
				bb.putString("goods_id", goods_id);
				i.putExtras(bb);
				startActivity(i);
			}
		});
		get_cate_goods_list();
	}

	/**
	 * After a 1000 ms delay, resets to page 1 and requests it. The header is marked complete
	 * straight away with the current time, and the reply arrives later through myHandler.
	 */
	@Override
	public void onHeaderRefresh (PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run () {
				// 设置最后更新时间
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());
				// 设置更新UI和数据
				p = 1;
				get_cate_goods_list();	
				mPullToRefreshView.onHeaderRefreshComplete("最后刷新时间 :" + formattedDate);
			}
		}, 1000);
	}
	
	@Override
	public void onFooterRefresh (PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run () {
				// Moves to the next page before requesting it; the footer is marked complete
				// without waiting for the reply.
				p++;
				get_cate_goods_list();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	
	
	public void back(View v)
	{
		finish();
	}
	/**
	 * Fills goods_list_item cells, reusing convertView when the grid passes one back and inflating
	 * only when it is null.
	 */
	public class CustomListAdapter extends BaseAdapter {

		private Context mContext = null;
		List <Map <String, Object>> gridview_listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;

		// ListAdapter Constructor
		public CustomListAdapter(Context context, List <Map <String, Object>> lstImageItem) {
			mContext = context;
			gridview_listdata = lstImageItem;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = new Net_img_ImageLoader(mContext);
		}

		@Override
		public Object getItem (int position) {
			return position;
		}

		@Override
		public long getItemId (int position) {
			return position;
		}

		@Override
		public int getCount () {
			return gridview_listdata.size();
		}

		@Override
		public View getView (int position, View convertView, ViewGroup arg2) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.goods_list_item, null); // 根据布局文件实例化View

			ImageView iv_goods_img = (ImageView) convertView
					.findViewById(R.id.iv_goods_img);
			TextView tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			TextView tv_goods_price = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			TextView tv_market_price = (TextView) convertView
					.findViewById(R.id.tv_market_price);
			
			// The cast to Activity holds because Goods_list passes itself as the context.
			imageLoader
					.DisplayImage(
							(String) gridview_listdata.get(position).get(
									"goods_img"), (Activity) mContext,
							iv_goods_img);
			
			tv_goods_name.setText((String) gridview_listdata.get(position).get("goods_name"));
			// Only the current price gets the ¥ prefix; the market price is shown as received and
			// struck through.
			tv_goods_price.setText("¥"+gridview_listdata.get(position).get("goods_price"));
			tv_market_price.setText((String) gridview_listdata.get(position).get("market_goods_price"));
			tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
			
			return convertView;
		}
	}
}
