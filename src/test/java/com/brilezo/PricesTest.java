/*
 * Tests the prices screen against a local TestServer and the "prices" preferences it caches into.
 * A test seeds the cache, serves a plist of fuel prices and builds PricesAndCalcActivity, then
 * uses waitFor to let the background download land. rows() reduces the list to sorted Type=Price
 * strings, so row order never matters. Other tests cover the screen offline and the calculator
 * page reached by picking a fuel.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PricesTest {
	/**
	 * The same preferences file the activity reads and writes, so tests can seed and check its
	 * cache.
	 */
	private final SharedPreferences prices = RuntimeEnvironment.getApplication().getSharedPreferences("prices", Context.MODE_PRIVATE);

	/** Runs the main looper until the condition holds, while background tasks finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 s, each idling the looper so posted results reach
		// the views.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ArrayList<String> rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			rows.add(row.get("Type") + "=" + row.get("Price"));
		}
		// Sorted so the assertions do not depend on the adapter's row order.
		java.util.Collections.sort(rows);
		return rows;
	}

	@Test
	public void theDownloadReplacesAndCachesThePricesAndRefreshDownloadsAgain() throws Exception {
		// A stale cached price that the download must overwrite.
		prices.edit().putString("Diesel", "1.49 EUR/l").commit();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("/prices.xml", TestServer.plist(TestServer.price("Diesel", "1.55 EUR/l"), TestServer.price("Methane", "1.39 EUR/kg")));
		try (TestServer server = new TestServer(files)) {
			PricesAndCalcActivity activity = Robolectric.buildActivity(PricesAndCalcActivity.class).setup().get();
			final ListView list = (ListView) activity.findViewById(R.id.list_prices);
			// Two rows mean the download replaced the single cached row.
			waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals("[Diesel=1.55 EUR/l, Methane=1.39 EUR/kg]", rows(list).toString());
			assertEquals("1.39 EUR/kg", prices.getString("Methane", null));

			files.put("/prices.xml", TestServer.plist(TestServer.price("LPG", "0.69 EUR/l")));
			activity.findViewById(R.id.next_btn).performClick();
			// One row now shows that a refresh replaces the list rather than merging into it.
			waitFor(() -> list.getAdapter().getCount() == 1);
			// One request at creation and one from the refresh button.
			assertEquals(2, server.requests);
			assertEquals("0.69 EUR/l", prices.getString("LPG", null));
		}
	}

	@Test
	public void withoutTheServerTheCacheShowsOrTheOnlyRowIsDisabled() {
		PricesAndCalcActivity activity = Robolectric.buildActivity(PricesAndCalcActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_prices);
		// With no server and an empty cache, a single placeholder row with no price is shown, and
		// the list is disabled so it cannot be picked.
		assertEquals("[No prices yet=]", rows(list).toString());
		assertFalse(list.isEnabled());

		prices.edit().putString("Diesel", "1.49 EUR/l").commit();
		activity = Robolectric.buildActivity(PricesAndCalcActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_prices);
		assertEquals("[Diesel=1.49 EUR/l]", rows(list).toString());
		assertTrue(list.isEnabled());
	}

	@Test
	public void pickedFuelOpensTheCalculatorWithItsPriceAndStations() {
		prices.edit().putString("Methane", "1.40 EUR/kg").putString("Hydrogen", "9.00 EUR/kg").commit();
		PricesAndCalcActivity activity = Robolectric.buildActivity(PricesAndCalcActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_prices);
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher1);
		// Row order is not fixed, so the Methane row's position is looked up.
		int methane = ((Map<?, ?>) list.getItemAtPosition(0)).get("Type").equals("Methane") ? 0 : 1;
		list.performItemClick(null, methane, methane);
		assertEquals(1, switcher.getDisplayedChild());
		View page = switcher.getChildAt(1);
		assertEquals("1.40 EUR/kg", text(page, R.id.edit_price));

		((EditText) activity.findViewById(R.id.edit_distance)).setText("250");
		((EditText) activity.findViewById(R.id.edit_fuel_consumption)).setText("6");
		activity.findViewById(R.id.calculate_btn).performClick();
		// 250 km at 6 per 100 km needs 15.00; 15 times 1.40 gives 21.00.
		assertEquals("15.00", text(page, R.id.text_fuel_needed));
		assertEquals("21.00", text(page, R.id.text_price));
		((EditText) activity.findViewById(R.id.edit_distance)).setText("");
		activity.findViewById(R.id.calculate_btn).performClick();
		// An empty distance counts as zero, so the total is 0.00.
		assertEquals("0.00", text(page, R.id.text_price));

		// Methane is sold at North, East and South only.
		activity.findViewById(R.id.choose_btn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ArrayList<String> names = new ArrayList<String>();
		for (Object station : (ArrayList<?>) intent.getSerializableExtra("stations")) names.add((String) ((Map<?, ?>) station).get("name"));
		assertEquals("[CityGas North, CityGas East, CityGas South]", names.toString());

		activity.findViewById(R.id.back_btn).performClick();
		// back_btn returns from the calculator page to the list.
		assertEquals(0, switcher.getDisplayedChild());
		// No station sells Hydrogen.
		list.performItemClick(null, 1 - methane, 1 - methane);
		// No station sells Hydrogen, so the station button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.choose_btn).getVisibility());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first Back only leaves the calculator page; the second asks, and Yes finishes.
		assertEquals(0, switcher.getDisplayedChild());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
