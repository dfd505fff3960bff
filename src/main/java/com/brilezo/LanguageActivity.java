/*
 * Turns the tapped row's position into a language code, stores it, then replaces this screen with
 * the main one.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * First-launch language list. A pick saves its code under "code" in the "language" preferences
 * and opens MainActivity, which then shows its info dialog.
 */
public class LanguageActivity extends Activity {

	private ListView list_lang;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);

		// The order must match R.array.languges, which the layout lists.
		final String[] lang_codes = { "BG", "DE", "EL", "EN", "ES", "FR", "RO",
				"TR" };

		list_lang = (ListView) findViewById(R.id.list_lang);
		list_lang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adView, View view,
					int position, long id) {

				SharedPreferences shared = getSharedPreferences("language", MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				// Position 3 stores "EN", the same code other screens fall back to when none is
				// saved.
				editor.putString("code", lang_codes[position]);
				// commit writes synchronously, so MainActivity already reads the new code.
				editor.commit();

				Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing leaves this list off the back stack, so Back from MainActivity does
				// not return to it.
				finish();
			}
		});
	}
}
