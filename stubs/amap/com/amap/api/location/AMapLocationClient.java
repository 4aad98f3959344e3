// Stand-in for the AMap location SDK (com.amap.api:location), whose real client needs AMap's
// location service and a GPS device; this one reports Android's last known position.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private Context context;
	private AMapLocationListener listener;
	private AMapLocationClientOption option;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/**
	 * One fix: the newest last known position of any provider, delivered on the main looper about
	 * a second later, as a real receiver takes a moment to fix a position.
	 */
	public void startLocation() {
		final AMapLocation result = new AMapLocation();
		Location best = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				result.locationDetail = e.getMessage();
			}
		}
		if (best != null) {
			result.errorCode = 0;
			result.latitude = best.getLatitude();
			result.longitude = best.getLongitude();
			result.locationDetail = best.getProvider();
		} else {
			result.errorCode = 12;
			result.errorInfo = "定位失败，没有可用的位置信息";
		}
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(result);
				}
			}
		}, 1000);
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
