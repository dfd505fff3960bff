/*
 * Stand-in for the Google Maps add-on's Projection: Web Mercator at the MapView's zoom, 256
 * pixels to the world at zoom 0, with the map's centre in the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256 * Math.pow(2, mapView.zoom);
	}

	private static double x(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180) / 360;
	}

	private static double y(int latitudeE6) {
		double lat = Math.toRadians(latitudeE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		GeoPoint center = mapView.center;
		out.x = (int) Math.round((x(in.getLongitudeE6()) - x(center.getLongitudeE6())) * worldSize()) + mapView.getWidth() / 2;
		out.y = (int) Math.round((y(in.getLatitudeE6()) - y(center.getLatitudeE6())) * worldSize()) + mapView.getHeight() / 2;
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.center;
		double px = x(center.getLongitudeE6()) + (x - mapView.getWidth() / 2) / worldSize();
		double py = y(center.getLatitudeE6()) + (y - mapView.getHeight() / 2) / worldSize();
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py))));
		double lng = px * 360 - 180;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}
}
