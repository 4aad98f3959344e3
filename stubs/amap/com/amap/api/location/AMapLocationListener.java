// Stand-in for the AMap location SDK (com.amap.api:location), whose real client needs AMap's
// location service and a GPS device; this one reports Android's last known position.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation amapLocation);
}
