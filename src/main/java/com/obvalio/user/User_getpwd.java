/*
 * Shows the user_getpwd layout as its own screen, opened from User_login's getpwd; init sets
 * nothing up.
 */
package com.obvalio.user;

import android.os.Bundle;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.shop.R;

public class User_getpwd extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_getpwd);
		init();
	}
	private void init() {
		
	}
}
