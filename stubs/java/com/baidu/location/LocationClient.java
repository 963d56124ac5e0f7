/*
 * Stand-in for the Baidu location SDK (a device service that this project can't have). It reports
 * the host's last known location from Android's LocationManager, GPS first, then network, on the
 * main thread, once per request and then every scan span while started. Addresses come from
 * Android's Geocoder where the host has one.
 */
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
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			report();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private void report() {
		BDLocation location = lastKnown();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	/**
	 * Gives the fix that Android's LocationManager already holds and never measures anew, unlike
	 * the SDK, which locates actively. Coordinates stay as Android reports them, without the SDK's
	 * conversion to the coordinate type set in the option.
	 */
	private BDLocation lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeCriteriaException;
		try {
			if (option.openGps) {
				fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = BDLocation.TypeGpsLocation;
			}
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null, null, null, null, null);
		}
		Address a = null;
		try {
			if (Geocoder.isPresent()) {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					a = found.get(0);
				}
			}
		} catch (Exception e) {
			a = null;
		}
		if (a == null) {
			return new BDLocation(type, fix.getLongitude(), fix.getLatitude(), null, null, null, null, null);
		}
		return new BDLocation(type, fix.getLongitude(), fix.getLatitude(), a.getAddressLine(0), a.getAdminArea(),
				a.getLocality(), a.getSubLocality(), a.getThoroughfare());
	}
}
