/* Stand-in for the Baidu location SDK (not served): one location fix. */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address that Android's Geocoder gives for the fix, or null when it gives none. */
	public String getAddrStr() {
		return addrStr;
	}
}
