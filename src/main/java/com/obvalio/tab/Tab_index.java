/*
 * Builds the shop home screen: a three-panel sliding menu, an image carousel with dot indicators,
 * a three-cell promotion grid and a category list, all filled from one JSON request. init must run
 * first: it creates the Handler, wires every view to an empty or placeholder list, then calls
 * get_index_data. That method fetches on a worker thread and posts the JSON back as message 1. The
 * handler parses it into the shared lists and refreshes each adapter. A separate loop thread posts
 * message 2 to advance the carousel, coordinating with the touch listener through mPosition,
 * mOnTouch and mAutoScroll.
 */
package com.obvalio.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obvalio.city_select.City_select_demo;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.goods.Cate_list;
import com.obvalio.goods.Goods_info;
import com.obvalio.goods.Goods_list_cuxiao;
import com.obvalio.goods.Huodong_web;
import com.obvalio.goods.Search_box;
import com.obvalio.goods.Shop_info;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.pull_to_refresh.PullToRefreshView;
import com.obvalio.shop.R;
import com.obvalio.shop_sildingmenu.SlidingMenu;
import com.obvalio.util.BaseTools;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_index extends BaseActivity {
	private ListView my_list;
	public SimpleAdapter saImageItems;
	/**
	 * Rows for the promotion grid; top_3_ad seeds three placeholder maps, and the handler clears
	 * them and refills the list from temai_list.
	 */
	public ArrayList<Map<String, Object>> lstImageItem;
	private CustomListAdapter adapter;
	public GridView_CustomListAdapter gridview_adapter;
	protected ScrollView myscroll;
	public Map<String, Object> map;
	public Map<String, Object> item;
	/**
	 * Rows for the centre category list, appended from index_goods_cate_list by the handler;
	 * CustomListAdapter reads this same list object.
	 */
	private ArrayList<Map<String, Object>> listdata;
	protected HashMap<String, Object> list_item;
	protected String index_data_json;
	
	
	/*
	 * 手风琴相关
	 */
	SlidingMenu mSlidingMenu;
	private View leftView;
	private View rightView;
	private View centerView;
	
	private ListView cate_list;
	/**
	 * Rows for the left menu, appended from top_goods_cate_list; the click listener indexes into
	 * it by the clicked row position.
	 */
	private ArrayList<Map<String, Object>> cate_listdata;
	protected HashMap<String, Object> cate_list_item;
	private cate_list_CustomListAdapter cate_adapter;
	
	PullToRefreshView mPullToRefreshView;
	
	private Gallery adv_Gallery = null;
	private Gallery_MyGalleryAdapter advGalleryAdapter = null;
	private RadioGroup radioGroup = null;
	/**
	 * Carousel entries; the adapter, the click listener and the scroll thread all read this one
	 * list, and the handler clears and refills it on the main thread.
	 */
	private List<Map<String, Object>> adv_listdata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set before init because init looks up the sliding menu and carousel views
		// in it.
		setContentView(R.layout.l_r_menu);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Ends the auto-scroll thread with the screen.
		mAutoScroll = false;
		super.onDestroy();
	}
	
	/**
	 * Posts to the index_data endpoint and hands the reply to myHandler, so the caller returns at
	 * once and all parsing happens later on the main thread.
	 */
	public void get_index_data() {
		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", "asdfasdf");
		
		// The network call runs on its own thread; Android rejects network access on the main
		// thread.
		new Thread(){
		    public void run(){
		    	try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/index_data", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				} 
		        
		        Message msg=myHandler.obtainMessage();
		        // A null reply is sent as what 9; the handler's switch has no branch for 9, so the
		        // screen keeps its current contents.
		        if(data_json==null){
			          msg.what=9;
		        }else {
			          b=new Bundle();      
			          b.putString("data_json", data_json);
			          msg.what=1;  
			          msg.setData(b);
		        }

		          myHandler.sendMessage(msg);  
		    }
		  }.start();
	}
	
	/**
	 * Index of the carousel item now shown; set by onItemSelected on the main thread and advanced
	 * by the scroll thread.
	 */
	int mPosition = 0;
	
	/**
	 * True between a finger going down and up on the carousel; while set, the scroll thread keeps
	 * restarting its wait.
	 */
	boolean mOnTouch = false;

	/**
	 * Declared volatile because it is written on the main thread and read in the scroll thread's
	 * loop condition.
	 */
	volatile boolean mAutoScroll = true;
	
	/**
	 * Order matters here: the Handler must exist before get_index_data posts to it, and
	 * left_right_menu must run before tab_btn and index_cate_list because it is what assigns
	 * centerView.
	 */
	private void init() {
		myHandler = new Handler(){
			  public void handleMessage(Message msg) { 
				  
				  // Both branches read through the shared bundle field b; message 2 carries no
				  // bundle and uses only arg1.
				  b=msg.getData();
				  switch(msg.what){
					  case 1:	//更新首页数据
						  index_data_json=b.getString("data_json");
						  
					        try {
					        	JSONObject jsonObject = new JSONObject(index_data_json);
					        	
					        	// A reply without a status key throws here, so nothing below is
					        	// applied.
					        	jsonObject.getString("status");
					        	
					        	
					        	//top_hdp_list
					        	String hdp_list = jsonObject.getString("hdp_list");
					        	JSONArray hdp_list_arr = new JSONArray(hdp_list);
					        	
					        	// The carousel list is cleared before refilling, so a repeated
					        	// reply replaces the entries rather than appending them.
					        	adv_listdata.clear();
					        	
					        	for (int i = 0; i < hdp_list_arr.length(); i++) {
					        		JSONObject hdp_list_arr_item = hdp_list_arr.getJSONObject(i);
					        		
					        		item = new HashMap<String, Object>();
					        		item.put("hdp_img", hdp_list_arr_item.getString("hdp_img"));
					        		item.put("goods_hdp_id", hdp_list_arr_item.getString("hdp_img"));
					        		item.put("hdp_name", hdp_list_arr_item.getString("hdp_name"));
					        		item.put("hdp_url", hdp_list_arr_item.getString("hdp_url"));
					        		item.put("goods_id", hdp_list_arr_item.getString("goods_id"));
					        		item.put("shop_id", hdp_list_arr_item.getString("shop_id"));
					        		item.put("type", hdp_list_arr_item.getString("type"));
					        		adv_listdata.add(item);
								}
					        	
					        	advGalleryAdapter.notifyDataSetChanged();
					        	
					    		//指示器
					    		for (int j = 0; j < adv_listdata.size(); j++) {
					    			RadioButton rb = new RadioButton(Tab_index.this);
					    			// Each indicator's id equals its carousel index, so
					    			// radioGroup.check(position) in onItemSelected lights the
					    			// matching dot.
					    			rb.setId(j);
					    			rb.setButtonDrawable(R.drawable.gallery_mark_selector);
					    			rb.setClickable(false);
					    			radioGroup.addView(rb);
					    		}
					    		
					    		// Auto-scroll starts only once carousel data has arrived, since
					    		// the loop wraps using adv_listdata.size().
					    		startAutoScroll();
					        	
					        	//top_3_ad
					            String ad_info = jsonObject.getString("ad_info");
					            JSONObject jsonObject2 = new JSONObject(ad_info);
					            
					            String ad_img = jsonObject2.getString("ad_img");
					            final String ad_url = jsonObject2.getString("ad_url");
					            
					            ImageView iv_top_ad = (ImageView) findViewById(R.id.iv_top_ad);
					        	
					        	Net_img_ImageLoader imageLoader = new Net_img_ImageLoader(Tab_index.this);
					    		imageLoader.DisplayImage(ad_img, Tab_index.this, iv_top_ad);
					    		
					    		// An empty ad_url opens the promotion list with type qiang;
					    		// otherwise the banner opens a web page.
					    		if (ad_url.equals("")) {
					    			iv_top_ad.setOnClickListener(new View.OnClickListener() {
							    		
										@Override
										public void onClick(View arg0) {
											Intent i = new Intent(Tab_index.this,Goods_list_cuxiao.class);
											Bundle bbb = new Bundle();
											bbb.putString("type", "qiang");
											i.putExtras(bbb);
											startActivity(i);
										}
									});
								} else {
									iv_top_ad.setOnClickListener(new View.OnClickListener() {
							    		
										@Override
										public void onClick(View arg0) {
											String token = SharePreferenceUtil.getStringValue(Tab_index.this, "token", "");
											
											// The stored login token is read at click time, not at
											// parse time; with ad_url "A" and token "t" the page
											// gets "A/token/t", and with no stored token
											// "A/token/".
											String temp_ad_url = ad_url + "/token/"+token;
											
											Intent i = new Intent(Tab_index.this,Huodong_web.class);
											Bundle bbb = new Bundle();
											bbb.putString("ad_url", temp_ad_url);
											i.putExtras(bbb);
											startActivity(i);
										}
									});
								}
					    		
					    		
					    		
						        //top_3_ad_list
						        String temai_list = jsonObject.getString("temai_list");
						        JSONArray temai_list_arr = new JSONArray(temai_list);
						        
						        // Drops the three placeholder cells from top_3_ad before adding
						        // the server's entries.
						        lstImageItem.clear();
						        
						        for (int j = 0; j < temai_list_arr.length(); j++) {
									JSONObject temai_list_arr_item = temai_list_arr.getJSONObject(j);
									
									map = new HashMap<String, Object>();
									map.put("temai_img", temai_list_arr_item.getString("temai_img"));
									map.put("temai_desc", temai_list_arr_item.getString("temai_desc"));
									map.put("temai_min_desc", temai_list_arr_item.getString("temai_min_desc"));
									map.put("type", temai_list_arr_item.getString("type"));
									lstImageItem.add(map);
								}
						        
						        gridview_adapter.notifyDataSetChanged();
						        
						        
						        //index_goods_cate_list
						        String index_goods_cate_list = jsonObject.getString("index_goods_cate_list");
						        JSONArray index_goods_cate_list_arr = new JSONArray(index_goods_cate_list);
						        
						        for (int j = 0; j < index_goods_cate_list_arr.length(); j++) {
						        	JSONObject index_goods_cate_list_arr_item = index_goods_cate_list_arr.getJSONObject(j);
									
									list_item = new HashMap<String, Object>();
									list_item.put("cate_id", index_goods_cate_list_arr_item.getString("cate_id"));
									list_item.put("cate_name", index_goods_cate_list_arr_item.getString("cate_name"));
									list_item.put("cate_img", index_goods_cate_list_arr_item.getString("cate_img"));
									list_item.put("cate_ad_img", index_goods_cate_list_arr_item.getString("cate_ad_img"));
									listdata.add(list_item);
								}
						        
						        adapter.notifyDataSetChanged();
						        // Run again after the rows arrive, because index_cate_list last
						        // called it while the list was still empty.
						        BaseTools.setListViewHeightBasedOnChildren(my_list);
						        
						        
						        
						        //左边的菜单列表
						        //top_goods_cate_list
						        String top_goods_cate_list = jsonObject.getString("top_goods_cate_list");
						        JSONArray top_goods_cate_list_arr = new JSONArray(top_goods_cate_list);
						        
						        for (int j = 0; j < top_goods_cate_list_arr.length(); j++) {
						        	JSONObject top_goods_cate_list_arr_item = top_goods_cate_list_arr.getJSONObject(j);
									
						        	cate_list_item = new HashMap<String, Object>();
						        	cate_list_item.put("cate_id", top_goods_cate_list_arr_item.getString("cate_id"));
						        	cate_list_item.put("cate_name", top_goods_cate_list_arr_item.getString("cate_name"));
						        	cate_list_item.put("cate_img", top_goods_cate_list_arr_item.getString("cate_img"));
						        	cate_list_item.put("cate_ad_img", top_goods_cate_list_arr_item.getString("cate_ad_img"));
						        	cate_listdata.add(cate_list_item);
								}
						        
						        cate_adapter.notifyDataSetChanged();
						        
					        } catch (JSONException e) {
								e.printStackTrace();
							}
						  
						  break;
					  case 2: //自动滚动
						// arg1 is the index computed by the scroll thread; selecting it also fires
						// onItemSelected, which updates the dots and mPosition.
						adv_Gallery.setSelection(msg.arg1);  
						break;
				  }
			  }
		};
		
		//左右两边的菜单
		left_right_menu();
		// tab_btn receives the centre panel's context, which only exists after left_right_menu has
		// inflated it.
		tab_btn(centerView.getContext());
		
		//上面
		top_hdp_list();
		top_3_ad();
		
		//下面
		index_cate_list();
        
        // Fetching last ensures every adapter and list the handler touches has already been
        // created.
        get_index_data();
	}
	
	
	/**
	 * Inflates the left, right and centre panels into the sliding menu and binds the left category
	 * list to cate_listdata.
	 */
	public void left_right_menu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// Side panels take four fifths of the screen width; integer division happens first, so a
		// 1080-pixel screen gives 1080/5=216, times 4 = 864.
		mSlidingMenu.setAlignScreenWidth(dm.widthPixels/5*4);

		// use inflater to inflate your layout
		leftView = getLayoutInflater().inflate(R.layout.tab_index_left, null);
		rightView = getLayoutInflater().inflate(R.layout.tab_index_right, null);
		centerView = getLayoutInflater().inflate(R.layout.tab_index, null);
		
		mSlidingMenu.setLeftView(leftView);
		mSlidingMenu.setRightView(rightView);
		mSlidingMenu.setCenterView(centerView);
		
		cate_list = (ListView) leftView.findViewById(R.id.cate_list);
		
        cate_listdata = new ArrayList<Map<String, Object>>();
        cate_adapter = new cate_list_CustomListAdapter(this, cate_listdata);
        cate_list.setAdapter(cate_adapter);
        
        cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
            	
            	// The row position indexes cate_listdata directly, so the list must not change
            	// between display and click.
            	String cate_id = (String) cate_listdata.get(arg2).get("cate_id");
            	
            	Intent i = new Intent(Tab_index.this,Cate_list.class);
        		Bundle b_cate_id = new Bundle();
        		b_cate_id.putString("cate_id", cate_id);
        		i.putExtras(b_cate_id);
        		startActivity(i);
            }
        });
		
	}
	
	/**
	 * 左边菜单
	 * @param v
	 */
	public void btn_left_menu(View v) {
		mSlidingMenu.showLeftView();
	}
	
	/**
	 * 首页顶部的广告
	 */
	public void top_hdp_list() {
		// Sets up the carousel with an empty list that the handler fills later; selection, touch
		// and click listeners are attached before any data exists.
		radioGroup = (RadioGroup) findViewById(R.id.home_advs_gallery_mark);
		
		adv_Gallery = (Gallery) findViewById(R.id.home_advs_gallery);

		adv_listdata= new ArrayList<Map<String, Object>>();
		
		advGalleryAdapter = new Gallery_MyGalleryAdapter(this, adv_listdata);
		adv_Gallery.setAdapter(advGalleryAdapter);

		//让Gallery中间元素落在中间
		adv_Gallery.setSelection(Integer.MAX_VALUE / 2);
		
		adv_Gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Keeps the dot indicator and mPosition in step with manual swipes as well as
				// automatic scrolling.
				radioGroup.check(arg2);
				mPosition = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		adv_Gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					mOnTouch = true;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mOnTouch = false;
				}
				// Returning false leaves the event to the Gallery, so swipes and item clicks still
				// work while the touch state is tracked.
				return false;
			}
		});
		

		adv_Gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				T.showLong(Tab_index.this, "00000000000000000000000");
				
				// Destination priority: a shop_id other than "0" opens the shop, else a goods_id
				// other than "0" opens the product, else a non-empty hdp_url opens a web page,
				// else only a toast is shown.
				String hdp_url = (String)adv_listdata.get(arg2).get("hdp_url");
				String goods_id = (String)adv_listdata.get(arg2).get("goods_id");
				String shop_id = (String)adv_listdata.get(arg2).get("shop_id");
				
				
				// For example shop_id "0" with goods_id "12" skips this branch and opens the
				// product page for goods 12.
				if (!shop_id.equals("0")) {
					Intent i = new Intent(Tab_index.this,Shop_info.class);
					Bundle b = new Bundle();
					b.putString("shop_id", shop_id);
					i.putExtras(b);
					startActivity(i);
				} else if (!goods_id.equals("0")) {
					Intent i = new Intent(Tab_index.this,Goods_info.class);
					Bundle b = new Bundle();
					b.putString("goods_id", goods_id);
					i.putExtras(b);
					
					startActivity(i);
				} else {
					
					if (!hdp_url.equals("")) {
						Intent i = new Intent(Tab_index.this,Huodong_web.class);
						Bundle b = new Bundle();
						b.putString("ad_url", hdp_url);
						i.putExtras(b);
						
						startActivity(i);
					} else {
						T.showLong(Tab_index.this, "点击了广告");
					}
					
				}
			}
		});
		advGalleryAdapter.notifyDataSetChanged();
		
		// The final selection resets the carousel to index 0; with the list still empty at this
		// point, the visible start comes from the data load.
		adv_Gallery.setSelection(0);
	}
	
	/**
	 * Loops until onDestroy clears mAutoScroll, moving the carousel one step about every three
	 * seconds.
	 */
	private void startAutoScroll() {
		new Thread() {
			@Override
			public void run() {
				while (mAutoScroll) {
					
					int timer = 0;
					// Thirty 100 ms sleeps make a wait of about three seconds; seeing mOnTouch set
					// resets the counter, so the next step comes three seconds after the finger is
					// lifted.
					while (timer < 30) {
						timer++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (mOnTouch) {
							timer = 0;
						}
					}
					
					// Wraps after the last entry: with three entries the positions run 0, 1, 2, 0.
					if (mPosition == adv_listdata.size() - 1) {
						mPosition = 0;
					} else {
						mPosition++;
					}
					
					// The Gallery may only be changed on the main thread, so the new index is
					// posted to the handler as arg1 of message 2.
					Message msg = myHandler.obtainMessage(2, mPosition, 0);
					myHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 首页广告下方的三个小的广告
	 */
	public void top_3_ad() {
		// Fills the grid with three placeholder cells so it has its layout before the server data
		// replaces them.
		GridView gridview  = (GridView) findViewById(R.id.gv_top_3_ad);
        //生成动态数组，加入数据
        lstImageItem = new ArrayList<Map<String, Object>>();
		
		map = new HashMap<String, Object>();
		map.put("temai_img", "a");
		map.put("temai_desc", "1");
		map.put("temai_min_desc", "1");
		map.put("type", "");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("temai_img", "b");
		map.put("temai_desc", "2");
		map.put("temai_min_desc", "1");
		map.put("type", "");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("temai_img", "c");
		map.put("temai_desc", "3");
		map.put("temai_min_desc", "1");
		map.put("type", "");
		lstImageItem.add(map);
		
		gridview_adapter = new GridView_CustomListAdapter(this, lstImageItem);
		gridview.setAdapter(gridview_adapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
            	
            	// The cell's type string is passed to the promotion list screen; the placeholders
            	// carry an empty type.
            	String type = (String)lstImageItem.get(arg2).get("type");
            	
            	Intent i = new Intent(Tab_index.this,Goods_list_cuxiao.class);
    			Bundle bbb = new Bundle();
    			bbb.putString("type", type);
    			i.putExtras(bbb);
    			startActivity(i);
            }
        });
		
		
	}
	
	/**
	 * Binds the centre category list to listdata; the handler appends rows and refreshes it later.
	 */
	public void index_cate_list() {
		my_list = (ListView) centerView.findViewById(R.id.ls_list);
        listdata = new ArrayList<Map<String, Object>>();
        adapter = new CustomListAdapter(this, listdata);
        my_list.setAdapter(adapter);
        
        my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
            	
            	String cate_id = (String) listdata.get(arg2).get("cate_id");
            	
            	Intent i = new Intent(Tab_index.this,Cate_list.class);
        		Bundle b_cate_id = new Bundle();
        		b_cate_id.putString("cate_id", cate_id);
        		i.putExtras(b_cate_id);
        		startActivity(i);
            }
        });
        // Called here while listdata is still empty; the handler calls it again after rows arrive.
        BaseTools.setListViewHeightBasedOnChildren(my_list);
	}
	
	
	/**
	 * 从网络下载图片
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Downloads and decodes an image with a 6000 ms connect timeout, returning null if any
		// step throws; it blocks, so it must run off the main thread.
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			// The stream is closed only on success; the connection itself is not disconnected
			// here.
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Grid
	 */
	public class GridView_CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> gridview_listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;

		/**
		 * Keeps the caller's list object itself, so changes to lstImageItem followed by
		 * notifyDataSetChanged show up here.
		 */
		public GridView_CustomListAdapter(Context context, List<Map<String, Object>> lstImageItem) {
			mContext = context;
			this.gridview_listdata = lstImageItem;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = new Net_img_ImageLoader(mContext);
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; click handlers index the backing list
			// themselves.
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
			// Recycled cells are reused, and every field is set again below so old content never
			// shows through.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tab_index_gridview_item, null);
			}
			ImageView iv_temai_img = (ImageView) convertView.findViewById(R.id.iv_temai_img);
			TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			TextView tv_temai_min_desc = (TextView) convertView.findViewById(R.id.tv_temai_min_desc);
			
			imageLoader.DisplayImage((String) gridview_listdata.get(position).get("temai_img"), (Activity)mContext, iv_temai_img);
			
			tv_desc.setText((String) gridview_listdata.get(position).get("temai_desc"));
			tv_temai_min_desc.setText((String) gridview_listdata.get(position).get("temai_min_desc"));
			
			return convertView;
		}

	}
	
	/**
	 * 自定义适配器
	 */
	public class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;

		/**
		 * Like the grid adapter, it reads the activity's listdata by reference.
		 */
		public CustomListAdapter(Context context, List<Map<String, Object>> listdata) {
			mContext = context;
			this.listdata = listdata;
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

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tab_index_cate_list, null);
			}
			ImageView iv_cate_ad_img = (ImageView) convertView.findViewById(R.id.iv_cate_ad_img);
			
			// Only the category's ad image is shown; the name and icon stored in the row are not
			// displayed here.
			imageLoader.DisplayImage((String) listdata.get(position).get("cate_ad_img"), (Activity)mContext, iv_cate_ad_img);
			
			return convertView;
		}

	}
	
	/**
	 * cate_list自定义适配器
	 */
	public class cate_list_CustomListAdapter extends BaseAdapter {
		public Net_img_ImageLoader imageLoader;
		private Context mContext = null;
		List<Map<String, Object>> cate_listdata = null;
		private LayoutInflater mInflater;

		/**
		 * Unlike the other adapters it builds no image loader, since its rows show only text.
		 */
		public cate_list_CustomListAdapter(Context context, List<Map<String, Object>> listdata) {
			mContext = context;
			this.cate_listdata = listdata;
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
			return cate_listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tab_index_left_item, null);
			}
			
			TextView tv_cate_name = (TextView) convertView.findViewById(R.id.tv_cate_name);
			
			// The cast assumes the cate_name value stored by the handler is a String.
			tv_cate_name.setText((CharSequence) cate_listdata.get(position).get("cate_name"));
		
			
			return convertView;
		}

	}
	
	public class Gallery_MyGalleryAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;

		public Gallery_MyGalleryAdapter(Context context, List<Map<String, Object>> listdata) {
			mContext = context;
			this.listdata = listdata;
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

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh ImageView is built on every call and convertView is ignored, so no recycled
			// view carries an old image.
			ImageView iv_img = new ImageView(mContext);
			
			imageLoader.DisplayImage((String) listdata.get(position).get("hdp_img"), (Activity)mContext, iv_img);
			
			iv_img.setAdjustViewBounds(true);
			// Fills the Gallery cell and stretches the image with FIT_XY, which may distort its
			// aspect ratio.
			iv_img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
			
			return iv_img;
		}

	}
	
	
	/**
	 * Opens the search screen; the View argument is ignored.
	 */
	public void btn_search(View v) {
		Intent i = new Intent(Tab_index.this,Search_box.class);
		startActivity(i);
	}
	
	/**
	 * Opens the city selection screen; the View argument is ignored.
	 */
	public void btn_city_select(View v) {
		Intent i = new Intent(Tab_index.this,City_select_demo.class);
		startActivity(i);
	}
	
	
}
