// Stand-in for the AMap location SDK (com.amap.api.location), a device service: hands the requests on to
// Android's LocationManager ("lbs" is the network provider) and passes each fix on as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private LocationManager mLocationManager;
	private Map<AMapLocationListener, List<LocationListener>> mListeners = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		// The AMap SDK serves "lbs" with its own network positioning; here Android's network
		// provider answers it, and any other name passes through as is.
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		try {
			// a device without this provider (or without the permission) throws here
			mLocationManager.requestLocationUpdates(androidProvider, minTime, minDistance, locationListener);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		List<LocationListener> list = mListeners.get(listener);
		if (list == null) {
			list = new ArrayList<LocationListener>();
			mListeners.put(listener, list);
		}
		list.add(locationListener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> list = mListeners.remove(listener);
		if (list != null) {
			for (LocationListener locationListener : list)
				mLocationManager.removeUpdates(locationListener);
		}
	}

	public void destory() {
		for (List<LocationListener> list : mListeners.values()) {
			for (LocationListener locationListener : list)
				mLocationManager.removeUpdates(locationListener);
		}
		mListeners.clear();
	}
}
