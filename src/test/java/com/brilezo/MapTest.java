/*
 * Robolectric tests of the map screen: station markers, centring on a location fix, the balloon
 * shown on a marker tap, the sorted station list and the Back confirmation. start() grants
 * location permissions and builds a fully set-up GasMapActivity. The helpers feed GPS fixes
 * through the shadow LocationManager, convert coordinates to map pixels and dispatch raw touches,
 * so assertions compare pixel positions rather than map internals.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private GasMapActivity activity;
	private MapView map;

	@Before
	public void start() {
		// Granted before the activity is built, so they already hold while its setup runs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = Robolectric.buildActivity(GasMapActivity.class).setup().get();
		map = (MapView) activity.findViewById(R.id.mapview);
	}

	private void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Lets the callbacks the simulated fix posted to the main thread run before anything is
		// asserted.
		ShadowLooper.idleMainLooper();
	}

	private Point centre() {
		return new Point(map.getWidth() / 2, map.getHeight() / 2);
	}

	private Point pixels(double lat, double lng) {
		// Degrees become microdegrees, so 42.13 gives 42130000; the cast truncates the product.
		return map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
	}

	private void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same time and spot form a single tap, sent straight to the MapView.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void showsAMarkerForEachOfTheBrandsStations() {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		// Every overlay is cast to ItemizedOverlay. Before any fix the list must therefore hold
		// only station overlays, each checked through its first item.
		for (Overlay overlay : map.getOverlays()) points.add(((ItemizedOverlay<?>) overlay).getItem(0).getPoint());
		assertEquals(5, points.size());
		// The third argument accepts a difference of one microdegree.
		assertEquals(42169800, points.get(0).getLatitudeE6(), 1);
		assertEquals(24748100, points.get(0).getLongitudeE6(), 1);
		assertEquals(42110500, points.get(4).getLatitudeE6(), 1);
	}

	@Test
	public void fixMovesTheMapAndTheButtonCentresOnIt() {
		assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
		activity.findViewById(R.id.my_location).performClick();
		// Without a fix, the button centres the map on latitude and longitude 0.
		assertEquals(centre(), pixels(0, 0));

		fix(42.13, 24.71);
		// The fix is kept as floats in static fields and compared within 1e-6.
		assertEquals(42.13f, GasMapActivity.my_lat, 1e-6);
		assertEquals(24.71f, GasMapActivity.my_lng, 1e-6);
		assertEquals(centre(), pixels(42.13, 24.71));
		// The location overlay is added after the station overlays, so it ends the list.
		assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof MyLocationOverlay);

		// Moving away from the fix first proves that the button really re-centres.
		map.getController().setCenter(new GeoPoint(42169800, 24748100));
		activity.findViewById(R.id.my_location).performClick();
		assertEquals(centre(), pixels(42.13, 24.71));
	}

	@Test
	public void tapOnAMarkerShowsItsBalloonAndTheBalloonOpensTheDetails() {
		fix(42.1446, 24.7496);
		Point center = pixels(42.1446, 24.7496);
		// The fix centres the map on this station; the tap lands 8 pixels above the station's
		// point.
		tap(center.x, center.y - 8);

		TextView title = (TextView) map.findViewById(R.id.balloon_item_title);
		assertEquals("CityGas Center", title.getText().toString());
		assertEquals("06:00 - 22:00", ((TextView) map.findViewById(R.id.balloon_item_snippet)).getText().toString());

		map.findViewById(R.id.balloon_inner_layout).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The extras tell DetailsActivity which screen opened it and which station map to show.
		assertEquals("GasMapActivity", intent.getStringExtra("calling"));
		assertEquals("CityGas Center", ((HashMap<?, ?>) intent.getSerializableExtra("station")).get("name"));

		map.findViewById(R.id.close_img_button).performClick();
		// After close the balloon is hidden, which shows through its outer layout.
		assertFalse(map.findViewById(R.id.balloon_main_layout).isShown());
	}

	@Test
	public void listButtonSortsTheStationsByDistanceAndSettingsOpens() {
		fix(42.13, 24.71);
		activity.findViewById(R.id.next_btn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		StationsListActivity list = Robolectric.buildActivity(StationsListActivity.class, intent).setup().get();
		ListView view = (ListView) list.findViewById(R.id.stations_list);
		// The expected order runs from nearest to farthest from the fix at 42.13, 24.71.
		String[] order = { "West", "South", "Center", "North", "East" };
		for (int i = 0; i < order.length; i++)
			assertEquals("CityGas " + order[i], ((HashMap<?, ?>) view.getItemAtPosition(i)).get("name"));
		view.performItemClick(null, 0, 0);
		intent = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("StationsListActivity", intent.getStringExtra("calling"));
		assertEquals("CityGas West", ((HashMap<?, ?>) intent.getSerializableExtra("station")).get("name"));
		list.findViewById(R.id.back_btn).performClick();
		assertTrue(list.isFinishing());

		activity.findViewById(R.id.back_btn).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWaitsForTheAnswer() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back is sent as down and up; the second only as down, which already opens a
		// new dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the dialog's posted click handling before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
