/*
 * Starts one location subscription for the app and turns each fix into a status bar notification
 * showing a readable address. location picks a provider, checks permission and registers for
 * updates every 15 s or 10 m. Each fix runs through geocoderAddress off the main thread, then
 * notify takes the first address and notifyLocation posts it. The static start flag makes later
 * location calls return early once updates are registered.
 */
package com.cynonex.wave.ucm.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkLocationManager
{

	public static final String TAG = "NetworkLocationManager";

	/**
	 * Plain static field with no synchronization. It is set only after location updates were
	 * registered.
	 */
	private static boolean start = false;

	/**
	 * When permission may be missing, the context must be an Activity, because the permission
	 * request casts it to one.
	 */
	@SuppressLint("MissingPermission")
	public static void location(Context context)
	{
		L.d(TAG, "location: " + start);
		// Returns at once after a successful registration, so repeated calls do not add a second
		// listener.
		if (start) return;

		LocationManager manager = (LocationManager)context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);

		// Criteria for the service provider
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);

		// Get the best provider
		String provider = manager.getBestProvider(criteria, true);

		L.d(TAG, "location: %s", provider);

		// With enabledOnly true, getBestProvider can return null when nothing matches. GPS is then
		// tried, and the enabled check below decides whether to go on.
		if (TextUtils.isEmpty(provider)) provider = LocationManager.GPS_PROVIDER;

		L.d(TAG, "location: %s", provider);


		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			// Request code 100 identifies this request in the Activity's permission result. start
			// stays false, so calling location again after the grant registers updates.
			ActivityCompat.requestPermissions((Activity)context,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION}, 100);
			return;
		}
		// If the provider is disabled, no updates are registered and start stays false, so a later
		// call retries.
		if (!TextUtils.isEmpty(provider) && manager.isProviderEnabled(provider))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				L.d(TAG, "location: Android S");
				// Updates every 15 s or after at least 10 m of movement. The request duration is
				// unlimited, so updates continue.
				LocationRequest request = new LocationRequest.Builder(15000)
						.setQuality(LocationRequest.QUALITY_BALANCED_POWER_ACCURACY).
						setDurationMillis(Long.MAX_VALUE).setMinUpdateDistanceMeters(
								10).setIntervalMillis(15000).build();
				// A fresh single-thread executor runs this listener, and with it the blocking
				// geocoder, off the main thread.
				manager.requestLocationUpdates(provider, request,
						Executors.newSingleThreadExecutor(), location ->
						{
							L.d(TAG, "onLocationChanged: Android S ");
							geocoderAddress(context, location);
						});
			} else
			{
				// Before API 31 the callback runs on the main looper. The blocking geocoder call
				// is handed to a single-thread executor so it stays off the main thread.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				manager.requestLocationUpdates(provider, 15000, 10, location ->
				{

					L.d(TAG, "onLocationChanged: " + Thread.currentThread());
					executor.execute(() -> geocoderAddress(context, location));

				}, Looper.getMainLooper());
			}
		} else
		{
			L.w(TAG, "location: provider not use");
			return;
		}

		// Reached only after a registration; both early returns leave the flag false.
		start = true;
	}


	/**
	 * On API 33 and later, the asynchronous getFromLocation asks for up to 10 results and calls
	 * back with them. Earlier releases use the blocking form with at most 1 result.
	 */
	private static void geocoderAddress(Context context, Location location)
	{
		Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10,
					addresses ->
					{
						notify(context, addresses);
					});
		} else
		{
			try
			{
				notify(context,
						geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),
								1));
			} catch (IOException e)
			{
				// On a geocoder I/O failure the trace is printed and no notification is posted for
				// this fix.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null or empty results are only logged, so any earlier notification stays as it was.
	 */
	private static void notify(Context context, List<Address> addresses)
	{
		if (addresses == null)
		{
			L.d(TAG, "notify: addresses is null");
		} else
		{
			if (addresses.isEmpty())
			{
				L.d(TAG, "notify: addresses is empty");
			} else
			{
				notifyLocation(context, addresses.get(0));
			}
		}
	}

	/**
	 * Keeps a null address part from appearing as the text null in the concatenation.
	 */
	private static String orEmpty(String part)
	{
		return part == null ? "" : part;
	}

	/**
	 * Example: country null, admin area A, locality B, sub-admin area null, thoroughfare C gives
	 * ABC.
	 */
	private static void notifyLocation(Context context, Address address)
	{
		// Plain concatenation with no separators. Any null part is left out.
		String location =
				orEmpty(address.getCountryName()) + orEmpty(address.getAdminArea()) + orEmpty(address.getLocality()) + orEmpty(address.getSubAdminArea())
						+ orEmpty(address.getThoroughfare());
		L.d(TAG, "notifyLocation: %s", location);

		NotificationManager manager = (NotificationManager)context.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed request code 988 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
		// HomeActivity.
		PendingIntent intent =
				PendingIntent.getActivity(context, 988, new Intent(context,
								HomeActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
						NotificationUtils.getOptions());

		// A fixed id means each new address replaces the previous notification instead of adding
		// another.
		int NOTIFICATION_ID = 20000;

		String channelId = NotificationChannelUtil.getNormalChannelId();

		// Auto-cancel is off, so a tap opens HomeActivity but leaves the notification shown;
		// BigTextStyle lets a long address wrap.
		Notification notification = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.gsphone_logo).setContentTitle("位置信息")
				.setContentText(location).setShowWhen(true).setAutoCancel(false)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(location))
				.setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(intent)
				.build();

		manager.notify(NOTIFICATION_ID, notification);
	}
}
