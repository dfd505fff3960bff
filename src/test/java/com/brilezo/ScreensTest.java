/*
 * Robolectric tests for the other screens: the plain calculator, promotions, settings, station
 * details and the per-fuel calculator. Each test builds its activity directly after seeding
 * preferences, static location fields or a local TestServer. Where work runs in the background, it
 * borrows PricesTest.waitFor to idle the looper until the view changes. details() builds the same
 * intent the list and map screens send, from stations parsed by XMLParser, so DetailsActivity
 * starts without them.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The application context, whose preferences the activities share.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void calculatorGivesFuelNeededAndTotalWithEmptyFieldsAsZero() {
		CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		type(activity, R.id.edit_price, "1.80");
		type(activity, R.id.edit_distance, "250");
		type(activity, R.id.edit_fuel_consumption, "6.5");
		activity.findViewById(R.id.calculate_btn).performClick();
		// 250 km at 6.5 per 100 km needs 16.25; at 1.80 that costs 29.25.
		assertEquals("16.25", text(activity, R.id.text_fuel_needed));
		assertEquals("29.25", text(activity, R.id.text_price));
		type(activity, R.id.edit_price, "");
		activity.findViewById(R.id.calculate_btn).performClick();
		// An empty price counts as zero.
		assertEquals("0.00", text(activity, R.id.text_price));
		type(activity, R.id.edit_distance, ".");
		activity.findViewById(R.id.calculate_btn).performClick();
		// A lone "." is no number, so fuel needed keeps the earlier 16.25 instead of dropping to
		// zero.
		assertEquals("16.25", text(activity, R.id.text_fuel_needed));
	}

	@Test
	public void promotionsShowTheCacheThenTheDownloadAsHtml() throws Exception {
		PromotionsActivity activity = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
		final WebView web = (WebView) activity.findViewById(R.id.webView);
		// Before any download the page shows a placeholder.
		assertEquals("<b>No promotions yet</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		Map<String, byte[]> files = new HashMap<String, byte[]>();
		// Three entries, one of each kind the page renders: text becomes a paragraph, an image an
		// img tag and a break a rule.
		files.put("/promotions.xml", TestServer.plist("<key>Type</key><string>Text</string><key>Data</key><string>Save <b>5%</b></string>",
				"<key>Type</key><string>Image</string><key>Data</key><string>images/a&amp;b.png</string>",
				"<key>Type</key><string>Break</string>"));
		try (TestServer server = new TestServer(files)) {
			activity.findViewById(R.id.next_btn).performClick();
			PricesTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>"));
			String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
			// The pattern lets other text sit before the closing paragraph tag, and the escaped
			// ampersand stays escaped in the src.
			assertTrue(html, html.matches("<p>Save <b>5%</b>.*</p><img src='images/a&amp;b.png' /><hr/>"));
			// The base URL is the test server's root, so the relative image path resolves against
			// it.
			assertEquals("http://localhost:8734/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
			// The rendered HTML, not the plist, is what gets cached.
			assertEquals(html, context.getSharedPreferences("promotions", 0).getString("data", null));

			PromotionsActivity again = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
			// A new screen shows the cache at once and still downloads again, which brings the
			// request count to two.
			assertEquals(html, shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
			PricesTest.waitFor(() -> server.requests == 2);
		}
	}

	@Test
	public void settingsShowAndSaveTheLanguageThatOtherScreensUse() {
		context.getSharedPreferences("language", 0).edit().putString("code", "FR").commit();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.lang_spinner);
		// A saved code of FR makes the spinner start on the French entry.
		assertEquals("Français", spinner.getSelectedItem());

		// Index 1 is German; once the looper runs the selection callback, DE is saved and the
		// screen is relabelled.
		spinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals("DE", context.getSharedPreferences("language", 0).getString("code", null));
		assertEquals("Einstellungen", text(activity, R.id.label));
		assertEquals("Zurück", text(activity, R.id.back_btn));
		assertEquals("Sprache", text(activity, R.id.choose_text));

		CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		// A screen built afterwards reads the new code too.
		assertEquals("Rechner", text(calculator, R.id.label));
		assertEquals("Entfernung (km)", text(calculator, R.id.text2));
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	private Intent details(String name, String calling) {
		// Looks the station up by name among the parsed stations and passes its whole map as the
		// station extra; an unknown name fails with that name.
		for (HashMap<String, Object> station : XMLParser.parseData(context))
			if (station.get("name").equals(name))
				return new Intent(context, DetailsActivity.class).putExtra("station", station).putExtra("calling", calling);
		throw new AssertionError(name);
	}

	@Test
	public void detailsShowTheStationAndOpenItsFuelsFeaturesAndRoute() throws Exception {
		context.getSharedPreferences("language", 0).edit().putString("code", "ES").commit();
		// The static fields supply the route's start point without any fix.
		GasMapActivity.my_lat = 42.13f;
		GasMapActivity.my_lng = 24.71f;
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("/images/north.png", Files.readAllBytes(Paths.get("stubs/server/images/north.png")));
		DetailsActivity activity;
		try (TestServer server = new TestServer(files)) {
			activity = Robolectric.buildActivity(DetailsActivity.class, details("CityGas North", "StationsListActivity")).setup().get();
			final ImageView view = (ImageView) activity.findViewById(R.id.image_view);
			PricesTest.waitFor(() -> view.getDrawable() != null);
		}
		assertEquals("CityGas North", text(activity, R.id.label));
		assertEquals("+359 32 000 101", text(activity, R.id.text_phone));
		// Opened from the list, the button reads List; opened from the map it reads Map, as the
		// next test shows.
		assertEquals("List", text(activity, R.id.list_btn));
		Bitmap image = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		// The height is three quarters of the width, give or take one pixel.
		assertEquals(image.getWidth() * 3 / 4, image.getHeight(), 1);

		LinearLayout fuels = (LinearLayout) activity.findViewById(R.id.fuels_layout);
		assertEquals(3, fuels.getChildCount());
		// The first fuel is Methane, and it opens the fuel calculator.
		fuels.getChildAt(0).performClick();
		Intent fuel = shadowOf(activity).getNextStartedActivity();
		assertEquals(FuelsCalcActivity.class.getName(), fuel.getComponent().getClassName());
		assertEquals("Methane", fuel.getStringExtra("fuel_name"));

		String[] toasts = { "Cafetería", "Lavado de coches", "Efectivo" };
		int[] grids = { R.id.leisure_layout, R.id.services_layout, R.id.payment_layout };
		for (int i = 0; i < grids.length; i++) {
			GridView grid = (GridView) activity.findViewById(grids[i]);
			assertTrue(grid.getAdapter().getView(0, null, grid) instanceof ImageView);
			grid.performItemClick(null, 0, 0);
			// Each grid shows icons, and a tap toasts the item's name in Spanish.
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}

		activity.findViewById(R.id.route_btn).performClick();
		// The route starts at the static location and ends at the station's coordinates, written
		// with four decimals.
		assertEquals("http://maps.google.com/maps?saddr=42.13,24.71&daddr=42.1698,24.7481",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		activity.findViewById(R.id.list_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void detailsOpenBeforeTheImageArrivesAndFallBackToTheDefaultImage() throws Exception {
		// Takes the image request and answers nothing until it is closed, after 5 s at the latest.
		final ServerSocket silent = new ServerSocket(8734, 50, InetAddress.getByName("localhost"));
		// A daemon Timer, so the pending close cannot keep the JVM running.
		new Timer(true).schedule(new TimerTask() { public void run() { try { silent.close(); } catch (IOException e) {} } }, 5000);
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, details("CityGas West", "GasMapActivity")).setup().get();
		final ImageView view = (ImageView) activity.findViewById(R.id.image_view);
		// The screen is already shown while the image request hangs.
		assertNull(view.getDrawable());
		// Closing the socket fails the request, and the activity falls back to its default image.
		silent.close();
		PricesTest.waitFor(() -> view.getDrawable() != null);
		assertEquals("Map", text(activity, R.id.list_btn));
		Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The fallback image is square.
		assertEquals(image.getWidth(), image.getHeight());
		// This station lists no leisure items.
		assertEquals(0, ((GridView) activity.findViewById(R.id.leisure_layout)).getAdapter().getCount());
	}

	@Test
	public void fuelCalculatorTakesTheCachedPriceAndListsTheStationsOfItsFuel() {
		context.getSharedPreferences("prices", 0).edit().putString("LPG", "0.70 EUR/l").commit();
		Intent intent = new Intent(context, FuelsCalcActivity.class).putExtra("fuel_name", "LPG");
		FuelsCalcActivity activity = Robolectric.buildActivity(FuelsCalcActivity.class, intent).setup().get();
		// Only the number from the cached "0.70 EUR/l" goes into the field.
		assertEquals("0.70", text(activity, R.id.edit_price));
		type(activity, R.id.edit_distance, "300");
		type(activity, R.id.edit_fuel_consumption, "10");
		activity.findViewById(R.id.calculate_btn).performClick();
		// 300 km at 10 per 100 km needs 30.00; at 0.70 that is 21.00.
		assertEquals("30.00", text(activity, R.id.text_fuel_needed));
		assertEquals("21.00", text(activity, R.id.text_price));

		activity.findViewById(R.id.choose_btn).performClick();
		ArrayList<String> names = new ArrayList<String>();
		for (Object station : (ArrayList<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("stations"))
			names.add((String) ((Map<?, ?>) station).get("name"));
		// Only stations selling LPG are passed on, in this order.
		assertEquals("[CityGas North, CityGas West]", names.toString());
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fuelCalculatorGivesNoTotalWithoutAPriceAndIgnoresTextThatIsNoNumber() {
		Intent intent = new Intent(context, FuelsCalcActivity.class).putExtra("fuel_name", "Diesel");
		FuelsCalcActivity activity = Robolectric.buildActivity(FuelsCalcActivity.class, intent).setup().get();
		type(activity, R.id.edit_distance, "200");
		type(activity, R.id.edit_fuel_consumption, "5");
		activity.findViewById(R.id.calculate_btn).performClick();
		assertEquals("10.00", text(activity, R.id.text_fuel_needed));
		// With no cached or downloaded price the total stays blank, while fuel needed is still 200
		// × 5 / 100 = 10.00.
		assertEquals("", text(activity, R.id.text_price));
		type(activity, R.id.edit_distance, "-");
		activity.findViewById(R.id.calculate_btn).performClick();
		// A lone "-" is no number, so the earlier result stays.
		assertEquals("10.00", text(activity, R.id.text_fuel_needed));
	}

	@Test
	public void fuelCalculatorDownloadsThePriceWhenNotCached() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("/prices.xml", TestServer.plist(TestServer.price("Diesel", "1.50 EUR/l")));
		try (TestServer server = new TestServer(files)) {
			Intent intent = new Intent(context, FuelsCalcActivity.class).putExtra("fuel_name", "Diesel");
			final FuelsCalcActivity activity = Robolectric.buildActivity(FuelsCalcActivity.class, intent).setup().get();
			// Nothing is cached, so the price comes from the server; the wait ends once its number
			// fills the field.
			PricesTest.waitFor(() -> text(activity, R.id.edit_price).equals("1.50"));
			// The downloaded price is cached with its unit.
			assertEquals("1.50 EUR/l", context.getSharedPreferences("prices", 0).getString("Diesel", null));
		}
	}
}
