/*
 * Reads the gps_lat and gps_lon extras, sends a geo view intent for a map app and finishes without
 * showing a layout.
 */
package com.obvalio.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvalio.apk_demo_15053441001.BaseActivity;

/**
 * 导航：把店铺的坐标交给手机上的地图应用，然后关闭。
 */
public class Daohang extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		b = getIntent().getExtras();
		String gps_lat = b.getString("gps_lat");
		String gps_lon = b.getString("gps_lon");

		// For example, lat 30.5 and lon 114.3 give geo:30.5,114.3. If no app handles geo URIs,
		// startActivity throws.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + gps_lat + "," + gps_lon));
		startActivity(i);
		finish();
	}
}
