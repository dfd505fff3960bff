/*
 * Shows the splash layout for about one second on a worker thread, then routes to the next screen.
 * A "count" of 0 in the "counter" preferences marks a first launch: the count is set to 1 and
 * LanguageActivity opens. Otherwise MainActivity opens with the extra "first" set to false. In
 * both cases the splash activity finishes, so back does not return to it.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SplashScreenActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					// The same routing runs whether the sleep completes, is interrupted, or
					// throws. In the last case the throwable is rethrown after routing.
					sleep(1000L);
				} catch (InterruptedException e) {
					SharedPreferences shared = getSharedPreferences("counter",
							MODE_PRIVATE);
					int counter = shared.getInt("count", 0);

					if (counter == 0) {

						// Writing 1 before leaving sends every later launch straight to
						// MainActivity.
						SharedPreferences.Editor editor = shared.edit();
						editor.putInt("count", 1);
						editor.commit();

						Intent intent = new Intent(SplashScreenActivity.this,
								LanguageActivity.class);
						startActivity(intent);
						finish();
					} else {

						Intent intent = new Intent(SplashScreenActivity.this,
								MainActivity.class);
						intent.putExtra("first", false);
						startActivity(intent);
						finish();
					}
					return;
				} catch (Throwable e) {
					SharedPreferences shared = getSharedPreferences("counter",
							MODE_PRIVATE);
					int counter = shared.getInt("count", 0);

					if (counter == 0) {

						SharedPreferences.Editor editor = shared.edit();
						editor.putInt("count", 1);
						editor.commit();

						Intent intent = new Intent(SplashScreenActivity.this,
								LanguageActivity.class);
						startActivity(intent);
						finish();
					} else {

						Intent intent = new Intent(SplashScreenActivity.this,
								MainActivity.class);
						intent.putExtra("first", false);
						startActivity(intent);
						finish();
					}
					throw e;
				}

				SharedPreferences shared = getSharedPreferences("counter", MODE_PRIVATE);
				int counter = shared.getInt("count", 0);

				if (counter == 0) {

					SharedPreferences.Editor editor = shared.edit();
					editor.putInt("count", 1);
					editor.commit();

					Intent intent = new Intent(SplashScreenActivity.this,
							LanguageActivity.class);
					startActivity(intent);
					finish();
				} else {

					Intent intent = new Intent(SplashScreenActivity.this,
							MainActivity.class);
					intent.putExtra("first", false);
					startActivity(intent);
					finish();
				}
			}
		};

		splashThread.start();
	}
}
