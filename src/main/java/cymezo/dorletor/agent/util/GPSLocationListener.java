/*
 * Receives location updates registered by GPSLocation.start and writes each new latitude and
 * longitude as text to ShareManager, under the same keys start uses, replacing the earlier fix.
 * The provider and status callbacks do nothing.
 */
package cymezo.dorletor.agent.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import cymezo.dorletor.general.ShareManager;

public class GPSLocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location loc) {
		// The doubles are turned into text by concatenation, so the String.valueOf calls below
		// pass the same text on.
		String latitude = loc.getLatitude() + "";
		String longitude = loc.getLongitude() + "";

		Log.i("CymeZo", "纬度:" + latitude + ",经度:" + longitude);
		ShareManager.updateKey("cymezo_longitude", String.valueOf(longitude));
		ShareManager.updateKey("cymezo_latitude", String.valueOf(latitude));

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
