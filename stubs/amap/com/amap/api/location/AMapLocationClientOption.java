// Stand-in for the AMap location SDK (com.amap.api:location), whose real client needs AMap's
// location service and a GPS device; this one reports Android's last known position.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving
	}

	private boolean onceLocation;
	private AMapLocationMode locationMode;

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}
}
