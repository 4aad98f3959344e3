/*
 * Runs a paged search for either goods or shops and lists the results with pull-to-refresh. The
 * search_type extra picks the mode: "宝贝" means goods, anything else means shops, and the same test
 * chooses the handler code, the row layout and the page a tap opens. get_search_list posts from a
 * worker thread, and the handler parses the reply on the main thread and appends rows to listdata,
 * which the adapter reads directly. Pulling the header clears the rows and reloads page 1, while
 * pulling the footer asks for the next page and adds its rows below the current ones.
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

public class Search_result extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	protected String search_result_json;

	/**
	 * Compared with "宝贝" in the request thread, the click listener, the handler and getView;
	 * because it never changes after onCreate, recycled row views always come from the layout for
	 * the current mode.
	 */
	private String search_type;

	private String search_keywords;

	private Bundle extras;

	private ListView my_list;

	private CustomListAdapter adapter;

	private TextView tv_title;

	/**
	 * Shared with CustomListAdapter, which holds the same list object, so adding rows here and
	 * calling notifyDataSetChanged is enough to show them.
	 */
	private ArrayList<Map<String, Object>> listdata;

	protected HashMap<String, Object> list_item;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Current page number, starting at 1, raised by footer pulls and reset by header pulls.
	 */
	int p = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		extras = this.getIntent().getExtras();
		if (extras != null) {
			search_type = extras.getString("search_type");
			search_keywords = extras.getString("search_keywords");
		} else {
			// finish() does not stop this method, so init() still runs, with search_type and
			// search_keywords left null.
			finish();
		}
		init();
	}



	// 搜索数据
	public void get_search_list(final String search_type,
			final String search_keywords, int p) {

		tv_title = (TextView) Search_result.this.findViewById(R.id.tv_title);
		tv_title.setText("搜索结果(关键词:" + search_type + ":" + search_keywords + ")");

		String token = SharePreferenceUtil.getStringValue(
				Search_result.this, "token", "");

		// 网络请求参数
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("search_type", search_type);
		url_Params.put("search_keywords", search_keywords);
		// The page goes over the wire as a decimal string, for example "2" after one footer pull.
		url_Params.put("p", p + "");

		new Thread() {
			public void run() {

				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/search_result", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if (data_json == null) {
					msg.what = 9;
				} else {
					Bundle b = new Bundle();
					b.putString("data_json", data_json);
					// The message code tells the handler which JSON shape to expect: 1 for goods
					// and 2 for shops. Code 9, for a failed request, has no case and is ignored.
					if (search_type.equals("宝贝")) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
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

		my_list = (ListView) findViewById(R.id.ls_list);

		listdata = new ArrayList<Map<String, Object>>();

		adapter = new CustomListAdapter(this, listdata);
		my_list.setAdapter(adapter);

		my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The tapped position indexes listdata directly, because the adapter shows that
				// list in order and getItem returns only the position.
				String goods_id = (String) listdata.get(arg2).get("goods_id");
				Intent intent;
				intent = new Intent(Search_result.this, Goods_info.class);
				extras = new Bundle();
				extras.putString("goods_id", goods_id);
				if (!search_type.equals("宝贝")) {
					// Shop rows have no goods_id: they open the shop page.
					intent.setClass(Search_result.this, Shop_info.class);
					extras.putString("shop_id", (String) listdata.get(arg2).get("shop_id"));
				}
				intent.putExtras(extras);
				startActivity(intent);

			}
		});

		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();

				switch (msg.what) {
				case 1:

					search_result_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(
								search_result_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						// Any status other than "0" shows the server's msg text and leaves the
						// list as it was.
						if (status.equals("0")) {
							String goods_list = jsonObject
									.getString("goods_list");

							// The reply nests the array: the outer goods_list value is itself an
							// object whose goods_list key holds the JSON array of items.
							JSONObject jsonObject1 = new JSONObject(goods_list);
							String goods_list2 = jsonObject1
									.getString("goods_list");

							JSONArray goods_list_arr = new JSONArray(
									goods_list2);

							int i;

							// A missing key in any item throws and ends the loop. Rows added
							// before it stay in listdata, and the catch below still refreshes the adapter.
							for (i = 0; i < goods_list_arr.length(); i++) {
								JSONObject goods_list_item = goods_list_arr
										.getJSONObject(i);

								list_item = new HashMap<String, Object>();

								list_item.put("goods_id",
										goods_list_item.getString("goods_id"));
								list_item.put("shop_id",
										goods_list_item.getString("shop_id"));
								list_item.put("goods_name",
										goods_list_item.getString("goods_name"));
								list_item
										.put("goods_price", goods_list_item
												.getString("goods_price"));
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

								// Rows are appended, never replaced, so each footer page adds to
								// earlier pages; only onHeaderRefresh clears the list.
								listdata.add(list_item);
							}

							adapter.notifyDataSetChanged();
						} else {
							T.showLong(Search_result.this, msg_str);
						}

					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}

					break;
				case 2:

					search_result_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(
								search_result_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						if (status.equals("0")) {
							// Same nesting as for goods: shop_list holds an object whose shop_list
							// key holds the array.
							String shop_list = jsonObject.getString("shop_list");

							JSONObject jsonObject1 = new JSONObject(shop_list);
							String shop_list2 = jsonObject1
									.getString("shop_list");

							JSONArray shop_list_arr = new JSONArray(
									shop_list2);

							int i;

							for (i = 0; i < shop_list_arr.length(); i++) {
								JSONObject shop_list_item = shop_list_arr
										.getJSONObject(i);

								list_item = new HashMap<String, Object>();

								list_item.put("shop_id",
										shop_list_item.getString("shop_id"));
								list_item.put("shop_name",
										shop_list_item.getString("shop_name"));
								list_item
										.put("shop_logo", shop_list_item
												.getString("shop_logo"));
								list_item
										.put("shop_addr",
												shop_list_item
														.getString("shop_addr"));
								list_item
										.put("gps_lat",
												shop_list_item
														.getString("gps_lat"));
								list_item
										.put("gps_lon",
												shop_list_item
														.getString("gps_lon"));
								list_item
										.put("shop_tel",
												shop_list_item
														.getString("shop_tel"));
								list_item
										.put("shop_jyfw",
												shop_list_item.getString("shop_jyfw"));
								list_item
										.put("shop_desc",
												shop_list_item
														.getString("shop_desc"));
								list_item.put(
										"shop_cate_id",
										shop_list_item.getString("shop_cate_id"));
								list_item.put("pv",
										shop_list_item.getString("pv"));
								list_item.put("star",
										shop_list_item.getString("star"));


								// A row is added only after all twelve keys are read, so an item
								// missing any of them throws and ends the loop before it is added.
								listdata.add(list_item);
							}

							adapter.notifyDataSetChanged();
						} else {
							T.showLong(Search_result.this, msg_str);
						}

					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}

					break;
				default:
					break;
				}
			};
		};

		get_search_list(search_type, search_keywords, p);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The reload runs one second later on the main thread. The header is marked done as soon
		// as the new request starts, not when its reply arrives.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());

				// A pull on the header always asks for page 1 again, in place of the old rows.
				p = 1;
				listdata.clear();
				// Notifying before the new request makes the list go empty at once instead of
				// showing old rows until page 1 returns.
				adapter.notifyDataSetChanged();
				get_search_list(search_type, search_keywords, p);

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
				// Raised before the request, so after the first load a footer pull asks for page
				// 2. The counter still goes up if that page fails or comes back empty.
				p++;
				get_search_list(search_type, search_keywords, p);

				// Completes at once, like the header, while the rows for the new page arrive later
				// through the handler.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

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

			imageLoader = new Net_img_ImageLoader(mContext);
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; callers that need data read listdata by
			// position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {

			return gridview_listdata.size();// 返回数组的长度
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (search_type.equals("宝贝")) {
				// A recycled view is reused only after every findViewById and setText below has
				// run again, so no field keeps a value from another row.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.goods_list_item,
							null);
				}

				ImageView iv_goods_img = (ImageView) convertView
						.findViewById(R.id.iv_goods_img);
				
				  TextView tv_goods_name = (TextView)
				  convertView.findViewById(R.id.tv_goods_name);
				 
				TextView tv_goods_price = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				final TextView tv_market_price = (TextView) convertView
						.findViewById(R.id.tv_market_price);

				imageLoader.DisplayImage((String) gridview_listdata
						.get(position).get("goods_img"), (Activity) mContext,
						iv_goods_img);
				
				tv_goods_name.setText((String) gridview_listdata.get(position)
						.get("goods_name"));
				  
				// Only the price gets the currency sign; the market price is shown as sent and
				// struck through below.
				tv_goods_price.setText("¥" + gridview_listdata.get(position)
						.get("goods_price"));
				  
				tv_market_price.setText((String) gridview_listdata.get(position)
						.get("market_goods_price"));

				// 中划线
				tv_market_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);

			} else {
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.tab_faxian_list_item, null);
				}

				ImageView iv_shop_logo = (ImageView) convertView
						.findViewById(R.id.iv_shop_logo);
				TextView tv_shop_name = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				TextView tv_shop_addr = (TextView) convertView
						.findViewById(R.id.tv_shop_addr);
				TextView tv_pv = (TextView) convertView.findViewById(R.id.tv_pv);
				
				RatingBar bar = (RatingBar) Search_result.this.findViewById(R.id.rb_sm_pingfen);

				TextView tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
				
				// Shop rows read from the activity's listdata, the same list this adapter holds as
				// gridview_listdata.
				imageLoader.DisplayImage(
						(String) listdata.get(position).get("shop_logo"),
						(Activity) mContext, iv_shop_logo);
				
				tv_shop_name.setText((CharSequence) listdata.get(position).get(
						"shop_name"));
				tv_shop_addr.setText((CharSequence) listdata.get(position).get(
						"shop_addr"));
				tv_pv.setText((CharSequence) listdata.get(position).get("pv"));

				tv_juli.setText((CharSequence) listdata.get(position).get("goods_name"));
			}

			return convertView;
		}
	}

}
