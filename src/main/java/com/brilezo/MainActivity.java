/*
 * Hosts five tabs (map, prices, calculator, notes and promotions), each backed by its own
 * activity. Tab labels come from a Resources built for the language code stored in the "language"
 * preferences, default "EN". On first launch an info dialog is shown. onResume rebuilds the same
 * Resources and rewrites each tab's label, so a language change made elsewhere shows up when the
 * user returns.
 */
package com.brilezo;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

public class MainActivity extends TabActivity {
	private TabHost mTabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mTabHost = getTabHost();
		
		SharedPreferences shared = getSharedPreferences("language", Context.MODE_PRIVATE);    		
		String language = shared.getString("code", "EN");
		Locale locale = new Locale(language);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		AssetManager am = getAssets();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A separate Resources for the chosen locale, used only for strings. The app's own
		// configuration stays unchanged.
		Resources resources = new Resources(am, dm, configuration);
		
		// Defaults to true, so any launch without the "first" extra shows the info dialog. Only a
		// sender passing false suppresses it.
		boolean first = getIntent().getBooleanExtra("first", true);
		if(first)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(resources.getString(R.string.info));
			dialog.setNeutralButton("Ok", null);
			dialog.create().show();
		}
		
		 // Label text comes from the localized resources, while icons come from getResources()
		 // because they do not depend on language. The tab order here fixes the index that
		 // onResume's switch uses.
		 mTabHost.addTab(mTabHost.newTabSpec("Map").
	                setIndicator(resources.getText(R.string.map),
	                             getResources().getDrawable(R.drawable.maps_)).
	                setContent(new Intent(this, GasMapActivity.class)));

	        mTabHost.addTab(mTabHost.newTabSpec("Prices").
	                setIndicator(resources.getText(R.string.prices),
	                             getResources().getDrawable(R.drawable.prices_)).
	                setContent(new Intent(this, PricesAndCalcActivity.class)));
	        
	        mTabHost.addTab(mTabHost.newTabSpec("Calculator").
	                setIndicator(resources.getText(R.string.calculator),
	                             getResources().getDrawable(R.drawable.calc_)).
	                setContent(new Intent(this, CalculatorActivity.class)));
	        
	        mTabHost.addTab(mTabHost.newTabSpec("Notes").
	                setIndicator(resources.getText(R.string.notes),
	                             getResources().getDrawable(R.drawable.notes_)).
	                setContent(new Intent(this, NotesActivity.class)));
	        
	        mTabHost.addTab(mTabHost.newTabSpec("Promotions").
	                setIndicator(resources.getText(R.string.promotions),
	                             getResources().getDrawable(R.drawable.promo_)).
	                setContent(new Intent(this, PromotionsActivity.class)));
	        // Opens on the map tab.
	        mTabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences shared = getSharedPreferences("language", Context.MODE_PRIVATE);    		
		String language = shared.getString("code", "EN");
		Locale locale = new Locale(language);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		AssetManager am = getAssets();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Resources resources = new Resources(am, dm, configuration);
		
		// Assumes each tab indicator is a RelativeLayout whose child at index 1 is the label
		// TextView. Each case index matches the addTab order in onCreate, so reordering tabs
		// requires changing both places.
		for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) ((RelativeLayout) mTabHost.getTabWidget().getChildAt(i))
					.getChildAt(1);
			switch(i) {
			case 0:
				tv.setText(resources.getString(R.string.map));
				break;
			case 1:
				tv.setText(resources.getString(R.string.prices));
				break;
			case 2:
				tv.setText(resources.getString(R.string.calculator));
				break;
			case 3:
				tv.setText(resources.getString(R.string.notes));
				break;
			case 4:
				tv.setText(resources.getString(R.string.promotions));
				break;
			}
		}
	}
}
