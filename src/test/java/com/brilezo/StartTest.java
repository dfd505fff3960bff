/*
 * Checks the launch flow under Robolectric. The splash hands off after a delay, first to the
 * language list and on later launches to the main tabs, and keeps a launch count in the "counter"
 * preferences. Picking a language saves its code and turns the tab labels and the info dialog
 * German. The main screen has five tabs with fixed tags, icons and target activities. The helpers
 * afterSplash and tab hold the shared steps: running one splash to its hand-off, and selecting a
 * tab before reading its spec.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * This is the same application the activities use, so its SharedPreferences show what they
	 * saved.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * First asserts that the splash starts nothing at once. Then a real 1500 ms wait followed by
	 * idling the main looper lets its delayed step run, after which it must be finishing and its
	 * started intent is returned.
	 */
	private Intent afterSplash() throws InterruptedException {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensTheLanguagesOnFirstLaunchAndTheTabsAfterwards() throws Exception {
		Intent first = afterSplash();
		assertEquals(LanguageActivity.class.getName(), first.getComponent().getClassName());
		// One splash run leaves the count at 1, read with a default of 0.
		assertEquals(1, context.getSharedPreferences("counter", 0).getInt("count", 0));

		// Runs in the same test, so the count of 1 left by the first splash is still stored and
		// the splash goes to the tabs.
		Intent next = afterSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default is true, so this also fails when the extra is missing rather than false.
		assertFalse(next.getBooleanExtra("first", true));
	}

	/**
	 * The shadow exposes only the current spec, so the tab is selected before it is read.
	 */
	private ShadowTabHost.ShadowTabSpec tab(TabHost host, int index) {
		host.setCurrentTab(index);
		return Shadow.extract(shadowOf(host).getCurrentTabSpec());
	}

	@Test
	public void chosenLanguageIsSavedAndLabelsTheTabsWithTheInfoDialog() {
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_lang);
		// There are 8 languages; position 1 is the one saved as "DE" below.
		assertEquals(8, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);

		assertEquals("DE", context.getSharedPreferences("language", 0).getString("code", null));
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// With this extra absent, the MainActivity built below still shows the info dialog.
		assertFalse(intent.hasExtra("first"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// These labels are German because "DE" was saved above.
		String[] labels = { "Karte", "Preise", "Rechner", "Notizen", "Aktionen" };
		for (int i = 0; i < labels.length; i++) assertEquals(labels[i], tab(main.getTabHost(), i).getIndicatorLabel());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertTrue(shadowOf(info).getMessage().toString().startsWith("Finden Sie"));
	}

	@Test
	public void mainHasFiveTabsInOrderAndNoInfoWhenNotFirst() {
		// With first set to false, no dialog may be created in this test, which the null check
		// below relies on.
		Intent intent = new Intent(context, MainActivity.class).putExtra("first", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With no language saved in this test, each label equals its tag.
		String[] tags = { "Map", "Prices", "Calculator", "Notes", "Promotions" };
		Class<?>[] activities = { GasMapActivity.class, PricesAndCalcActivity.class, CalculatorActivity.class,
				NotesActivity.class, PromotionsActivity.class };
		int[] icons = { R.drawable.maps_, R.drawable.prices_, R.drawable.calc_, R.drawable.notes_, R.drawable.promo_ };
		TabHost host = main.getTabHost();
		for (int i = 0; i < tags.length; i++) {
			ShadowTabHost.ShadowTabSpec spec = tab(host, i);
			assertEquals(tags[i], host.getCurrentTabTag());
			assertEquals(tags[i], spec.getIndicatorLabel());
			// Checks which drawable resource each tab's indicator icon was created from.
			assertEquals(icons[i], shadowOf(spec.getIndicatorIcon()).getCreatedFromResId());
			assertEquals(activities[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
	}
}
