/*
 * Application object holding the bottom tab index shared by all activities, reset to 0 whenever
 * the process starts.
 */
package com.obvalio.apk_demo_15053441001;

import android.app.Application;

public class MyApp extends Application {
	private int cur;
	
	@Override
	public void onCreate() {
		super.onCreate();
		cur = 0;
	}
	
	private void send_err(){//开启错误捕捉
		  CrashHandler.getInstance().init(this);
	}
	
	public int get_cur_num(){
		return cur;
	}
	
	public void set_cur_num(int cur_num){
		cur = cur_num;
	}
	
}
