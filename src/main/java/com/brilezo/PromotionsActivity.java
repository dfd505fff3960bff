/*
 * Shows promotions as HTML in a WebView, first from the copy cached in the "promotions"
 * preferences and then from a fresh download. onCreate reads the feed and base URLs from string
 * resources, displays the cache and starts a BackgroundLoadWebView, and the refresh button starts
 * another one. Each task fetches through XMLParser off the main thread and, if it got data, shows
 * and caches it. onResume relabels the title in the language saved under "language" and reloads
 * the cache, so the page reflects the latest saved download. The back key asks for confirmation
 * before finishing.
 */
package com.brilezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

public class PromotionsActivity extends Activity {
	
	private TextView label;
	private ImageButton refresh_btn;
	
	private WebView web;
	
	private String url; 
	private String baseUrl;
	
	SharedPreferences shared;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions);
	
		TypedValue value = new TypedValue();
		// Resource values are looked up by "package:string/name". With resolveRefs false,
		// value.string holds the literal text. url is the feed to download, and baseUrl resolves
		// relative links in the HTML.
		getResources().getValue(getPackageName()+":string/promotions_url", value, false);
		url = value.string.toString();
		getResources().getValue(getPackageName()+":string/base_url", value, false);
		baseUrl = value.string.toString();
		
		label = (TextView) findViewById(R.id.label);
		refresh_btn = (ImageButton) findViewById(R.id.next_btn);
		
		web = (WebView) findViewById(R.id.webView);
	
		shared = getSharedPreferences("promotions", MODE_PRIVATE);
		
		// Until a download has been saved, the page shows the no_promotions message in bold.
		String data = shared.getString("data", "<b>"+getResources().getString(R.string.no_promotions)+"</b>");
		
		web.loadDataWithBaseURL(baseUrl, data, null, "UTF-8", null);
		
		BackgroundLoadWebView load_in_bg = new BackgroundLoadWebView();
		load_in_bg.execute();
		
		refresh_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackgroundLoadWebView load_in_bg = new BackgroundLoadWebView();
				load_in_bg.execute();
			}
		});
	}
	
	/**
	 * Overwrites the cached HTML with the newest download. commit writes synchronously, so the
	 * next onCreate or onResume reads it.
	 */
	void save_in_shared(String data) {
		SharedPreferences shared = getSharedPreferences("promotions", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("data", data);
        editor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted. Returning true stops the default handling, so the
		// activity closes only through the dialog's positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(" ");
			builder.setIcon(android.R.drawable.ic_lock_power_off);
			builder.setMessage(R.string.sure_exit);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PromotionsActivity.this.finish();
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			builder.create().setCancelable(true);
			builder.create().show();
			return true;
		}
				
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The label comes from a Resources instance built with the saved language code (default
		// "EN"), so it follows the choice made in settings without changing the activity's own
		// configuration.
		SharedPreferences lang_shared = getSharedPreferences("language", MODE_PRIVATE);
		String lang_code = lang_shared.getString("code", "EN");
		Locale locale = new Locale(lang_code);
		Configuration config = new Configuration();
		config.locale = locale;
		
		AssetManager assetManager = this.getAssets();	
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		Resources resources = new Resources(assetManager, metrics, config);
		label.setText(resources.getString(R.string.promotions));
		
		shared = getSharedPreferences("promotions", MODE_PRIVATE);
		
		String data = shared.getString("data", "<b>"+getResources().getString(R.string.no_promotions)+"</b>");
		
		web.loadDataWithBaseURL(baseUrl, data, null, "UTF-8", null);
	}
	
	public class BackgroundLoadWebView extends AsyncTask<Void, Void, Void> {
		
		private String data;
		
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs on a background thread and only stores the result, so the WebView is touched in
			// onPostExecute on the main thread.
			XMLParser parser = new XMLParser(url);
			data = parser.getListForWebView();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// A null result leaves both the displayed page and the cache unchanged.
			if(data!=null) {
				web.loadDataWithBaseURL(baseUrl, data, null, "UTF-8", null);
				save_in_shared(data);
			}
		}
	}

}
