/*
 * Lets the user pick the app language from a spinner and relabels this screen in that language at
 * once. The chosen code is stored under "code" in the "language" preferences, which other screens
 * read in onResume to build localized Resources. onCreate preselects the saved code, then installs
 * the listener that saves each new choice and calls Localization.
 */
package com.brilezo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

public class SettingsActivity extends Activity {

	TextView label;
	TextView choose;
	Button back_btn;
	Spinner lang_spinner;

	Resources resources;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Index i here must match item i of the languges array shown by the spinner, because
		// spinner positions are mapped to codes by index.
		final String[] lang_codes = { "BG", "DE", "EL", "EN", "ES", "FR", "RO",
				"TR" };

		lang_spinner = (Spinner) findViewById(R.id.lang_spinner);
		choose = (TextView) findViewById(R.id.choose_text);
		back_btn = (Button) findViewById(R.id.back_btn);

		label = (TextView) findViewById(R.id.label);
		label.setText(R.string.settings);

		String[] items = getResources().getStringArray(R.array.languges);

		SharedPreferences lang_shared = getSharedPreferences("language",
				MODE_PRIVATE);
		// Defaults to "EN" when nothing has been saved yet. If the saved code is not found, the
		// spinner keeps its default selection.
		String lang_code = lang_shared.getString("code", "EN");

		for (int i = 0; i < items.length; i++) {
			if (lang_codes[i].equals(lang_code)) {
				lang_spinner.setSelection(i);
				break;
			}
		}

		back_btn.setText(R.string.back);
		back_btn.setVisibility(View.VISIBLE);

		lang_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adView, View view,
					int position, long id) {

				SharedPreferences shared = getSharedPreferences("language", MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putString("code", lang_codes[position]);
				editor.commit();

				Localization(lang_codes[position]);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adView) {

			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a Resources with the given locale on top of the app's assets and display metrics, so
	 * strings for that language can be read without changing the activity configuration. It also
	 * writes the code again to the same preference the listener has just set.
	 */
	private void Localization(String lang_code) {
		Locale locale = new Locale(lang_code);
		Configuration config = new Configuration();
		config.locale = locale;

		AssetManager assetManager = this.getAssets();
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		resources = new Resources(assetManager, metrics, config);

		SharedPreferences mPrefs = getSharedPreferences("language",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("code", lang_code);
		editor.commit();

		choose.setText(resources.getString(R.string.language));
		back_btn.setText(resources.getString(R.string.back));
		label.setText(resources.getString(R.string.settings));
		

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
