// Stand-in for the AMap location SDK (com.amap.api:location), whose real client needs AMap's
// location service and a GPS device; this one reports Android's last known position.
package com.amap.api.location;

public class AMapLocation {

	int errorCode;
	String errorInfo = "success";
	String locationDetail = "";
	double latitude;
	double longitude;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return locationDetail;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
