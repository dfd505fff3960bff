/*
 * A ViewSwitcher with two pages: child 0 lists fuel prices and child 1 is a trip-cost calculator.
 * The list first shows prices saved in the "prices" preferences, where each key is a fuel type and
 * each value a price string. A BackgroundLoadListView task then fetches fresh prices, shows them
 * and saves them back. Picking a fuel opens the calculator with that price and fills data_list
 * with only the stations that sell it, for the choose button. onResume relabels every caption in
 * the stored language and rebuilds the list from the preferences.
 */
package com.brilezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PricesAndCalcActivity extends Activity {
	private ImageButton refresh_btn;
	private TextView label;
	private Button back_btn;
	private ListView list;
	/**
	 * The "prices" preferences. Keys are fuel types and values are price strings, as written by
	 * save_in_shared.
	 */
	SharedPreferences shared;
	private TextView title;
	
	private ViewSwitcher switcher;
	private Button calculate_btn;
	private Button choose_btn;
	/**
	 * The row picked in the list, holding "Type" and "Price" keys. fuel_price keeps only the
	 * numeric part, for the calculation.
	 */
	private HashMap<String, String> fuel;
	private String fuel_name;
	private String fuel_price;
	private EditText edit_distance;
	private EditText edit_fuel_consumption;
	private TextView text_fuel_needed;
	private TextView text_price;
	private TextView edit_price;
	/**
	 * Stations that sell the chosen fuel. It is rebuilt on each list click and passed on by
	 * choose_btn.
	 */
	private ArrayList<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switcher);
		
		switcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		label = (TextView) findViewById(R.id.label);
		label.setText(R.string.calculator);
		
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setText(R.string.back);
		
		refresh_btn = (ImageButton) findViewById(R.id.next_btn);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.prices);
		
		list = (ListView) findViewById(R.id.list_prices);
		
		shared = getSharedPreferences("prices", Context.MODE_PRIVATE);
		// Preferences come back as a map, so rows appear in the map's key order, not the order the
		// prices were saved.
		HashMap<String, String> stored_data = (HashMap<String, String>) shared.getAll();
		ArrayList<HashMap<String, String>> saved_data = new ArrayList<HashMap<String, String>>();
		String[] data = new String[stored_data.size()];
		stored_data.keySet().toArray(data);
		
		for(int i = 0; i < stored_data.size(); i++)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Type", data[i]);
			item.put("Price", stored_data.get(data[i]));
			saved_data.add(item);
		}
		
		// With nothing saved, one placeholder row with an empty price is shown. The list is
		// disabled so this row cannot reach the click handler, which needs a space in the price.
		if(saved_data.size() == 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Type", getResources().getString(R.string.no_prices));
			item.put("Price", "");
			saved_data.add(item);
			list.setEnabled(false);
		}
		list.setAdapter(new SimpleAdapter(this, saved_data, R.layout.prices_list_item, new String[] {"Type", "Price"}, new int[] {R.id.text_name, R.id.text_price}));
		
		
		// in background
		BackgroundLoadListView load_in_bg = new BackgroundLoadListView();
		// The fetch starts at once. The saved prices stay visible until onPostExecute swaps in the
		// new rows.
		load_in_bg.execute();
		refresh_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// update button
				BackgroundLoadListView load_in_bg = new BackgroundLoadListView();
				load_in_bg.execute();
			}
			
		});
		
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					fuel = (HashMap<String, String>) parent.getItemAtPosition(position);
					fuel_name = fuel.get("Type");
					// The price string must contain a space, and the text before the first space
					// is the number. For example, "2.45 per litre" gives "2.45".
					fuel_price = fuel.get("Price").substring(0, fuel.get("Price").indexOf(" "));
					// Moves to child 1, the calculator page.
					switcher.showNext();
					
					// set all elements as default
					edit_distance.setText("");
					edit_fuel_consumption.setText("");
					text_fuel_needed.setText("0");
					text_price.setText("0");
					edit_price.setText(fuel.get("Price"));
					
					// Keeps only the stations that sell the picked fuel. The i-- stops the element
					// that shifts into slot i from being skipped.
					data_list = XMLParser.parseData(PricesAndCalcActivity.this);
					for(int i = 0; i < data_list.size(); i++)
					{
						String[] available_fuels = (String[]) data_list.get(i).get("fuels");
						if(!contains(available_fuels, fuel_name))
						{
							data_list.remove(i);
							i--;
						}
					}
					// Hides the choose button when no station sells the picked fuel.
					choose_btn.setVisibility(data_list.size() == 0 ? View.GONE : View.VISIBLE);
			}
			
		});
		
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switcher.showPrevious();
			}
			
		});
		
		// other buttons
		// calculator
		edit_price = (TextView) findViewById(R.id.edit_price);
		edit_distance = (EditText) findViewById(R.id.edit_distance);
		edit_fuel_consumption = (EditText) findViewById(R.id.edit_fuel_consumption);
		text_fuel_needed = (TextView) findViewById(R.id.text_fuel_needed);
		text_price = (TextView) findViewById(R.id.text_price);
		
		calculate_btn = (Button) findViewById(R.id.calculate_btn);
		choose_btn = (Button) findViewById(R.id.choose_btn);
		
		calculate_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Float distance;
				Float fuel_consumption;
				// An empty field counts as 0. Text that Float.valueOf cannot parse throws
				// NumberFormatException.
				if(edit_distance.length() == 0)
					distance = 0.0f;
				else
					distance = Float.valueOf(edit_distance.getText().toString());
				if(edit_fuel_consumption.length() == 0)
					fuel_consumption = 0.0f;
				else
					fuel_consumption = Float.valueOf(edit_fuel_consumption.getText().toString());
				// Consumption is per 100 distance units. For example, a distance of 250 at 6.0
				// gives 6.0 × 2.5 = 15.00 fuel, and at a price of 2.00 the cost is 30.00.
				Float fuel_consumed = fuel_consumption * (distance / 100.0f);
				// String.format uses the default locale, so the decimal separator follows the
				// device settings.
				text_fuel_needed.setText(String.format("%.2f", fuel_consumed));
				Float final_price = fuel_consumed * Float.valueOf(fuel_price);
				text_price.setText(String.format("%.2f", final_price));
			}
			
		});
		
		choose_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PricesAndCalcActivity.this, StationsListActivity.class);
				intent.putExtra("stations", data_list);
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * Writes each Type→Price pair and overwrites matching keys. Fuel types missing from the new
	 * list keep their old saved value.
	 */
	void save_in_shared(ArrayList<HashMap<String, String>> prices) {
		SharedPreferences shared = getSharedPreferences("prices", Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		
		for(int i = 0; i < prices.size(); i++) {
			editor.putString(prices.get(i).get("Type"), prices.get(i).get("Price"));
			editor.commit();
		}
		editor.commit();
	}
	
	/**
	 * A linear scan that returns true if any entry equals element.
	 */
	private boolean contains(String[] array, String element) {
		boolean contains = false;
		for(int i = 0; i < array.length; i++) {
			if(array[i].equals(element))
				contains = true;
		}
		return contains;
	}
	
	/**
	 * doInBackground runs off the UI thread. onPostExecute runs on the UI thread, which is where
	 * the list and preferences are updated.
	 */
	public class BackgroundLoadListView extends AsyncTask<Void, Void, Void> {
		private ArrayList<HashMap<String, String>> data;
		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			TypedValue value = new TypedValue();
			// Resolves the prices_url string resource by name. XMLParser's rows must carry "Type"
			// and "Price" keys, because the adapter and save_in_shared read both.
			PricesAndCalcActivity.this.getResources().getValue(PricesAndCalcActivity.this.getPackageName() + ":string/prices_url", value, false);
			XMLParser parser = new XMLParser(value.string.toString());
			data = parser.getList();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// When data is null, the list already on screen is left unchanged.
			if(data != null)
			{
				list.setAdapter(new SimpleAdapter(PricesAndCalcActivity.this, data, R.layout.prices_list_item, new String[] {"Type", "Price"}, new int[] {R.id.text_name, R.id.text_price}));
				save_in_shared(data);
				// Re-enables the list in case the placeholder row had disabled it.
				list.setEnabled(true);
			}
		}
	}
	
	/**
	 * Back on the calculator page returns to the list. On the list page it asks before exiting. Back
	 * is consumed, and other keys go to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Index 1 is the calculator page and index 0 is the price list.
			int current_view = switcher.getDisplayedChild();
			if(current_view == 1)
				switcher.showPrevious();
			else if(current_view == 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);

				dialog.setCancelable(true);
				dialog.setTitle(" ");
				dialog.setIcon(android.R.drawable.ic_lock_power_off);
				dialog.setMessage(R.string.sure_exit);
				dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setOnCancelListener(new OnCancelListener() {
	
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.create().setCancelable(true);
				dialog.create().show();
			}
			// Back is consumed on both pages.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences lang_shared = getSharedPreferences("language", Context.MODE_PRIVATE);    		
		String language = lang_shared.getString("code", "EN");
		Locale locale = new Locale(language);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		AssetManager am = getAssets();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Resources for the stored language, default "EN". Only this screen's strings are read
		// from it.
		Resources resources = new Resources(am, dm, configuration);
		
		label.setText(resources.getString(R.string.calculator));
		title.setText(resources.getString(R.string.prices));
		back_btn.setText(resources.getString(R.string.back));
		calculate_btn.setText(resources.getString(R.string.calculate));
		choose_btn.setText(resources.getString(R.string.choose));
		// These static captions are looked up here instead of being kept in fields, because only
		// onResume changes them.
		TextView text1 = (TextView) findViewById(R.id.text1);
		text1.setText(resources.getString(R.string.price));
		TextView text2 = (TextView) findViewById(R.id.text2);
		text2.setText(resources.getString(R.string.distance));
		TextView text3 = (TextView) findViewById(R.id.text3);
		text3.setText(resources.getString(R.string.fuel_consumption));
		TextView text4 = (TextView) findViewById(R.id.text4);
		text4.setText(resources.getString(R.string.fuel_needed));
		TextView text5 = (TextView) findViewById(R.id.text5);
		text5.setText(resources.getString(R.string.final_price));
		
		// Runs after onCreate on every start, so the list onCreate built is replaced at once. A
		// fetch that completes later replaces it again.
		shared = getSharedPreferences("prices", Context.MODE_PRIVATE);
		HashMap<String, String> stored_data = (HashMap<String, String>) shared.getAll();
		ArrayList<HashMap<String, String>> saved_data = new ArrayList<HashMap<String, String>>();
		String[] data = new String[stored_data.size()];
		stored_data.keySet().toArray(data);
		
		for(int i = 0; i < stored_data.size(); i++)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Type", data[i]);
			item.put("Price", stored_data.get(data[i]));
			saved_data.add(item);
		}
		
		if(saved_data.size() == 0)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("Type", getResources().getString(R.string.no_prices));
			item.put("Price", "");
			saved_data.add(item);
			list.setEnabled(false);
		}
		list.setAdapter(new SimpleAdapter(this, saved_data, R.layout.prices_list_item, new String[] {"Type", "Price"}, new int[] {R.id.text_name, R.id.text_price}));
	}
}
