/*
 * Shows a full-screen ad image loaded from the "ad_img" extra, with a countdown that ticks once a
 * second; when the count reaches zero the screen closes and opens Tab_index. Tapping close
 * shortens the countdown, while tapping the image, when "ad_url" is not empty, opens that link in
 * Ad_MyWebView and stops the countdown. The runnable reposts itself after each tick until is_stop
 * is set or its callback is removed.
 */
package com.obvalio.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.net_img.Net_img_ImageLoader;
import com.obvalio.shop.R;

import com.obvalio.tab.Tab_index;

public class Ad extends BaseActivity implements View.OnClickListener{
	private ImageView iv_ad;
	private TextView tv_miao;
	private TextView tv_btn_close;
	
	private String ad_img;
	private String ad_url;
	
	/**
	 * Each tick decrements before displaying, so the shown values run 3, 2, 1, 0 and the ad closes
	 * after four ticks, about four seconds.
	 */
	int miao = 4;
	boolean is_stop = false;
	
	Net_img_ImageLoader imageLoader;
	
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
    	
        @Override
        public void run() {
        	miao--;
        	tv_miao.setText(miao+"秒");
        	if(miao == 0) {
        		finish();
        		
        		Intent i = new Intent();
        		i.setClass(Ad.this, Tab_index.class);
				startActivity(i);
	        }else {
	        	if(!is_stop) {
	        		handler.postDelayed(this, 1000);
	        	}
	        }
        }
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);
		
		Bundle b = getIntent().getExtras();//使用bundle接收传入的值
		ad_img = (String) b.get("ad_img");
		ad_url = (String) b.get("ad_url");
		
		iv_ad = (ImageView)findViewById(R.id.iv_ad);
		tv_miao = (TextView)findViewById(R.id.tv_miao);
		
		tv_btn_close = (TextView)findViewById(R.id.tv_btn_close);
		tv_btn_close.setOnClickListener(this);
    	
		iv_ad.setOnClickListener(this);
		
    	
		imageLoader = new Net_img_ImageLoader(getApplicationContext());
    	imageLoader.DisplayImage(ad_img, this, iv_ad);
		
		handler.postDelayed(runnable, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_btn_close :
				// Setting 1 makes the next pending tick decrement to 0 and take the finish path,
				// so closing can still wait up to a second.
				miao = 1;
				break;
			case R.id.iv_ad :
				 // With an empty link the tap does nothing and the countdown keeps running.
				 if(!ad_url.equals("")){
					 Intent i = new Intent();
		    			i.setClass(Ad.this,
		    					Ad_MyWebView.class);
		    			
		    			Bundle b = new Bundle();
						b.putString("ad_url", ad_url);
						i.putExtras(b);// 存入bundle

		    			startActivity(i);
		    			
		    			// Cancels the queued tick so it cannot also launch Tab_index after this
		    			// screen has handed off to the web view.
		    			handler.removeCallbacks(runnable);
		    			is_stop = true;
						finish();
				 }
				break;
		}
	}
	
	@Override 
	protected void onDestroy() {
		// Removes any queued tick so it cannot run after destruction and start Tab_index.
		handler.removeCallbacks(runnable);
		is_stop = true;
		super.onDestroy();
    }
	
}
