/*
 * Shows a paged list of nearby shops from a server, filtered by category and sort order chosen in
 * two popup windows and centred on one device fix from the AMap location client. onCreate runs
 * init, which builds the reply handler; shop_list then sets up the list and adapter, and dingwei
 * configures the location client. onResume resets to page 1, requests, and starts a location fix;
 * onLocationChanged stores the coordinates and requests again. get_fujin_shop_list posts on a
 * worker thread and hands the reply to the main-thread handler, which refills the category data
 * and replaces or appends shop rows. The fields p, shop_cate_id, sort, all_lat and all_lon are
 * read each time a request is built.
 */
package com.obvalio.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.goods.Shop_info;
import com.obvalio.myshop.Add_shop_fujin;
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

/**
 * Acts as its own location listener and as both pull-to-refresh listeners, so every reload path
 * ends in get_fujin_shop_list.
 */
public class Tab_faxian extends BaseActivity implements AMapLocationListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	private ListView my_list;
	private CustomListAdapter adapter;
	/**
	 * The same list object is handed to CustomListAdapter, so the handler edits it in place and
	 * then calls notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> listdata;
	/**
	 * Scratch field reused by every parse loop; each row still gets a new map, so rows already
	 * added are never shared.
	 */
	protected HashMap<String, Object> list_item;
	public String fujin_shop_list_json;
	private PullToRefreshView swipeLayout;
	/**
	 * Page sent with each request; a reply for page 1 replaces the shown rows, any other page
	 * appends.
	 */
	private int p = 1; // 页
	/**
	 * Stays 0 until a sub-category is picked in the category popup.
	 */
	private int shop_cate_id = 0;
	/**
	 * Empty means default order; the sort_* handlers set "juli", "dianjiliang" or "pingjia".
	 */
	private String sort="";
	/**
	 * Null until the first successful fix, then the fix's degrees turned into strings.
	 */
	private String all_lat,all_lon;
	
	
	private PopupWindow popupWindow; // 分类
	private PopupWindow popupWindow_paixu; // 排序
    private FeiLei_CustomListAdapter feilei_left_adapter;
    /**
     * Refilled from every successful reply and shared with the left category adapter.
     */
    private ArrayList<Map<String, Object>> feilei_left_listdata;
    private ListView lv_fenlei_left;
    private ListView lv_fenlei_right;
    /**
     * Rebuilt on each tap in the left category list.
     */
    protected ArrayList<Map<String, Object>> feilei_right_listdata;
    protected FeiLei_CustomListAdapter feilei_right_adapter;
	
	
	//*********************高德定位客户端及参数*********************//
	 private AMapLocationClient mlocationClient;
	 private AMapLocationClientOption mLocationOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_faxian);
		init();
	}
	
	
   //*********************获取附近展位*********************//
	public void get_fujin_shop_list(String lat,String lon) {
		// Read on every call, with "" as the default when no token has been stored.
		String token = SharePreferenceUtil.getStringValue(Tab_faxian.this, "token","");
		// Filled on the calling thread, so this request keeps the filters and page it was made
		// with even if they change before the thread runs.
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("shop_cate_id", shop_cate_id+"");
		url_Params.put("sort", sort);
		url_Params.put("lat", lat);
		url_Params.put("lon", lon);
		url_Params.put("p", p+"");

		// The network call runs off the main thread; only the handler touches views.
		new Thread() {
			public void run() {
				String data_json = null;
				try {
						// Any exception leaves data_json null, which becomes a what=9 message.
						data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/get_fujin_shop_list",
								url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				// The page this reply answers, so a later change to p cannot alter how it is used.
				msg.arg1 = Integer.parseInt(url_Params.get("p"));
				// what=9 marks a failed request; the handler's case 9 does nothing, so the list
				// keeps its current rows.
				if (data_json == null) {
					msg.what = 9;
				} else {
					Bundle b = new Bundle();
					b.putString("data_json", data_json);
					msg.what =  1;
					msg.setData(b);
				}
				myHandler.sendMessage(msg); // 向Handler发送消息，更新UI
		
			}
		}.start();
	}

	private void init() {
		tab_btn(Tab_faxian.this);
		feilei_left_listdata = new ArrayList<Map<String, Object>>();
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
		
	    // Created on the main thread during init, so handleMessage runs on the main thread, where
	    // adapters and views may be changed.
	    myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				b = msg.getData();
				switch (msg.what) {
				case 1:
					fujin_shop_list_json = b.getString("data_json");
					try { 
						JSONObject jsonObject = new JSONObject(fujin_shop_list_json);
						// These two calls only check that the keys exist: getString throws for a
						// missing key, which drops the whole reply before either list changes.
						jsonObject.getString("status");
						jsonObject.getString("msg");
						String fujin_shop_list = jsonObject.getString("fujin_shop_list");
						// Each category's sub_cate_list is kept as a raw JSON string and parsed
						// only when that category is tapped.
						String shop_cate_list = jsonObject.getString("shop_cate_list");
						
						//*********************分类数据*********************//
						feilei_left_listdata.clear();
				        JSONArray shop_cate_list_arr = new JSONArray(shop_cate_list);  
				        for(int j=0;j<shop_cate_list_arr.length();j++){  
				        	JSONObject shop_cate_list_item = shop_cate_list_arr.getJSONObject(j);
						    list_item = new HashMap<String, Object>();
						    list_item.put("shop_cate_id", shop_cate_list_item.getString("shop_cate_id"));
						    list_item.put("shop_cate_name", shop_cate_list_item.getString("shop_cate_name"));
						    list_item.put("sub_cate_list", shop_cate_list_item.getString("sub_cate_list"));
						    feilei_left_listdata.add(list_item);
				        }  
						
						
						//*********************获取展位*********************//
						JSONObject fujin_json = new JSONObject(fujin_shop_list);  
						String shop_list = fujin_json.getString("shop_list");
						
				        JSONArray shop_list_arr = new JSONArray(shop_list);  
				        // arg1 is the page this reply answers. A pull-down or filter change sends
				        // p=1 and clears the list, while a pull-up with p=2 appends its rows after
				        // page 1's.
				        if (msg.arg1==1) {
				        	listdata.clear();
						}
				        // getString turns numeric JSON values into strings as well, so every map
				        // value here is a String, which the casts in the adapter and click
				        // listener rely on.
				        for(int j=0;j<shop_list_arr.length();j++){  
				        	JSONObject shop_list_item = shop_list_arr.getJSONObject(j);
						    list_item = new HashMap<String, Object>();
						    list_item.put("shop_id", shop_list_item.getString("shop_id"));
						    list_item.put("shop_name", shop_list_item.getString("shop_name"));
						    list_item.put("shop_logo", shop_list_item.getString("shop_logo"));
						    list_item.put("shop_addr", shop_list_item.getString("shop_addr"));
						    list_item.put("gps_lat", shop_list_item.getString("gps_lat"));
						    list_item.put("gps_lon", shop_list_item.getString("gps_lon"));
						    list_item.put("shop_tel", shop_list_item.getString("shop_tel"));
						    list_item.put("shop_jyfw", shop_list_item.getString("shop_jyfw"));
						    list_item.put("shop_desc", shop_list_item.getString("shop_desc"));
						    list_item.put("shop_cate_id", shop_list_item.getString("shop_cate_id"));
						    list_item.put("pv", shop_list_item.getString("pv"));
						    list_item.put("star", shop_list_item.getString("star"));
						    list_item.put("distance_str", shop_list_item.getString("distance_str"));
						    listdata.add(list_item);
				        }  
				        
				        // Needed because the adapter reads listdata directly and the ListView
				        // redraws only when notified.
				        adapter.notifyDataSetChanged(); // 刷新数据
				        
					} catch (JSONException e) {
						e.printStackTrace();
					}       
					break;
				
				//*********************Error msg*********************//
				case 9:
					break;
					
				default:
					break;
				}
			}
	    };
	   
	    shop_list();

	    
	}
	
	//*********************展位列表*********************//
	public void shop_list() {
		// Must run inside init before any reply can arrive, because the handler writes to listdata
		// and adapter.
		my_list = (ListView) findViewById(R.id.ls_list);
		listdata = new ArrayList<Map<String, Object>>();
		adapter = new CustomListAdapter(Tab_faxian.this,listdata);
		my_list.setAdapter(adapter);
		my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
			    // The row's shop_id goes to Shop_info in the extra "shop_id".
			    String shop_id = (String) listdata.get(position).get("shop_id");
			    Intent i = new Intent(Tab_faxian.this, Shop_info.class);
			    Bundle b = new Bundle();  
			    b.putString("shop_id", shop_id); 
			    i.putExtras(b); 
			    startActivity(i);
			}

		});
		
		// Only configures the client; the fix itself starts in onResume.
		dingwei();


	}
	
	
   //*********************下拉刷新*********************//
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 1000 ms delay the request is sent, and the header is marked complete at once
		// rather than when the reply arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Calendar c= Calendar.getInstance();                             
				// Builds the timestamp shown in the header's "last refreshed" label.
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");                                      
				String formattedDate=df.format(c.getTime()); 
				p = 1;//初始化
				get_fujin_shop_list(all_lat, all_lon);
				mPullToRefreshView.onHeaderRefreshComplete("最后刷新时间 :" + formattedDate);
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number is advanced before the request, so p=2 on the first pull-up. Its
				// reply is appended because its page is not 1.
				p = p+1;
				get_fujin_shop_list(all_lat, all_lon);
				// Marked complete right after dispatch; the appended rows show up later, when the
				// handler gets the reply.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
  //*********************End 下拉刷新*********************//



	protected void onPause() {
		super.onPause();
		// Stops location while paused; onResume starts it again, so each return to the screen
		// yields a fresh fix and a second request.
		mlocationClient.stopLocation();
	}

	protected void onDestroy() {
		// Frees the client before the activity is torn down.
		mlocationClient.onDestroy();
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
		// Before the first fix all_lat and all_lon are still null. startLocation then yields one
		// fix, and onLocationChanged requests again with real coordinates. Both load page 1 again.
		p = 1;
		get_fujin_shop_list(all_lat,all_lon);
		mlocationClient.startLocation();
	}
	
	//*********************高德定位*********************//
    public void dingwei(){
	    //初始化定位
	    mlocationClient = new AMapLocationClient(getApplicationContext());
	    //初始化定位参数
	    mLocationOption = new AMapLocationClientOption();
	    // One-shot mode delivers a single onLocationChanged per startLocation call.
	    mLocationOption.setOnceLocation(true);//单次定位
	    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);  //低功耗模式
	    //设置定位监听
	    mlocationClient.setLocationListener(this);
	    //设置定位参数
	    mlocationClient.setLocationOption(mLocationOption);

    }
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// An error code of 0 means success. On any other code the error is logged and shown,
			// and all_lat and all_lon keep their earlier values.
			if (amapLocation.getErrorCode() == 0) {

				double latitude = amapLocation.getLatitude();// 获取纬度
				double longitude = amapLocation.getLongitude();// 获取经度
				
				// Concatenation with "" turns a double like 36.65 into "36.65".
				all_lat = latitude+"";
				all_lon = longitude+"";

				get_fujin_shop_list(all_lat,all_lon);
				
			} else {
				Log.e("AmapError", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo()
						+ ", locationDetail:"
						+ amapLocation.getLocationDetail());
				
				T.showLong(Tab_faxian.this, amapLocation.getErrorCode()+": "+amapLocation.getErrorInfo());
				
			}
		}
	}
	
  //*********************列表适配器*********************//
	public class CustomListAdapter extends BaseAdapter {
	   /**
	    * Renders shop rows from the shared listdata; getItem returns the position, so callers read
	    * the maps from listdata directly.
	    */
	   private Context mContext = null;
	   List<Map<String, Object>> listdata = null;
	   private LayoutInflater mInflater;
	   public Net_img_ImageLoader imageLoader;
	   public CustomListAdapter(Context context, List<Map<String, Object>> listdata) {
		   mContext = context;
	       this.listdata = listdata;
	       mInflater = LayoutInflater.from(mContext);
	       imageLoader=new Net_img_ImageLoader(mContext);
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
		   return listdata.size();//返回行数
	   }
	
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) { 
	   // Inflates only when there is no recycled row. The views are then looked up on every call
	   // and each text is overwritten, so a recycled row shows nothing from its old shop.
	   if (convertView == null) {
	       convertView = mInflater.inflate(R.layout.tab_faxian_list_item, null); 
	   }
	   
	   ImageView  iv_shop_logo = (ImageView)convertView.findViewById(R.id.iv_shop_logo);
	   TextView  tv_shop_name = (TextView)convertView.findViewById(R.id.tv_shop_name);
	   TextView  tv_shop_addr  = (TextView)convertView.findViewById(R.id.tv_shop_addr);
	   TextView  tv_pv = (TextView)convertView.findViewById(R.id.tv_pv); 
	   RatingBar rb_pingfen = (RatingBar) findViewById(R.id.rb_sm_pingfen ); //评分
	   TextView  tv_juli = (TextView)convertView.findViewById(R.id.tv_juli);
	   
	   
	   // The cast to Activity holds because the adapter is only constructed with Tab_faxian.this.
	   imageLoader.DisplayImage((String) listdata.get(position).get("shop_logo"), (Activity) mContext, iv_shop_logo);
	   tv_shop_name.setText((String) listdata.get(position).get("shop_name"));
	   tv_shop_addr.setText((String) listdata.get(position).get("shop_addr"));
	   tv_pv.setText((String) listdata.get(position).get("pv"));
	   tv_juli.setText((String) listdata.get(position).get("distance_str"));


	   return convertView;
       }
    }
	/**********************start 全功能搜索 ***********************/

    public void btn_paixu(View v) {
		// The public void method taking a View fits a layout onClick binding, and v becomes the
		// anchor the popup drops below.
		this.showWindow_paixu(v);
    }
    public void btn_feilei(View v) {
		this.showWindow_fenlei(v);
    }
    
  //*********************筛选列表*********************//
  	public class FeiLei_CustomListAdapter extends BaseAdapter {
  	   private Context mContext = null;
  	   List<Map<String, Object>> feilei_left_listdata = null;
  	   private LayoutInflater mInflater;

  	   public FeiLei_CustomListAdapter(Context context, List<Map<String, Object>> feilei_left_listdata) {
  		   mContext = context;
  	       this.feilei_left_listdata = feilei_left_listdata;
  	       mInflater = LayoutInflater.from(mContext);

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
  		   return feilei_left_listdata.size();//返回行数
  	   }
  	
  	   @Override
  	   public View getView(int position, View convertView, ViewGroup parent) { 
  	   if (convertView == null) {
  	       convertView = mInflater.inflate(R.layout.select_list_item, null); 
  	   }
  	   
  	   TextView  tv_fenlei_name = (TextView)convertView.findViewById(R.id.tv_fenlei_name);


  	   tv_fenlei_name.setText((String) feilei_left_listdata.get(position).get("shop_cate_name"));



  	   return convertView;
         }
      }
  	
    //*********************分类*********************//
	private void showWindow_fenlei(View parent) {
		// The popup, its two lists and the left adapter are built on the first call only. Because
		// the left adapter holds the same feilei_left_listdata object that the handler clears and
		// refills, later openings show the categories from the latest reply.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.select_fenlei, null);
			
			lv_fenlei_left = (ListView) view.findViewById(R.id.lv_left);
			lv_fenlei_right = (ListView) view.findViewById(R.id.lv_right);
			feilei_left_adapter = new FeiLei_CustomListAdapter(Tab_faxian.this,feilei_left_listdata);
			lv_fenlei_left.setAdapter(feilei_left_adapter);
			lv_fenlei_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
				    // Parses the tapped category's sub-list. Malformed JSON is caught, leaving the
				    // right column with whatever items were parsed before the error, possibly
				    // none.
				    String sub_cate_list = (String) feilei_left_listdata.get(position).get("sub_cate_list");
				    
				    // A new list on each tap; the right listener reads it through the field, so it
				    // always indexes the list currently shown.
				    feilei_right_listdata = new ArrayList<Map<String, Object>>();

					try {
						 JSONArray feilei_right_listdata_arr = new JSONArray(sub_cate_list);  
					        for(int j=0;j<feilei_right_listdata_arr.length();j++){  
					        	JSONObject sub_shop_cate_list_item = feilei_right_listdata_arr.getJSONObject(j);
							    list_item = new HashMap<String, Object>();
							    list_item.put("shop_cate_id", sub_shop_cate_list_item.getString("shop_cate_id"));
							    list_item.put("shop_cate_name", sub_shop_cate_list_item.getString("shop_cate_name"));
							    feilei_right_listdata.add(list_item);
					        }  
					} catch (JSONException e) {
						e.printStackTrace();
					}

					feilei_right_adapter = new FeiLei_CustomListAdapter(Tab_faxian.this,feilei_right_listdata);
					lv_fenlei_right.setAdapter(feilei_right_adapter);
					lv_fenlei_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
							String right_shop_cate_id = (String) feilei_right_listdata.get(position).get("shop_cate_id");
							String right_shop_cate_name = (String) feilei_right_listdata.get(position).get("shop_cate_name");
							// The id must be a decimal integer string, otherwise parseInt throws.
							// Resetting p to 1 then makes the reply replace the current rows.
							shop_cate_id = Integer.parseInt( right_shop_cate_id ); //传入参数
							p = 1;
							get_fujin_shop_list(all_lat, all_lon);
							

							
							// The category button lives in the activity layout, not in the popup,
							// so it is looked up through the activity.
							TextView shop_cate_name=(TextView)findViewById(R.id.tv_fenlei_btn);
							shop_cate_name.setText(right_shop_cate_name);
							popupWindow.dismiss();
						}
					});
					     
				}

			});
			
			
			
			// 创建一个PopuWidow对象 
			
			popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,500);
		}

		// 使其聚集 
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// PopupWindow keeps only the last background set, so the BitmapDrawable below is the one
		// in effect.
		ColorDrawable cd = new ColorDrawable( 0 ); 
		popupWindow.setBackgroundDrawable(cd); 
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int xPos = width - popupWindow.getWidth();
		
		// Shown directly below the button that opened it.
		popupWindow.showAsDropDown(parent);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	
	}
	/**********************End 全功能搜索 ***********************/
	
	/* 显示popWindow */
	private void showWindow_paixu(View parent) {
		// Built once and reused. Its layout carries no listeners here, and the sort_* methods
		// dismiss it after a choice.
		if (popupWindow_paixu == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.select_paixu, null);

			// 创建一个PopuWindow对象
			popupWindow_paixu = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,500);
		}

		// 使其聚集 
		popupWindow_paixu.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow_paixu.setOutsideTouchable(true);

		popupWindow_paixu.setBackgroundDrawable(new BitmapDrawable());

		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);

		popupWindow_paixu.showAsDropDown(parent);

	}
	
	//进入默认排序
	public void sort_moren(View v){
		// Each sort handler sets sort, resets p to 1 so the list is replaced, relabels the button
		// and requests again. The null check allows a call before the popup was ever built.
		sort = "";
		p = 1;
		TextView btn_paixu =(TextView)findViewById(R.id.tv_paixu_btn);
		btn_paixu.setText("默认排序");
		get_fujin_shop_list(all_lat,all_lon);
		if (popupWindow_paixu != null) {
			popupWindow_paixu.dismiss();
		}
	}
	
	//进入距离排序
	public void sort_juli(View v){
		// Same steps as sort_moren, with sort "juli".
		sort = "juli";
		p = 1;
		TextView btn_paixu =(TextView)findViewById(R.id.tv_paixu_btn);
		btn_paixu.setText("距离排序");
		get_fujin_shop_list(all_lat,all_lon);
		if (popupWindow_paixu != null) {
			popupWindow_paixu.dismiss();
		}
	}
	//进入点击量排序
	public void sort_dianjiliang(View v){
		// Same steps as sort_moren, with sort "dianjiliang".
		sort = "dianjiliang";
		p = 1;
		TextView btn_paixu =(TextView)findViewById(R.id.tv_paixu_btn);
		btn_paixu.setText("点击量排序");
		get_fujin_shop_list(all_lat,all_lon);
		if (popupWindow_paixu != null) {
			popupWindow_paixu.dismiss();
		}
	}
	//进入评价排序
	public void sort_pingjia(View v){
		// Same steps as sort_moren, with sort "pingjia".
		sort = "pingjia";
		p = 1;
		TextView btn_paixu =(TextView)findViewById(R.id.tv_paixu_btn);
		btn_paixu.setText("评价排序");
		get_fujin_shop_list(all_lat,all_lon);
		if (popupWindow_paixu != null) {
			popupWindow_paixu.dismiss();
		}
	}
	
	/***********************Start 采　集*************************/
    public void shop_info_caiji(View v) {
			// Opens Add_shop_fujin without extras.
			Intent i = new Intent(Tab_faxian.this, Add_shop_fujin.class);
			startActivity(i);
    }
	/***********************End 采　集*************************/
}
