/*
 * Shows the signed-in user's saved delivery addresses in a pull-to-refresh list and opens
 * User_add_addr to add one. get_addr_list posts the stored token to user_addr_list on a worker
 * thread and hands the body to myHandler as what 1, or as what 9 when no body came back. The
 * handler runs on the main thread, rebuilds listdata from the user_addr_list array and tells
 * CustomListAdapter to redraw. The adapter holds the same list object, so clearing and refilling
 * that list in place keeps the two in step. The list is fetched on every onResume and again after
 * each pull gesture.
 */
package com.obvalio.user;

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
import android.widget.ListView;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.pull_to_refresh.PullToRefreshView;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_addr extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * The same instance is handed to the adapter in init; assigning a new list here would leave
	 * the adapter drawing the old one.
	 */
	private ArrayList<Map<String, Object>> listdata;
	private CustomListAdapter adapter;
	private ListView my_list;
	protected HashMap<String, Object> list_item;
	protected String addr_list_json;
	private PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_addr);
		init();
	}

	/**
	 * The token defaults to an empty string when none is stored and is sent as is.
	 */
	public void get_addr_list() {
		final String token = SharePreferenceUtil.getStringValue(this, "token", "");
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		new Thread() {
			public void run() {
				String data_json = null;
				try {
//					获取用户地址信息
					data_json = HttpUtil.doPost(MyUrl.web_url
							+ "/index.php/Shop/Api/user_addr_list", url_Params);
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
	/**
	 * Fetching here rather than in onCreate reloads the list each time the screen comes back, for
	 * example after returning from User_add_addr.
	 */
	protected void onResume() {
		get_addr_list();
		super.onResume();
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				b = msg.getData();
				// Only what 1 is handled, so a what 9 from get_addr_list leaves the rows already
				// on screen.
				switch (msg.what) {
				case 1:
					addr_list_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(addr_list_json);
						String status = jsonObject.getString("status");
						jsonObject.getString("msg");
						// On a status other than "0" the list keeps its old rows, but
						// notifyDataSetChanged below still runs.
						if (status.equals("0")) {
							String user_addr_list = jsonObject.getString("user_addr_list");
							JSONArray user_addr_list_arr = new JSONArray(user_addr_list);
							// Clearing before the loop makes each response replace the rows
							// instead of appending. For example, two refreshes that each return 3
							// addresses leave 3 rows, not 6.
							listdata.clear();
							for (int j = 0; j < user_addr_list_arr.length(); j++) {
								JSONObject user_addr_list_arr_item = user_addr_list_arr
										.getJSONObject(j);
								list_item = new HashMap<String, Object>();
								// Every field is read with getString, so a missing key in any item
								// throws JSONException and stops the loop. Coordinates and
								// is_default are stored as strings too.
								list_item.put("addr_id", user_addr_list_arr_item.getString("addr_id"));
								list_item.put("addr_xingming", user_addr_list_arr_item.getString("addr_xingming"));
								list_item.put("addr_name", user_addr_list_arr_item.getString("addr_name"));
								list_item.put("addr_tel", user_addr_list_arr_item.getString("addr_tel"));
								list_item.put("addr_lat", user_addr_list_arr_item.getString("addr_lat"));
								list_item.put("addr_lon", user_addr_list_arr_item.getString("addr_lon"));
								list_item.put("is_default", user_addr_list_arr_item.getString("is_default"));
								listdata.add(list_item);
							}
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}

			}
		};
	}

	public void add_addr(View v) {
		Intent i = new Intent(this, User_add_addr.class);
		startActivity(i);
	}

	public void btn_back(View v) {
		finish();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The fetch starts 1000 ms after the pull. The header is marked complete right after the
		// request thread starts, not when data arrives, so the label shows when the refresh was
		// started, formatted as yyyy-MM-dd HH:mm:ss.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());
				get_addr_list();
				mPullToRefreshView.onHeaderRefreshComplete("最后刷新时间 :" + formattedDate);
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull repeats the same full fetch with no paging parameter, so the list is
		// replaced rather than extended.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				get_addr_list();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	/**
	 * Draws rows from the activity's shared list. Each row is a map keyed by the JSON field names
	 * copied in handleMessage.
	 */
	public class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;

		public CustomListAdapter(Context context, List<Map<String, Object>> listdata) {
			mContext = context;
			this.listdata = listdata;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = new Net_img_ImageLoader(mContext);
		}

		/**
		 * Returns the position as an Integer, not the row map; row data comes from
		 * listdata.get(position).
		 */
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as is; a new one is inflated only when none is passed
			// in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_addr_list_item, null);
			}
			TextView tv_addr_xingming = (TextView) convertView.findViewById(R.id.tv_addr_xingming);
			TextView tv_addr_tel = (TextView) convertView.findViewById(R.id.tv_addr_tel);
			TextView tv_addr_name = (TextView) convertView.findViewById(R.id.tv_addr_name);
			// Values are joined by string concatenation, so a missing key would show the text null
			// after the label.
			tv_addr_xingming.setText("姓名:" + listdata.get(position).get("addr_xingming"));
			tv_addr_tel.setText("电话"+listdata.get(position).get("addr_tel"));
			tv_addr_name.setText("地址:"+listdata.get(position).get("addr_name"));
			String is_default=(String) listdata.get(position).get("is_default");
			return convertView;
		}
	}
}
