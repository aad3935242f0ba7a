// Stand-in for the AMap location SDK (com.amap.api.location), a device service: the listener, an Android
// LocationListener that is also told of AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
