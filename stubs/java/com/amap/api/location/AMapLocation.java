// Stand-in for the AMap location SDK (com.amap.api.location), a device service: a fix from Android's
// LocationManager. There is no geocoder, so the address parts come from the fix's extras ("province",
// "city", "district") when present, else they are empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}

	private String getExtra(String key) {
		String value = getExtras() == null ? null : getExtras().getString(key);
		return value == null ? "" : value;
	}

	/**
	 * Empty without such an extra; the AMap SDK fills the address from its own location service.
	 */
	public String getProvince() {
		return getExtra("province");
	}

	public String getCity() {
		return getExtra("city");
	}

	public String getDistrict() {
		return getExtra("district");
	}
}
