/*
 * Reads the device's GPS position and then listens for updates, storing the coordinates as text in
 * ShareManager under cymezo_latitude and cymezo_longitude. start first calls hasGPSDevice. Only
 * when fine-location permission is granted and a GPS provider exists does it save the last known
 * GPS fix, pick the best enabled provider for high-accuracy criteria and register a
 * GPSLocationListener, which keeps writing the same two keys. Each outcome is reported through
 * RUtils.udPlusStatistical, with zeros and a "not obtained" status when there is no device or an
 * exception occurs.
 */
package cymezo.dorletor.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.general.ShareManager;

public class GPSLocation {
	/**
	 * Both coordinates stay 0 when no last known fix exists, so 0 is what gets stored and
	 * reported.
	 */
	private double latitude = 0;// 纬度
	private double longitude = 0;// 经度
	private LocationManager manager;
	private SharedPreferences sp;

	/**
	 * 判断是否具备GPS设备
	 */
	public boolean hasGPSDevice(Context ctx) {
		// Permission is checked by name through the package manager for this app's own package.
		int permission = ctx.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION",
				ctx.getPackageName());
		boolean hasPermission = permission == PackageManager.PERMISSION_GRANTED;

		if (hasPermission) {
			LocationManager mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			if (mgr == null) {
				return false;
			}

			// True when GPS is among all providers, whether or not it is currently enabled.
			List<String> providers = mgr.getAllProviders();
			if (providers == null) {
				return false;
			}

			return providers.contains(LocationManager.GPS_PROVIDER);
		}
		return false;
	}

	public void start(Context ctx) {
		if (hasGPSDevice(ctx)) {
			manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = manager.getAllProviders();
			for (String s : providers) {
				Log.i("CymeZo", "位置：" + s);
			}
			try {
				// Returns null when there is no cached fix; the fields then keep their earlier
				// values.
				Location loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc != null) {
					latitude = loc.getLatitude();
					longitude = loc.getLongitude();
				}
				Log.i("CymeZo", "纬度：" + latitude + "\n经度：" + longitude);
				ShareManager.updateKey("cymezo_longitude", String.valueOf(longitude));
				ShareManager.updateKey("cymezo_latitude", String.valueOf(latitude));
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);// 较高精度
				criteria.setCostAllowed(true);// 允许产生费用
				criteria.setPowerRequirement(Criteria.POWER_HIGH);// 对电量的要求
				criteria.setSpeedRequired(true);
				criteria.setAltitudeRequired(true);

				// Considers only enabled providers, so the result may be a provider other than GPS
				// that meets the criteria, or null.
				String locationProvider = manager.getBestProvider(criteria, true);
				Log.i("CymeZo", "位置提供者：" + locationProvider);
				sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
				// 六十秒更新一次, 移动超过100米时才更新
				// With no enabled provider there is nothing to listen to; the last known fix stays.
				if (locationProvider != null) {
					// Updates come at most every 60000 ms and only after a move of 100 m; each
					// start call registers a new listener.
					manager.requestLocationUpdates(locationProvider, 1000 * 60, 100, new GPSLocationListener());
				}
				RUtils.udPlusStatistical("GPS定位", "纬度:" + latitude, "经度:" + longitude, "权限:获取");
			} catch (Exception e) {
				// Any exception here, such as a denied permission, reports zeros even if real
				// coordinates were already saved above.
				Log.i("CymeZo", "GPS无法使用，权限不足");
				RUtils.udPlusStatistical("GPS定位", "纬度:0", "经度:0", "权限:未获取");
			}
		} else {
			RUtils.udPlusStatistical("GPS定位", "纬度:0", "经度:0", "权限:未获取");
		}
	}
}
