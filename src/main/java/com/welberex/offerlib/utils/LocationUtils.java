/*
 * Supplies lowercase country codes for backend requests. One comes from reverse-geocoding the
 * network provider's last known location, the other from the default locale.
 */
package com.welberex.offerlib.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

final class LocationUtils {

	private LocationUtils() {
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}

	static String getCountryCodeFromGPS(Context context) {
		String result = null;
		Context applicationContext = context.getApplicationContext();
		// Geocoding needs the network, so without a connection the method returns null at once.
		boolean hasNetwork = DeviceUtils.isNetworkAvailable(applicationContext);
		if (hasNetwork) {
			LocationManager manager = (LocationManager) applicationContext
					.getSystemService(Context.LOCATION_SERVICE);
			// Only the cached last fix is read and no new location is requested; with no fix the
			// result stays null.
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				Geocoder gcd = new Geocoder(applicationContext);
				List<Address> addresses;
				try {
					// At most one address is requested; an IOException is logged and the result
					// stays null.
					addresses = gcd.getFromLocation(location.getLatitude(), location
							.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						if (address != null && !TextUtils.isEmpty(address.getCountryCode())) {
							result = address.getCountryCode().toLowerCase();
						}
					}
				} catch (IOException e) {
					WelberexLog.e("Unable to get country code from GPS");
				}
			}
		}
		return result;
	}

	static String getCountryCodeFromLocale() {
		// Returns an empty string when the locale has no country; callers skip empty values.
		return Locale.getDefault().getCountry().toLowerCase();
	}
}
