/*
 * Stand-in for the Google Maps add-on's MyLocationOverlay: listens to the platform's
 * LocationManager while enabled and draws the last fix.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final MapView mapView;
	private final LocationManager manager;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns false when no enabled provider may be listened to.
	 */
	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : manager.getProviders(true)) {
			try {
				manager.requestLocationUpdates(provider, 0, 0, this);
				enabled = true;
			} catch (SecurityException e) {}
		}
		return enabled;
	}

	public void disableMyLocation() {
		manager.removeUpdates(this);
	}

	/**
	 * Runs the runnable now when there is a fix, else at the first one.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (lastFix != null) {
			runnable.run();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	public GeoPoint getMyLocation() {
		if (lastFix == null) return null;
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location) {
		boolean first = lastFix == null;
		lastFix = location;
		if (first) {
			for (Runnable runnable : firstFixRunnables) runnable.run();
			firstFixRunnables.clear();
		}
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// With the default drawMyLocation, nothing is drawn here, whereas the add-on draws its own
		// location dot.
		if (lastFix != null) drawMyLocation(canvas, mapView, lastFix, getMyLocation(), lastFix.getTime());
	}

	/**
	 * Left to subclasses, which draw their own marker.
	 */
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
	}
}
