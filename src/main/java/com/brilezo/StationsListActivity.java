/*
 * Lists stations from the "stations" intent extra, nearest first, and opens DetailsActivity for a
 * tapped station. onCreate takes the current position from GasMapActivity's static fields, stores
 * each station's distance under "dist", sorts by it with CustomComparator, and binds only "name"
 * to the rows. The extra must be present, and every map must hold "latitude" and "longitude"
 * values whose strings parse as doubles.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StationsListActivity extends Activity {
	
	private TextView label;
	private Button back_btn;
	
	private ListView list_view;
	
	private double current_lat,current_lng;
	
	ArrayList<HashMap<String, Object>> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stations_list);
		
		label = (TextView) findViewById(R.id.label);
		label.setText(R.string.list);
		
		list_view = (ListView) findViewById(R.id.stations_list);
		
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setText(R.string.back);
		
		list = (ArrayList<HashMap<String,Object>>) getIntent().getSerializableExtra("stations");
		
		current_lat = GasMapActivity.my_lat;
		current_lng = GasMapActivity.my_lng;
		
		for(int i=0; i<list.size(); i++) {
			double station_lat = Double.valueOf(list.get(i).get("latitude").toString());
			double station_lng = Double.valueOf(list.get(i).get("longitude").toString());
			
			// Haversine great-circle distance in kilometres. Example: a station one degree north
			// gives dLat ≈ 0.01745 rad, a ≈ 7.6e-5, c ≈ 0.01745 and distance ≈ 111.2 km.
			int Radius = 6371;// radius of earth in Km
			double lat1 = current_lat;
			double lat2 = station_lat;
			double lon1 = current_lng;
			double lon2 = station_lng;
			double dLat = Math.toRadians(lat2 - lat1);
			double dLon = Math.toRadians(lon2 - lon1);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.sin(dLon / 2) * Math.sin(dLon / 2)
					* Math.cos(Math.toRadians(lat1))
					* Math.cos(Math.toRadians(lat2));
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			double distance = Radius * c;

			list.get(i).put("dist", distance);
		}
		
		// Sorting changes the list in place, so adapter positions and list.get(position) in the
		// click handler refer to the same sorted order.
		Collections.sort(list, new CustomComparator());
		
		list_view.setAdapter(new SimpleAdapter(this, list, R.layout.stations_list_item,
				new String[]{"name"}, new int[]{R.id.text_station}));
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adV, View v, int position,
					long id) {
				
				Intent intent = new Intent(StationsListActivity.this, DetailsActivity.class);
				intent.putExtra("my_lat", current_lat);
				intent.putExtra("my_lng", current_lng);
				// The whole station map, now including "dist", is passed along with the position
				// the distances were measured from.
				intent.putExtra("station", list.get(position));
				intent.putExtra("calling", "StationsListActivity");
				
				startActivity(intent);
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	public class CustomComparator implements
			Comparator<HashMap<String, Object>> {

		@Override
		public int compare(HashMap<String, Object> obj1,
				HashMap<String, Object> obj2) {

			// Relies on the loop in onCreate having set "dist" as a Double in every map. Ascending
			// order puts the nearest station first.
			Double dist1 = (Double) obj1.get("dist");
			Double dist2 = (Double) obj2.get("dist");

			return dist1.compareTo(dist2);
		}
	}

}
