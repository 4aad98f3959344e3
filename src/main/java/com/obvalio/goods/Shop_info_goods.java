/*
 * Shows one shop's goods in a paged grid, with the shop name, an optional banner image and a
 * pop-up list of categories. Every load goes through get_shop_info, which posts the token, shop
 * id, page p and category cate_id on a worker thread and hands the reply to myHandler on the main
 * thread. The handler rebuilds the category list and then replaces the goods when the reply is for
 * page 1, or appends them for any later page. Pulling the header resets to page 1, pulling the
 * footer moves to the next page, and picking a category resets to page 1 under the new cate_id.
 */
package com.obvalio.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class Shop_info_goods extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Built once, on the first category tap, and reused for every later tap.
	 */
	private PopupWindow popupWindow;
	private ListView fenlei_list;
	private GridView my_list;
	private FeiLei_CustomListAdapter fenlei_list_adapter;
	/**
	 * Shared with the category adapter, so each server reply refills the same list the pop-up
	 * reads.
	 */
	private List<Map<String, Object>> fenlei_list_listdata;
	private ImageView iv_ad_img;
	private TextView tv_shop_name;

	private String shop_id;
	/**
	 * One-based page number sent with each request; page 1 means the grid is replaced rather than
	 * extended.
	 */
	int p = 1;
	/**
	 * Category filter sent as-is with every request; it keeps the value "0" until a category is
	 * picked.
	 */
	String cate_id = "0";

	private Net_img_ImageLoader imageLoader;
	private ArrayList<Map<String, Object>> listdata;
	private PullToRefreshView mPullToRefreshView;
	private CustomListAdapter adapter;
	protected HashMap<String, Object> list_item;
	protected Bundle bb;
	protected String shop_goods_info_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_info_goods);
		// init must come first because it creates myHandler, which the request thread posts to.
		init();

		b = this.getIntent().getExtras();
		if (b != null) {
			shop_id = b.getString("shop_id");
			// The first load uses the initial page 1 and category "0".
			get_shop_info(shop_id);
		} else {
			T.showLong(this, "参数错误");
		}
	}

	/**
	 * The parameters are copied into the map on the calling thread, so a later change to p or
	 * cate_id does not affect a request already in flight.
	 */
	public void get_shop_info(String temp_shop_id) {
		final String token = SharePreferenceUtil.getStringValue(this, "token", "");

		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("shop_id", temp_shop_id);
		url_Params.put("p", p + "");
		url_Params.put("cate_id", cate_id);

		new Thread() {
			@Override
			public void run() {
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/shop_goods_list_info",
							url_Params);
				} catch (Exception e) {
					// When the post throws, data_json stays null and the null branch below reports
					// it.
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				// The page this reply answers, so a later change to p cannot alter how it is used.
				msg.arg1 = Integer.parseInt(url_Params.get("p"));

				if (data_json == null) {
					// Code 9 falls into the handler's default branch, so a failed request leaves
					// the screen unchanged.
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

	/**
	 * Binds the views and creates both adapters and myHandler; onCreate calls it before any
	 * request.
	 */
	private void init() {
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		my_list = (GridView) findViewById(R.id.gv_goods_list);
		listdata = new ArrayList<Map<String, Object>>();
		adapter = new CustomListAdapter(this, listdata);
		my_list.setAdapter(adapter);
		my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listdata directly, because the grid adapter is backed by
				// that same list.
				String goods_id = (String) listdata.get(position).get(
						"goods_id");

				Intent i = new Intent(Shop_info_goods.this, Goods_info.class);
				bb = new Bundle();
				bb.putString("goods_id", goods_id);
				i.putExtras(bb);
				startActivity(i);
			}

		});

		imageLoader = new Net_img_ImageLoader(getApplicationContext());

		iv_ad_img = (ImageView) findViewById(R.id.iv_ad_img);

		fenlei_list_listdata = new ArrayList<Map<String, Object>>();

		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					// Runs on the main thread, so the views and both lists are changed only here
					// and in the listeners.
					shop_goods_info_json = b.getString("data_json");

					try {
						JSONObject jsonObject = new JSONObject(
								shop_goods_info_json);
						jsonObject.getString("status");
						jsonObject.getString("msg");

						String shop_goods_cate = jsonObject.getString("shop_goods_cate");
						String shop_ad_img = jsonObject.getString("shop_ad_img");
						String shop_goods = jsonObject.getString("shop_goods");
						String shop_info = jsonObject.getString("shop_info");

						JSONObject jsonObject_shop_info = new JSONObject(shop_info);
						String shop_name = jsonObject_shop_info.getString("shop_name");

						tv_shop_name.setText(shop_name);
						// The banner is loaded only when the server sends a non-empty image
						// address.
						if (!shop_ad_img.equals("")) {
							imageLoader.DisplayImage(shop_ad_img,
									Shop_info_goods.this, iv_ad_img);
						}
						JSONArray shop_goods_cate_arr = new JSONArray(shop_goods_cate);

						// Example: a header refresh sends p=1, so arg1 is 1 and the grid empties;
						// a following footer pull sends p=2, so arg1 is 2 and its goods are
						// appended after page 1.
						if (msg.arg1 == 1) {
							listdata.clear();
						}

						// Categories are replaced on every reply, whatever the page.
						fenlei_list_listdata.clear();
						for (int j = 0; j < shop_goods_cate_arr.length(); j++) {
							JSONObject shop_goods_cate_item = shop_goods_cate_arr
									.getJSONObject(j);

							list_item = new HashMap<String, Object>();
							list_item.put("cate_id",
									shop_goods_cate_item.getString("cate_id"));
							list_item.put("cate_name",
									shop_goods_cate_item.getString("cate_name"));

							fenlei_list_listdata.add(list_item);
						}

						JSONObject jsonObject2 = new JSONObject(shop_goods);
						String goods_list = jsonObject2.getString("goods_list");

						JSONArray goods_list_arr = new JSONArray(goods_list);
						
						if(msg.arg1==1){
							listdata.clear();
						}
						for (int j = 0; j < goods_list_arr.length(); j++) {
							JSONObject goods_list_item = goods_list_arr
									.getJSONObject(j);

							// A new map for each item, since the list keeps a reference to every
							// map it is given.
							list_item = new HashMap<String, Object>();
							list_item.put("goods_id",
									goods_list_item.getString("goods_id"));
							list_item.put("shop_id",
									goods_list_item.getString("shop_id"));
							list_item.put("goods_name",
									goods_list_item.getString("goods_name"));
							list_item.put("goods_price",
									goods_list_item.getString("goods_price"));
							list_item.put("market_goods_price",
									goods_list_item.getString("market_goods_price"));
							list_item.put("goods_img",
									goods_list_item.getString("goods_img"));
							list_item.put("is_service",
									goods_list_item.getString("is_service"));
							list_item.put("city",
									goods_list_item.getString("city"));

							listdata.add(list_item);
						}

						// Reached only when all parsing succeeds. On a JSONException, any goods
						// already added stay in listdata, but the grid is not told to redraw here.
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request runs one second after the pull, on the UI thread.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				p++;
				get_shop_info(shop_id);
				// This completes the footer as soon as the request is started, not when the reply
				// arrives.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {

				Calendar c = Calendar.getInstance();
				// This timestamp only feeds the "last refreshed" label shown when the header
				// closes.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());

				// Resetting to page 1 makes the handler clear the old goods before it adds the new
				// ones.
				p = 1;
				get_shop_info(shop_id);
				mPullToRefreshView.onHeaderRefreshComplete("最后刷新时间 :" + formattedDate);
			}
		}, 1000);
	}

	public void btn_back(View v) {
		this.finish();
	}
	
	/**
	 * Click handler for the category button; the pop-up drops down under the tapped view.
	 */
	public void shangpin_fenlei(View v){
		showWindow_fenlei(v);
	}

	private void showWindow_fenlei(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.select_shop_goods_fenlei,null);

			fenlei_list = (ListView) view.findViewById(R.id.lv_list);
			// The adapter reads fenlei_list_listdata directly, so the pop-up lists whatever
			// categories the latest reply left there.
			fenlei_list_adapter = new FeiLei_CustomListAdapter(Shop_info_goods.this,fenlei_list_listdata);
			fenlei_list.setAdapter(fenlei_list_adapter);
			fenlei_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String temp_cate_id = (String) fenlei_list_listdata
							.get(position).get("cate_id");

					// The grid is cleared on the reply, because a new category starts again from
					// page 1.
					p = 1;//重新加载第一页
					cate_id = temp_cate_id;
					get_shop_info(shop_id);
					popupWindow.dismiss();
				}
			});

			// The pop-up spans the full width and is 500 pixels tall.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 500);
		}

		// Focus, outside touch and a background drawable together let a tap outside the pop-up, or
		// Back, dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable cd = new ColorDrawable(0x0000);
		popupWindow.setBackgroundDrawable(cd);
		// 设置背景透明，能够点击外面，隐藏窗口
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xpos = windowManager.getDefaultDisplay().getWidth()
				- popupWindow.getWidth();

		popupWindow.showAsDropDown(parent); //对齐左边
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Adapter for the category pop-up; each row shows the cate_name of one map in the shared list.
	 */
	public class FeiLei_CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> feilei_left_listdata = null;
		private LayoutInflater mInflater;

		public FeiLei_CustomListAdapter(Context context,
				List<Map<String, Object>> feilei_left_listdata) {
			mContext = context;
			this.feilei_left_listdata = feilei_left_listdata;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map; callers read the backing list by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return feilei_left_listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is, and only its text is reset below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_list_item, null);
			}

			TextView tv_fenlei_name = (TextView) convertView
					.findViewById(R.id.tv_fenlei_name);

			tv_fenlei_name.setText((CharSequence) feilei_left_listdata
					.get(position).get("cate_name"));

			return convertView;

		}
	}

	/**
	 * Grid adapter for the goods; the list it wraps is the activity's listdata, so adds and clears
	 * made in the handler show up after notifyDataSetChanged.
	 */
	public class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> gridview_listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;

		public CustomListAdapter(Context context,
				List<Map<String, Object>> lstImageItem) {
			this.mContext = context;
			this.gridview_listdata = lstImageItem;
			mInflater = LayoutInflater.from(mContext);
			// A separate image loader from the activity's banner loader, built from the same
			// context.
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

		@Override
		public int getCount() {
			return gridview_listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Recycled cells keep their old views, so every field is set again below for the
				// new position.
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

			// The context is cast to Activity because the loader takes one; the adapter is built
			// with the activity itself.
			imageLoader.DisplayImage(
					(String) gridview_listdata.get(position).get("goods_img"),
					(Activity) mContext, iv_goods_img);

			tv_goods_name.setText((String) gridview_listdata.get(position).get(
					"goods_name"));
			// The price is shown as given, prefixed with the yuan sign; the market price below is
			// left without it.
			tv_goods_price.setText("¥" + gridview_listdata.get(position).get(
					"goods_price"));
			tv_market_price.setText((String) gridview_listdata.get(position).get(
					"market_goods_price"));
			
			//画上横线
			tv_market_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG );

			return convertView;

		}
	}
}
