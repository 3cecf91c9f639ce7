/* Stand-in for the Baidu location SDK (not served): start() reports Android's last known location, if there is one. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Takes the newest last known location of any provider; its address is looked up on a background
	 * thread, then the listeners get it on the main thread. Without a fix (or permission) nothing is reported.
	 */
	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (lm != null) {
			for (String provider : lm.getAllProviders()) {
				try {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (RuntimeException e) {
					// no permission for this provider
				}
			}
		}
		if (best == null) {
			return;
		}
		final Location fix = best;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), address(fix));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
							l.onReceiveLocation(location);
						}
					}
				});
			}
		}, "LocationClient").start();
	}

	@SuppressWarnings("deprecation")
	private String address(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Address a = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				sb.append(a.getAddressLine(i));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
