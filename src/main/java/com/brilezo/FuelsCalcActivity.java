/*
 * Cost calculator for a single fuel named by the "fuel_name" extra. The price comes from the
 * "prices" preferences when saved there, and otherwise from a background fetch through XMLParser
 * at prices_url, whose result also fills the preferences for later visits. Stored prices are text
 * whose part before the first space is the number. Separately, the stations from
 * XMLParser.parseData are filtered to those offering this fuel, and the choose button opens
 * StationsListActivity with them.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FuelsCalcActivity extends Activity {	
	private TextView label;
	private String fuel_name;
	private String fuel_price;
	private TextView edit_price;
	private TextView text_fuel_needed;
	private TextView text_price;
	private EditText edit_distance;
	private EditText edit_fuel_consumption;
	private Button calculate_btn;
	private Button back_btn;
	private Button choose_btn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuels_calc);
        
        label = (TextView)findViewById(R.id.label);
        label.setText(R.string.calculator);
        
        back_btn = (Button)findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setText(R.string.back);
        
        fuel_name = getIntent().getStringExtra("fuel_name");
        
        SharedPreferences saved = getSharedPreferences("prices", MODE_PRIVATE);
        // getAll returns every saved key and value; keys are fuel types and values are the price
        // texts written by save_in_shared.
        HashMap<String, String> saved_map = (HashMap<String, String>)saved.getAll();
        
        String[] keys = new String[saved_map.size()];
        keys = saved_map.keySet().toArray(keys);
        
        // A match keeps only the text before the first space, so "1.45 /l" becomes "1.45".
        for (int i = 0; i < saved_map.size(); i++) { 
			if (keys[i].equals(fuel_name)) {
				fuel_price = saved_map.get(keys[i]);
				fuel_price = fuel_price.substring(0, fuel_price.indexOf(" "));
			}
        }
        
        // The fetch finishes after onCreate returns, so edit_price may start empty and be filled
        // in by onPostExecute.
        if (fuel_price == null) {
        	BackgroundLoadListView load_in_bg = new BackgroundLoadListView();  
            load_in_bg.execute();
        }
        
        edit_price = (TextView)findViewById(R.id.edit_price);
        edit_price.setText(fuel_price);
        edit_distance = (EditText)findViewById(R.id.edit_distance);
        edit_fuel_consumption = (EditText)findViewById(R.id.edit_fuel_consumption);
        text_fuel_needed = (TextView)findViewById(R.id.text_fuel_needed);
        text_price = (TextView)findViewById(R.id.text_price);
        calculate_btn = (Button)findViewById(R.id.calculate_btn);
        choose_btn = (Button)findViewById(R.id.choose_btn);
        
        calculate_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {	
			Float distance, fuel_consumption;			
			try {
				if (edit_distance.length() == 0) distance = 0f; else distance = Float.valueOf(edit_distance.getText().toString());
				if (edit_fuel_consumption.length() == 0) fuel_consumption = 0f; else fuel_consumption = Float.valueOf(edit_fuel_consumption.getText().toString());
			} catch (NumberFormatException e) { return; }
			
			Float fuel_needed = fuel_consumption * (distance / 100);
			text_fuel_needed.setText(String.format("%.2f", fuel_needed));
			
			// Uses the price held in fuel_price, not the text of edit_price. Until a price is known
			// there is no total.
			if (fuel_price == null) return;
			Float final_price = fuel_needed * Float.valueOf(fuel_price);
			text_price.setText(String.format("%.2f", final_price));
        }});
        
        // Removing while walking forward means i-- is needed so the element that shifts into slot
        // i is not skipped.
        final ArrayList<HashMap<String, Object>> data_list = XMLParser.parseData(this);
        for (int i = 0; i < data_list.size(); i++) { 
        	String[] fuels = (String[]) data_list.get(i).get("fuels");
        	if (!contains(fuels, fuel_name)) {
        		data_list.remove(i);
        		i--;
        	}
        }
        
        // Hidden when no station sells this fuel.
        if (data_list.size() == 0) choose_btn.setVisibility(View.GONE);
        
        choose_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			 Intent intent = new Intent(FuelsCalcActivity.this, StationsListActivity.class);	
			 // The filtered list travels as a Serializable extra.
			 intent.putExtra("stations", data_list);
			 startActivity(intent);
		}});
        
        back_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			finish();
		}});
    }
	
	/**
	 * Scans the whole array with equals, so a null item never matches.
	 */
	private boolean contains(String[] arr, String item) {
		boolean result = false;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(item)) result = true; 
		}
		return result;
	}
	
	/**
	 * Stores each "Type" under its full "Price" text, suffix included, which is the form onCreate
	 * expects when it cuts at the first space.
	 */
	void save_in_shared(ArrayList<HashMap<String, String>> filtered_list) {
		SharedPreferences shared = getSharedPreferences("prices", MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		for (int i = 0; i < filtered_list.size(); i++) {
			editor.putString(filtered_list.get(i).get("Type"), filtered_list.get(i).get("Price"));
			editor.commit();
		}
		editor.commit();
	}
	
	/**
	 * doInBackground fills data off the UI thread; onPostExecute then runs on the UI thread, where
	 * it may touch the views.
	 */
	public class BackgroundLoadListView extends AsyncTask<Void, Void, Void>  {
        private ArrayList<HashMap<String, String>> data;
        
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(Void unused) {
        	// A null result leaves fuel_price unset, so the calculate button keeps showing no
        	// total.
        	if (data != null) {  
        		for (int i = 0; i < data.size(); i++) {
        			if (data.get(i).get("Type").equals(fuel_name)) {
        				fuel_price = data.get(i).get("Price");
        				fuel_price = fuel_price.substring(0, fuel_price.indexOf(" "));
        				edit_price.setText(fuel_price);
        			}
        		}    
        		// Every fetched type is saved, not just this fuel, so later screens for other
        		// fuels skip the fetch.
        		save_in_shared(data);
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {      
        	TypedValue name = new TypedValue();
			Resources res = getResources();
			// Reads the prices_url string by name, in the same way DetailsActivity reads
			// images_url.
			String resourceName = getPackageName() + ":string/prices_url";
			res.getValue(resourceName, name, false);		
        	XMLParser parser = new XMLParser(name.string.toString());
            data = parser.getList();
            return(null);
        }
    }   
}
