/*
 * Shows the sub-categories of one category in a grid and opens the goods list for the tapped cell.
 * onCreate reads cate_id from the launching intent. init then builds the empty grid, creates
 * myHandler, and fetches the sub-category list on a background thread. The worker posts the raw
 * reply as what 1, or what 9 when there is no reply. On the UI thread, the handler either parses
 * cate_list into lstImageItem, which the grid adapter shares, or shows a network error toast.
 * Tapping a cell passes that cell's cate_id on to Goods_list.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cate_list extends BaseActivity {
	
	private Bundle b_cate_id;
	private String cate_id;
	
	private GridView_CustomListAdapter gridview_adapter;
	private GridView gv_cate_list;
	private ArrayList<Map<String, Object>> lstImageItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cate_list);
		
		//设置上一个activity的获取的内容
		b_cate_id = this.getIntent().getExtras();
		// cate_id stays null when the intent carries no extras, and is still passed to the
		// request.
		if(b_cate_id!=null){
			cate_id = (String) b_cate_id.get("cate_id");
		}
		init();
	}

	/**获取子分类信息*/
	protected String sub_cate_list_json;
	public void get_sub_cate_list(final String temp_cate_id) {
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("cate_id", temp_cate_id);
		new Thread() {
			@Override
			public void run() {
				try {
					// data_json and b are inherited fields: they are written here on the worker
					// thread and then read by the handler.
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/get_cate_list", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 1 carries the response body, and code 9 marks a request with no body.
				Message msg = myHandler.obtainMessage();
				if(data_json==null){
					msg.what = 9;
				}else{
					b = new Bundle();
	   			    b.putString("data_json", data_json);
					msg.what = 1;
					msg.setData(b);
				}
				
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	
	
	private void init(){
		// The grid is built first so that lstImageItem and the adapter exist before any reply, and
		// the request starts last, after myHandler is set.
		init_gridview();
		//Handler操作数据
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				b = msg.getData();
				switch(msg.what){
				// Appends to lstImageItem without clearing it, so each reply adds its categories
				// after those already shown.
				case 1:
					sub_cate_list_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(sub_cate_list_json);
						// The values are discarded; a missing status or msg throws JSONException
						// and leaves the grid unchanged.
						jsonObject.getString("status");
						jsonObject.getString("msg");
						String cate_list =jsonObject.getString("cate_list");
						JSONArray cate_list_arr = new JSONArray(cate_list);
						// Each array entry becomes one grid cell, in array order: an array of 4
						// categories gives 4 cells.
						for(int j=0;j<cate_list_arr.length();j++){
							JSONObject cate_list_arr_item = cate_list_arr.getJSONObject(j);
							map = new HashMap<String, Object >();
							map.put("cate_id", cate_list_arr_item.getString("cate_id"));
							map.put("cate_name", cate_list_arr_item.getString("cate_name"));
							map.put("cate_img", cate_list_arr_item.getString("cate_img"));
							lstImageItem.add(map) ;
						}
						gridview_adapter.notifyDataSetChanged();	
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					break; 
				// Reached when the request gave no body, for example after a network exception.
				case 9:
					T.showLong(Cate_list.this, "网络连接错误,请重试");
					break;
				}
			}
		};
		get_sub_cate_list(cate_id);
	}
	
	/**
	 * Scratch field; a new map is made per category, so cells never share one map.
	 */
	protected HashMap<String, Object > map;
	/**初始化GridView*/
	public void init_gridview(){
		// The adapter receives the same lstImageItem object that the handler later fills.
		gv_cate_list = (GridView)findViewById(R.id.gv_cate_list);
		lstImageItem = new ArrayList<Map<String, Object>>();
		gridview_adapter = new GridView_CustomListAdapter(this, lstImageItem);
		gv_cate_list.setAdapter(gridview_adapter);
		
		/*
		 * GridView点击事件
		 */
		gv_cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
                                    View arg1, int arg2, long arg3) {
				//取得分类id
				String cate_id = (String) lstImageItem.get(arg2).get("cate_id");
				Intent i = new Intent(Cate_list.this, Goods_list.class);
				Bundle bb = new Bundle();
				bb.putString("cate_id", cate_id);
				i.putExtras(bb);
				//启动Activity
				Cate_list.this.startActivity(i);
			}
		});
	}
	
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		this.finish();
	}
	
	/**************************************************************GridView的定制化适配器***********************************************************/
	/**
	 * GridView的定制化适配器
	 *
	 */
	public class GridView_CustomListAdapter extends BaseAdapter{
		private Context mContext = null;
		/**
		 * The same list as the activity's lstImageItem, so appends there show after
		 * notifyDataSetChanged.
		 */
		List<Map<String, Object>> gridview_listdata = null;
	 	// 上下文
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;
		// 构造函数
		public GridView_CustomListAdapter(Context context, List<Map<String, Object>> lstImageItem) 
		{
			this.mContext = context;
			this.gridview_listdata = lstImageItem;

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
			return gridview_listdata.size();
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) 
		{
			// Recycled cells are reused, and the image and name are set again on each call.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.cate_list_item, null);
			}
			//初始化所有UI属性
			ImageView iv_cate_img = (ImageView)convertView.findViewById(R.id.iv_cate_img);
			TextView tv_cate_name = (TextView)convertView.findViewById(R.id.tv_cate_name);

			
			//分类图片
			imageLoader.DisplayImage((String) gridview_listdata.get(position).get("cate_img"), ((Activity) mContext), iv_cate_img);
			tv_cate_name.setText((String) gridview_listdata.get(position).get("cate_name"));
			
			return convertView;
		}
	}
	
}
