/*
 * Shows one product, looked up by goods_id. The id comes from the launching Intent in onCreate, or
 * from a later onNewIntent. get_gooods_info posts it to the goods_info API on a background thread,
 * and the reply comes back to myHandler on the UI thread, which fills the name, prices, stock,
 * shop fields and image gallery. The add-to-cart and buy buttons share add_gooods_2_cart, whose
 * reply arrives in the same handler as what 2, while what 9 reports a failed request from either
 * call. init must run before any request, because it creates myHandler and, through init_gallery,
 * the list and adapter the reply fills.
 */
package com.obvalio.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.shop.R;
import com.obvalio.user.User_login;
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

public class Goods_info extends  BaseActivity{
	private Gallery adv_Gallery;
	private String goods_id;
	private RadioGroup radioGroup;
	/**
	 * Raw text of the last goods_info reply, kept after it has been parsed.
	 */
	protected String goods_info_json;
	/**
	 * Holds one image row while the reply is parsed; a new map is created for each image.
	 */
	private HashMap<String, Object> item;
	private Gallery_MyGalleryAdapter advGalleryAdapter;
	/**
	 * The same list instance the adapter reads, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<Map<String, Object>> adv_listdata;
	
	private TextView tv_goods_name;
	private TextView tv_goods_price;
	private TextView tv_goods_num;
	private TextView tv_shop_name;
	private TextView tv_shop_addr;
	private ImageView tv_shop_tel;
	private TextView tv_shop_desc;
	protected String add_goods_2_cart_json;
	/**
	 * Filled only from the goods_info reply, so jinru_shop sends null until the first reply has
	 * been handled.
	 */
	protected String shop_id;
	private Bundle bb;
	private TextView tv_market_goods_price;
	
	/**
	 * Gallery position, written by the selection listener and advanced by the startAutoScroll
	 * thread.
	 */
	protected int mPosition;
	/**
	 * True from ACTION_DOWN until ACTION_UP on the gallery; the auto-scroll countdown restarts
	 * while it is set.
	 */
	protected boolean mOnTouch;
	/**
	 * startAutoScroll's thread keeps looping only while this is true.
	 */
	protected boolean mAutoScroll;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goods_info);
		// Without extras, goods_id stays null and init still sends the request with it.
		bb = this.getIntent().getExtras();
		if(bb != null)
		{
			goods_id = bb.getString("goods_id");
		}
		init();
    }//end create
	
	@Override
	protected void onNewIntent (Intent intent) {
		// When this activity is reused for a new Intent, the product is reloaded; an Intent
		// without extras keeps the current product.
		bb = intent.getExtras();
		if(bb != null)
		{
			goods_id = bb.getString("goods_id");
			
			get_gooods_info();
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Runs the POST off the UI thread and reports to myHandler: what 1 carries the body under
	 * data_json, and what 9 means doPost threw or returned null.
	 */
	public void get_gooods_info()
	{
		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("goods_id", goods_id);
		
		new Thread(){
			public void run()
			{
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/goods_info",url_Params);
    			} catch (Exception e) {
					e.printStackTrace();
				}
				
				Message msg = myHandler.obtainMessage();
				// A null here covers both an exception from doPost and a null return.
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
	
	/**
	 * to_cart is "0" from add_2_cart and "1" from go_2_buy. The token defaults to an empty string
	 * when none is stored, and attr_id is always "0". The reply comes back as what 2.
	 */
	public void add_gooods_2_cart(final String to_cart)
	{
		String token = SharePreferenceUtil.getStringValue(Goods_info.this, "token", "");
	
		Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("goods_id", goods_id);
		url_Params.put("attr_id", "0");
		url_Params.put("to_cart", to_cart);
		
		new Thread(){
			public void run()
			{
				String data_json = null;
				try {
					data_json = HttpUtil.doPost(MyUrl.web_url+"/index.php/Shop/Api/add_goods_2_cart",url_Params);
    			} catch (Exception e) {
					e.printStackTrace();
				}
				
				Message msg = myHandler.obtainMessage();
				if(data_json == null)
				{
					msg.what = 9;
				}
				else
				{
					Bundle b = new Bundle();
					b.putString("data_json",  data_json);
					msg.what = 2;
					msg.setData(b);
				}
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void init() {
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_addr = (TextView) findViewById(R.id.tv_shop_addr);
		tv_shop_desc = (TextView) findViewById(R.id.tv_shop_desc);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_market_goods_price = (TextView) findViewById(R.id.tv_market_goods_price);
		tv_shop_tel = (ImageView) findViewById(R.id.tv_shop_tel);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		
		
		myHandler = new Handler(){

			@Override
			public void handleMessage (Message msg) {
				
				b = msg.getData();
				
				switch(msg.what)
				{
				case 1:
					goods_info_json = b.getString("data_json");
					try {
						final JSONObject jsonObject = new JSONObject(goods_info_json);
					
						// The status value is not used, but getString throws JSONException if the
						// key is absent, which skips every update below.
						jsonObject.getString("status");
						String goods_info_data = jsonObject.getString("goods_info_data");
						
						JSONObject jsonObject2 = new JSONObject(goods_info_data);
						
						// Each getString throws on a missing key, so a partial reply leaves the
						// fields set before that key and skips the rest.
						tv_goods_name.setText(jsonObject2.getString("goods_name"));
						tv_goods_price.setText("¥"+jsonObject2.getString("goods_price"));
						tv_market_goods_price.setText("¥"+jsonObject2.getString("market_goods_price"));
						tv_market_goods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
						tv_goods_num.setText("库存"+jsonObject2.getString("goods_num"));
						
						// Replaced by the server's id, which the later cart and description calls
						// use.
						goods_id = jsonObject2.getString("goods_id");
						final String shop_tel = jsonObject2.getString("shop_tel");
						shop_id = jsonObject2.getString("shop_id");
						String shop_name = jsonObject2.getString("shop_name");
						String shop_addr = jsonObject2.getString("shop_addr");
						String shop_desc = jsonObject2.getString("shop_desc");
						
						tv_shop_name.setText(shop_name);
						tv_shop_addr.setText(shop_addr);
						tv_shop_desc.setText(shop_desc);
						// A new listener is set on every successful reply, so the dialog always
						// shows the latest shop_tel.
						tv_shop_tel.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								 AlertDialog.Builder dialog02 = new AlertDialog.Builder(Goods_info.this);
							     dialog02.setTitle("确定要拨打电话？");
							     dialog02.setIcon(R.drawable.ic_launcher);
							     dialog02.setMessage("电话号码："+shop_tel);
							     dialog02.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							         @Override
							         public void onClick(DialogInterface dialog, int which) {
							        	 // ACTION_CALL dials without a further prompt once the
							        	 // user confirms, and needs the CALL_PHONE permission.
							        	 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+shop_tel));  
							        	 startActivity(intent);      
							         }
							     });
							     dialog02.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							         @Override
							         public void onClick(DialogInterface dialog, int which) {
							         }
							     });
							     dialog02.create().show();
							}
							
						});
						
						String goods_img_list = jsonObject2.getString("goods_img_list");
						JSONArray goods_img_list_arr = new JSONArray(goods_img_list);
						// For example, a reply with 3 images leaves adv_listdata at size 3 and
						// creates radio buttons with ids 0, 1 and 2.
						adv_listdata.clear();
						for(int j=0; j<goods_img_list_arr.length(); j++)
						{
							JSONObject goods_img_list_item = goods_img_list_arr.getJSONObject(j);
							
							item = new HashMap<String, Object>();
							item.put("img_url", goods_img_list_item.getString("img_url"));
							adv_listdata.add(item);
						}
						advGalleryAdapter.notifyDataSetChanged();
						
						// Old indicators are removed first, so a reload through onNewIntent does
						// not stack a second set.
						radioGroup.removeAllViews();
						for (int i = 0; i < adv_listdata.size(); i++) {
							RadioButton rb = new RadioButton(Goods_info.this);
							// The id equals the image index, so radioGroup.check(position) in the
							// selection listener finds the matching button.
							rb.setId(i);
							rb.setButtonDrawable(R.drawable.gallery_mark_selector);
							// Indicators only follow the gallery; tapping them does nothing.
							rb.setClickable(false);
							radioGroup.addView(rb);
						}
						
						// Each successful goods_info reply starts one more auto-scroll thread.
						startAutoScroll();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case 2:
					// Status "0" opens Cart only when the reply's own to_cart is "1", and status
					// "1" opens User_login. The server's msg is shown as a toast in every case
					// that parses.
					add_goods_2_cart_json = b.getString("data_json");
					try {
						final JSONObject jsonObject = new JSONObject(add_goods_2_cart_json);
					
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						
						if(status.equals("0"))
						{
							
							if(jsonObject.getString("to_cart").equals("1"))
							{
								Intent i = new Intent(Goods_info.this, Cart.class);
								startActivity(i);
							}
						}
						else if(status.equals("1"))
						{
							Intent i = new Intent(Goods_info.this, User_login.class);
							startActivity(i);
						}
						
						T.showLong(Goods_info.this, msg_str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 9:
					T.showLong(Goods_info.this, "网络连接错误,请重试");
					break;
				}
			}
		};
		init_gallery();
		
		get_gooods_info();
	}
	
	
	
	/**
	 * Must run before the first reply arrives, because the handler clears and fills adv_listdata
	 * and notifies advGalleryAdapter.
	 */
	public void init_gallery()
	{
		radioGroup = (RadioGroup) findViewById(R.id.home_advs_gallery_mark);	
		adv_Gallery = (Gallery) findViewById(R.id.home_advs_gallery);
		adv_listdata = new ArrayList<Map<String, Object>>();
		advGalleryAdapter = new Gallery_MyGalleryAdapter(Goods_info.this, adv_listdata);
		adv_Gallery.setAdapter(advGalleryAdapter);
		
		adv_Gallery.setSelection(1073741823);//2的30次幂-1  即0x3fffffff
		adv_Gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
 
			@Override
			public void onItemSelected (AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The adapter position doubles as the radio button id set when the indicators were
				// built.
				radioGroup.check(arg2);
				mPosition = arg2;
			}
 
			@Override
			public void onNothingSelected (AdapterView<?> arg0) {
				
			}
			
		});
		// Returns false, so the Gallery still receives the touch and can scroll; this listener
		// only records whether a finger is down.
		adv_Gallery.setOnTouchListener(new View.OnTouchListener()
        {  
              
            public boolean onTouch (View v, MotionEvent event) {  
                switch (event.getAction()) {  
	                case MotionEvent.ACTION_DOWN:
	                	mOnTouch = true;
	                    break;  
	                case MotionEvent.ACTION_UP:
	                	mOnTouch = false;
	                    break;
                }  
                return false;  
            }  
              
        });
	}
	
	 /**
	  * Each pass waits for 30 straight 100 ms ticks with no touch held, then moves mPosition one
	  * step forward and posts it to myHandler.
	  */
	 private void startAutoScroll() {  // 实现自动滚动的函数  
  
		 new Thread()          // 一个自动滚动图片的Thread  
	     {  
	         public void run()  
	         {  
	        	 while(mAutoScroll) {
	        		 int count = 0;
	        		 while(count < 30) { // 从用户最后一次触摸之后开始计时，计时3秒之后开始自动滚动图片  
	                     try {
	                         Thread.sleep(100);   // 每100毫秒计时一次  
	                     } catch (InterruptedException e) {
	                         e.printStackTrace();  
	                     }  

	                     if(mOnTouch)
	                         count = 0;  // 如果有触摸事件，则从0开始计数  
	                     else
	                    	 count++;  
                     }  
	                 
	                 // Wraps from the last index back to 0; with 4 images, position 3 becomes 0
	                 // and position 1 becomes 2.
	                 if(mPosition == adv_listdata.size( ) - 1)  
                         mPosition = 0;  
                     else  
                    	 mPosition = mPosition + 1;   
                     // Sent as what 2 with the new position in arg1 and no data bundle.
                     Message msgMessage = myHandler.obtainMessage(2,mPosition,0);  
                     myHandler.sendMessage(msgMessage);     
	             }  
	         }  
  
	     }.start();  
	  
	 }
	public void back(View v)
	{
		finish();
	}
	
	public void open_cart(View v)
	{
		Intent i = new Intent(this, Cart.class);
		startActivity(i);
	}
	/**
	 * Same request as go_2_buy except to_cart "0".
	 */
	public void add_2_cart(View v)
	{
		add_gooods_2_cart("0");
	}
	public void go_2_buy(View v)
	{
		add_gooods_2_cart("1");
	}
	
	public void goods_desc(View v)
	{
		// No detail page is opened while goods_id is missing or empty.
		if(goods_id != null && !goods_id.equals(""))
		{
			Intent i = new Intent(this, Huodong_web.class);
			Bundle bb = new Bundle();
			// The goods id is appended as the last path segment of the description page URL.
			bb.putString("ad_url", MyUrl.web_url+"/index.php/Shop/Web/goods_desc/goods_id/"+goods_id);
			i.putExtras(bb);
			startActivity(i);
		}
	}
	
	
	public void jinru_shop(View v)
	{
		Intent i = new Intent(this, Shop_info_goods.class);
		Bundle bb = new Bundle();
		bb.putString("shop_id", shop_id);
		i.putExtras(bb);
		startActivity(i);
	}
	
	/**
	 * Backs the image gallery and reads adv_listdata directly, so getCount follows the list as the
	 * handler refills it.
	 */
	public class Gallery_MyGalleryAdapter extends BaseAdapter {
		private Context mContext = null;
		List <Map<String, Object>> listdata = null;
		private LayoutInflater mInflater;
		public Net_img_ImageLoader imageLoader;
		
		public Gallery_MyGalleryAdapter(Context context, List <Map<String, Object>> listdata) {
			this.mContext = context;
			this.listdata = listdata;
			mInflater = LayoutInflater.from(mContext);
			imageLoader = new Net_img_ImageLoader(mContext);
		}

		public Object getItem (int position)
		{
			// Returns the position itself, not the row map.
			return position;
		}

		public long getItemId (int position)
		{
			return position;
		}

		
		
		public int getCount ()
		{
			return listdata.size();
		}

		@Override
		public View getView (int position, View view, ViewGroup parent)
		{
			ImageView iv_img = new ImageView(mContext);
			imageLoader.DisplayImage(((String) listdata.get(position).get("img_url")), (Activity)mContext, iv_img);
			iv_img.setAdjustViewBounds(true);
			iv_img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv_img.setAdjustViewBounds(true);
			return iv_img;
		}
	}

}
