/*
 * Shows a map with one tappable marker overlay per station from XMLParser.parseData, plus a custom
 * current-location overlay that is added to the map only after the first location fix. Each marker
 * overlay holds its own station map. Tapping a marker opens a balloon with the name and hours, and
 * tapping the balloon opens DetailsActivity. The static my_lat and my_lng fields carry the last
 * fix from the location callback to that intent. onResume starts location updates and relabels the
 * buttons in the stored language, and onPause stops the updates.
 */
package com.brilezo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GasMapActivity extends MapActivity {
	private Button settings_btn;
	private TextView label;
	private Button list_btn;
	private Resources resources;
	/**
	 * Created in onCreate, enabled in onResume and disabled in onPause. The lifecycle runs
	 * onCreate before onResume, so it is never null there.
	 */
	private MyLocationOverlay my;
	private ImageView my_location;
	/**
	 * Static, so they are shared by every instance. They are written only by
	 * MyCurrentLocation.onLocationChanged and read by onBalloonTap, and they stay 0 until the
	 * first fix arrives.
	 */
	public static float my_lat;
	public static float my_lng;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		float[][] coordinates;
		// Each map must hold latitude, longitude, name and workinghours values whose toString
		// parses as needed. A missing key or a non-numeric coordinate throws while the loop builds
		// the markers.
		ArrayList<HashMap<String, Object>> list_gas = XMLParser.parseData(getApplicationContext());
		settings_btn = (Button) findViewById(R.id.back_btn);
		settings_btn.setVisibility(View.VISIBLE);
		label = (TextView) findViewById(R.id.label);
		list_btn = (Button) findViewById(R.id.next_btn);
		list_btn.setVisibility(View.VISIBLE);
		my_location = (ImageView) findViewById(R.id.my_location);
		
		final MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		final List<Overlay> overlays = mapView.getOverlays();
		
		// Row i holds the latitude and longitude of station i, in the same order as list_gas.
		coordinates = new float[list_gas.size()][2];
		
		for (int i = 0; i < list_gas.size(); i++) {
			coordinates[i][0] = Float.valueOf(list_gas.get(i).get("latitude").toString());
			coordinates[i][1] = Float.valueOf(list_gas.get(i).get("longitude").toString());
			String name = list_gas.get(i).get("name").toString();
			String hours = list_gas.get(i).get("workinghours").toString();
			TypedValue value = new TypedValue();
			// Looks up the marker drawable id by name within this package at runtime. The result
			// is the same on every pass.
			getResources().getValue(this.getPackageName() + ":drawable/marker", value, false);
    		int drawable = value.resourceId;
			// One overlay per station, so each tap knows its own station map, name and hours
			// without an index lookup.
			MyItemizedOverlay overlay = new MyItemizedOverlay(mapView, drawable, coordinates[i][0], coordinates[i][1], this, name, hours, list_gas.get(i));
			overlays.add(overlay);
		}
		
		my = new MyCurrentLocation(this, mapView);
		// Until the first fix the location overlay is not in the overlays list, so nothing is
		// drawn for it. After the fix the map animates to the position and the overlay is
		// attached.
		my.runOnFirstFix(new Runnable() {

			@Override
			public void run() {
				mapView.getController().animateTo(my.getMyLocation());
				overlays.add(my);
			}
		});
		
		list_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// list button
				        		
        		Intent intent = new Intent(GasMapActivity.this, StationsListActivity.class);
        		// Passes the whole parsed list, unfiltered, as a serializable extra.
        		intent.putExtra("stations", list_gas);
        		startActivity(intent);
			}
			
		});
		
		my_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// my location button
				GeoPoint geo = my.getMyLocation();
				// getMyLocation returns null before any fix, so a tap then does nothing.
				if(geo != null)
				{
					MapController mapController = mapView.getController();
					mapController.setCenter(my.getMyLocation());
				}
			}
			
		});
		
		MapController mapController = mapView.getController();
		// Starting zoom level. The map centre is moved later, by the first fix or by the location
		// button.
		mapController.setZoom(12);
		
		settings_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// settings button
				Intent intent = new Intent(GasMapActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity. No route is ever drawn here.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		my.enableMyLocation();
		// A separate Resources built for the stored language code (default "EN") gives localized
		// strings without changing the activity's own configuration. Running it in onResume picks
		// up a language changed in SettingsActivity.
		SharedPreferences shared = getSharedPreferences("language", Context.MODE_PRIVATE);    		
		String language = shared.getString("code", "EN");
		Locale locale = new Locale(language);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		AssetManager am = getAssets();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		resources = new Resources(am, dm, configuration);
		label.setText(resources.getString(R.string.map));
		settings_btn.setText(resources.getString(R.string.settings));
		list_btn.setText(resources.getString(R.string.list));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Matches the enable in onResume so GPS updates stop while the map is hidden.
		my.disableMyLocation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows an exit confirmation and is consumed, so the activity finishes only on
		// "yes". Other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setCancelable(true);
			dialog.setTitle(" ");
			dialog.setIcon(android.R.drawable.ic_lock_power_off);
			dialog.setMessage(R.string.sure_exit);
			dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.create().setCancelable(true);
			dialog.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Replaces the default location drawing with its own bitmap and copies each fix into the
	 * static my_lat and my_lng.
	 */
	private class MyCurrentLocation extends MyLocationOverlay
	{
		private Bitmap marker;
		private Point currentPoint = new Point();
		private MapController mc;
		private int width, height;
		
		public MyCurrentLocation(Context context, MapView mapView)
		{
			super(context, mapView);
			mc = mapView.getController();
			marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.my_location_15);
		}
		
		@Override
		public void onLocationChanged(Location location){
			super.onLocationChanged(location);
			my_lat = (float)location.getLatitude();
			my_lng = (float)location.getLongitude();
		}
		
		@Override
		protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when)
		{
			// height 0 means the sizes have not been read yet, so getHeight and getWidth are
			// cached only on the first draw.
			if(height == 0)
			{
				height = mapView.getHeight();
				width = mapView.getWidth();
			}
			
			// Converts the geo point to screen pixels in the reused currentPoint, which avoids an
			// allocation on every draw. The bitmap's top-left corner is placed at that pixel.
			mapView.getProjection().toPixels(myLocation, currentPoint);
			canvas.drawBitmap(marker, currentPoint.x, currentPoint.y, null);
		}
	}
	
	public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem>
	{
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
		private String station_name;
		private String working_hours;
		private HashMap<String, Object> station;
		
		public MyItemizedOverlay(Drawable defaultMarker, MapView mapView)
		{
			// boundCenter anchors the marker at its centre. The station constructor below uses
			// boundCenterBottom instead, so the point sits under the marker's bottom middle.
			super(boundCenter(defaultMarker), mapView);
		}
		
		public MyItemizedOverlay(MapView mapView, int icon, float latitude, float longitude, Context context, String name, String hours, HashMap<String, Object> station)
		{
			super(boundCenterBottom(GasMapActivity.this.getResources().getDrawable(icon)), mapView);
			OverlayItem marker;
			station_name = name;
			working_hours = hours;
			this.station = station;
			// GeoPoint takes integer microdegrees. For example, a latitude of 42.5 becomes
			// 42500000, and the cast truncates any fraction. The title and snippet are fixed,
			// because the balloon text comes from onTap.
			marker = new OverlayItem(new GeoPoint((int)(latitude * 1E6), (int)(1E6 * longitude)), "overlay", "snippet");
			overlays.add(marker);
			// populate must follow every change to overlays so that ItemizedOverlay re-reads
			// size() and createItem().
			populate();
		}
		
		public void addOverlay(OverlayItem overlay)
		{
			overlays.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Called by populate for indexes 0 to size()-1.
			return overlays.get(i);
		}

		@Override
		public int size() {
			return overlays.size();
		}
		
		@Override
		protected boolean onBalloonTap(int index)
		{
			// Sends the station map, a tag naming this caller and the last known position, which
			// is 0,0 if no fix has arrived yet.
			Intent intent = new Intent(GasMapActivity.this, DetailsActivity.class);
			intent.putExtra("calling", "GasMapActivity");
			intent.putExtra("station", station);
			intent.putExtra("my_lat", my_lat);
			intent.putExtra("my_lng", my_lng);
			startActivity(intent);
			return true;
		}
		
		@Override
		protected final boolean onTap(int i)
		{
			// Hands the name and hours to BalloonItemizedOverlay's three-argument onTap, which
			// shows them in the balloon.
			super.onTap(i, station_name, working_hours);
			return false;
		}
	}
}
