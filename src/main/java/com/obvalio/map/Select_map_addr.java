/*
 * Gets one location fix from the AMap location client and returns it to the caller. onCreate
 * starts the client with default options. The first callback either stores "lat,lon" in gps plus a
 * display string in addr_str, or shows the error, and then stops updates. btn_select_map refuses
 * while gps is empty; otherwise it returns both strings with result code 9.
 */
package com.obvalio.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.shop.R;
import com.obvalio.util.T;

/**
 * 选择位置：定位一次，确定后把 gps("纬度,经度") 和 addr_str 以结果码 9 返回。
 */
public class Select_map_addr extends BaseActivity implements AMapLocationListener {

	private TextView tv_map_dingwei_msg;
	private AMapLocationClient mlocationClient;
	/**
	 * Empty means no fix yet. btn_select_map checks this before returning anything.
	 */
	private String gps = "";
	private String addr_str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_map_addr);

		tv_map_dingwei_msg = (TextView) findViewById(R.id.tv_map_dingwei_msg);
		tv_map_dingwei_msg.setText("正在定位...");

		mlocationClient = new AMapLocationClient(getApplicationContext());
		mlocationClient.setLocationListener(this);
		mlocationClient.setLocationOption(new AMapLocationClientOption());
		mlocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation.getErrorCode() == 0) {
			// For example, 30.5 and 114.3 give gps "30.5,114.3" and addr_str "当前位置(30.5,114.3)".
			gps = amapLocation.getLatitude() + "," + amapLocation.getLongitude();
			addr_str = "当前位置(" + gps + ")";
			tv_map_dingwei_msg.setText(addr_str);
		} else {
			tv_map_dingwei_msg.setText("定位失败:" + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
		}
		// Stopped after the first callback whether or not it succeeded. A failed fix is not
		// retried, and gps stays empty.
		mlocationClient.stopLocation();
	}

	// 确定
	public void btn_select_map(View v) {
		if (gps.equals("")) {
			T.showLong(this, "还没有定位到位置");
			return;
		}
		Intent i = new Intent();
		Bundle bb = new Bundle();
		bb.putString("gps", gps);
		bb.putString("addr_str", addr_str);
		i.putExtras(bb);
		setResult(9, i);
		finish();
	}

	public void btn_back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the location client before the activity is torn down.
		mlocationClient.onDestroy();
		super.onDestroy();
	}
}
