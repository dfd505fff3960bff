/*
 * Drives the app from its launcher intent through the splash screen, the language list and the
 * main screen, then through each of the five tabs, printing what every screen shows. show builds
 * an activity with setup(), waits, runs the main looper's queued tasks and dumps the visible view
 * tree through print. Each later step takes its intent from the previous activity's shadow, which
 * records the next activity it started. The waits give the splash delay and the downloads time to
 * finish, and the idle runs what they queued before anything is read.
 */
package com.brilezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app as the launcher would and prints what each screen shows. Not a test: the README
 * runs it with the stand-in server of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Walks the tree depth-first. An invisible view returns before its children are visited, so a
	 * hidden layout hides its whole subtree. The checks are separate ifs, so one view can print
	 * more than one line.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof WebView)
			System.out.println(indent + "WebView: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		if (view instanceof MapView)
			System.out.println(indent + "MapView: " + ((MapView) view).getOverlays().size() + " station markers");
		// An AdapterView is printed from its adapter's items rather than from its child views, so
		// rows that are not laid out still appear. The else-if keeps its row views from also being
		// walked.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) System.out.println(indent + "  row " + i + ": " + list.getItemAtPosition(i));
		} else if (view instanceof ViewGroup) {
			// Children keep the same indent, so the dump is flat apart from adapter rows.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	/**
	 * setup() takes the activity through create, start, post-create, resume and visible, so its
	 * views exist before the dump. The activity is returned so the caller can read what it started
	 * next.
	 */
	private static Activity show(Class<? extends Activity> type, Intent intent) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets the downloads of the prices and promotions finish.
		Thread.sleep(500);
		// Without this idle, tasks posted during the sleep would stay queued, and the dump would
		// show the screen before its data arrived.
		ShadowLooper.idleMainLooper();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		return activity;
	}

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = show(SplashScreenActivity.class, launcher);
		// The splash moves on only after a delay. The 500 ms inside show plus 1200 ms here gives
		// 1700 ms after setup before the looper is idled and the started intent is read.
		Thread.sleep(1200);
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(splash).getNextStartedActivity();

		Activity language = show(LanguageActivity.class, next);
		System.out.println("  (picks English)");
		((AdapterView<?>) language.findViewById(R.id.list_lang)).performItemClick(null, 3, 3);
		Activity main = show(MainActivity.class, shadowOf(language).getNextStartedActivity());
		// Null when the main screen opened no dialog; otherwise the latest dialog's message is
		// printed.
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		if (info != null) System.out.println("  dialog: " + shadowOf(info).getMessage());

		TabHost host = ((MainActivity) main).getTabHost();
		for (int i = 0; i < 5; i++) {
			host.setCurrentTab(i);
			// The tab spec's label and content are read from its Robolectric shadow. The host must
			// switch tabs first, because only the current spec is exposed.
			ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(host).getCurrentTabSpec());
			System.out.println("== tab " + i + ": " + tab.getIndicatorLabel());
			// Each tab's activity is built on its own from the tab's content intent, not inside
			// the TabHost, by loading the class that the intent's component names.
			show(Class.forName(tab.getContentAsIntent().getComponent().getClassName()).asSubclass(Activity.class), tab.getContentAsIntent());
		}
	}
}
