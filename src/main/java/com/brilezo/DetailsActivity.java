/*
 * Shows one station passed in the "station" extra as a HashMap: its name, phone, an image
 * downloaded from a base URL, its fuels as tappable rows, and three icon grids for leisure,
 * services and payment. Tapping a fuel opens FuelsCalcActivity for that fuel, and tapping an icon
 * shows its localized text as a toast. The route button opens directions from the position copied
 * from GasMapActivity to the station. The intent must carry "calling" and "station", and the
 * station map must hold latitude, longitude, name, image, phone, and String[] values for fuels,
 * leisure, services and payment.
 */
package com.brilezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class DetailsActivity extends Activity {	
	private Button list_btn;
	private ImageButton route_btn;
	private GridView services_layout;
	private GridView payment_layout;
	private GridView leisure_layout;
	private ImageView image_view;
	/**
	 * Written by the download thread and read by the UI-thread runnable that follows it.
	 */
	Bitmap bm;
	Bitmap default_image;
	private TextView label;
	private TextView text_phone;
	private LinearLayout fuels_layout;
	float my_lat, my_lng;
	String st_lat, st_lng;	
	private String baseUrl;
	/**
	 * Screen density, used to turn dp sizes into pixels.
	 */
	private float scale;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);	
		
		TypedValue name = new TypedValue();
		Resources res = getResources();
		// Looks the resource up by name at runtime, so baseUrl holds the text of the images_url
		// string.
		String resourceName = getPackageName() + ":string/images_url";
		res.getValue(resourceName, name, false);
		baseUrl = name.string.toString(); 
		
		scale = getResources().getDisplayMetrics().density;
		
		list_btn = (Button)findViewById(R.id.list_btn);
		label = (TextView)findViewById(R.id.label);
		route_btn = (ImageButton)findViewById(R.id.route_btn);
		image_view = (ImageView)findViewById(R.id.image_view);
		text_phone = (TextView)findViewById(R.id.text_phone);
		
		fuels_layout = (LinearLayout)findViewById(R.id.fuels_layout);
		leisure_layout = (GridView)findViewById(R.id.leisure_layout);
		services_layout = (GridView)findViewById(R.id.services_layout);
		payment_layout = (GridView)findViewById(R.id.payment_layout);
			
		// The "calling" extra must be present. Only these two values change the button text; any
		// other value keeps the layout's text.
		String calling_activity = getIntent().getCharSequenceExtra("calling").toString(); 		
		if (calling_activity.equals("StationsListActivity")) list_btn.setText(R.string.list); 
		else if (calling_activity.equals("GasMapActivity")) list_btn.setText(R.string.map);
		 
		// Copied once at creation, so later changes to GasMapActivity's fields do not reach the
		// route button.
		my_lat = GasMapActivity.my_lat;
		my_lng = GasMapActivity.my_lng;

		@SuppressWarnings("unchecked")
		final HashMap<String, Object> station = (HashMap)getIntent().getSerializableExtra("station");
		
		st_lat = station.get("latitude").toString();
		st_lng = station.get("longitude").toString();
		
		route_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
  			Intent i = new Intent(Intent.ACTION_VIEW,
  			Uri.parse("http://maps.google.com/maps?saddr=" + my_lat + "," + my_lng + "&daddr=" + st_lat + "," + st_lng));
  			startActivity(i);
  		}});
		
		label.setText(station.get("name").toString());
		
		// The download runs on its own thread, so onCreate does not wait for it, and the image is set
		// on the UI thread when it ends. An IOException leaves bm null.
		Thread th = new Thread(new Runnable() {
			public void run() {
				try {      		
		        	URL url = new URL(baseUrl + station.get("image").toString());
		        	InputStream istr = url.openStream();
		        	// decodeStream may return null for data it cannot decode, which is then
		        	// handled like a failed download.
		        	bm = BitmapFactory.decodeStream(istr);
		        	istr.close();
		        } catch (IOException e) {}
				runOnUiThread(new Runnable() { public void run() {
					// Falls back to the default_station drawable, found by name like baseUrl
					// above.
					if (bm == null) {
						TypedValue name = new TypedValue();
						Resources res = getResources();
						String resourceName = getPackageName() + ":drawable/default_station";
						res.getValue(resourceName, name, false);
						bm = BitmapFactory.decodeResource(getResources(), name.resourceId);
					}
					
					// The image is half the screen width less 6 dp, and its height keeps the
					// aspect ratio. For a 720 px screen at density 2: w = 360 - 12 = 348, and a
					// 400x300 bitmap gives h = 300 * 348 / 400 = 261.
					int w_px = getResources().getDisplayMetrics().widthPixels / 2;
					int w = w_px - (int) (6 * scale);
					int h = bm.getHeight() * w / bm.getWidth(); 
					Bitmap b = Bitmap.createScaledBitmap(bm, w, h, true);
					
					image_view.setImageBitmap(b);
				}});
			}
		});
	    th.start();
		
		text_phone.setText(station.get("phone").toString());
		
		// The button only finishes the activity, returning to whichever screen opened it; its
		// label was chosen from "calling" above.
		list_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			finish();
		}});
		
		// Fuels
		String[] fuels = (String[])station.get("fuels");		
		// One styled row is added per fuel, in array order, each with a 10 px bottom margin.
		for (int i = 0; i < fuels.length; i++) {			
			final TextView fuel = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 10);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			fuel.setTextColor(Color.WHITE);
			fuel.setBackgroundResource(R.drawable.default_buttons);
			fuel.setText(fuels[i]);			
			fuels_layout.addView(fuel, params);			
			fuel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				Intent intent = new Intent(DetailsActivity.this, FuelsCalcActivity.class);
				// The row's own text is sent as the fuel name, so it must match the names
				// FuelsCalcActivity compares against.
				intent.putExtra("fuel_name", fuel.getText());
				startActivity(intent);	
			}});
		}	
		
		SharedPreferences settings = getSharedPreferences("language", MODE_PRIVATE);
		String language_code = settings.getString("code", "EN");

		// Localization
		Locale locale = new Locale(language_code); 
		Configuration config = new Configuration(); 
		config.locale = locale; 
		Resources resources = new Resources(getAssets(), getResources().getDisplayMetrics(), config);
		// Locale lowercases the language, so a saved "EN" looks for the raw resource
		// "localization_en"; getIdentifier returns 0 when none exists.
		int localization_id = resources.getIdentifier("localization_" + locale, "raw", getPackageName());
		// images maps each item key to an asset path opened by ImageAdapter; loc_images maps the
		// same keys to the text shown in toasts.
		final HashMap<String, String> images = XMLParser.getImages(this);
		final HashMap<String, String> loc_images = XMLParser.getLocalizedImages(this, localization_id, images);
		
		final String[] leisure = (String[])station.get("leisure");		
		final String[] l_images = new String[leisure.length];
		// A key with no entry in images leaves a null path in this slot.
		for (int i = 0; i < leisure.length; i++) { l_images[i] = images.get(leisure[i]); }
		leisure_layout.setAdapter(new ImageAdapter(this, l_images));  		
		leisure_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	// The position indexes the same array the adapter was built from, so each icon
		    	// maps back to its key.
		    	String text = loc_images.get(leisure[position]);
		    	Toast.makeText(DetailsActivity.this, text, Toast.LENGTH_SHORT).show();
		    }
		});	
		
		final String[] services = (String[])station.get("services");		
		final String[] s_images = new String[services.length];
		for (int i = 0; i < services.length; i++) { s_images[i] = images.get(services[i]); }
		services_layout.setAdapter(new ImageAdapter(this, s_images));  
		services_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	String text = loc_images.get(services[position]);
		    	Toast.makeText(DetailsActivity.this, text, Toast.LENGTH_SHORT).show();
		    }
		});	
		
		final String[] payment = (String[])station.get("payment");		
		String[] p_images = new String[payment.length];
		for (int i = 0; i < payment.length; i++) { p_images[i] = images.get(payment[i]); }
		payment_layout.setAdapter(new ImageAdapter(this, p_images));  
		payment_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	String text = loc_images.get(payment[position]);
		    	Toast.makeText(DetailsActivity.this, text, Toast.LENGTH_SHORT).show();
		    }
		});	
	}
	
	/**
	 * Inner class, so it uses the activity's getAssets, getResources and scale.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
        private String[] images;

        public ImageAdapter(Context c, String[] i) {
            mContext = c;
            images = i;
        }

        public int getCount() {
            return images.length;
        }

        public Object getItem(int position) {
            return images[position];
        }

        /**
         * Every item reports id 0; the click handlers above use position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image_view;
            // A recycled view keeps its layout settings and only gets a new image below.
            if (convertView == null) {  
            	image_view = new ImageView(mContext);
            	image_view.setLayoutParams(new GridView.LayoutParams(
            			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            	image_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);        	
            	image_view.setFocusable(false);
            	image_view.setFocusableInTouchMode(false);
            } else {
            	image_view = (ImageView) convertView;
            }
            
            // Each call reopens and decodes the asset, then scales it to a 30 dp square: at
            // density 2, 30 * 2 + 0.5 truncates to 60 px. On an IOException, a recycled view keeps
            // its old image and a new one stays empty.
            try (InputStream istr = getAssets().open(images[position])) {
				BitmapDrawable bm = new BitmapDrawable(getResources(), istr);
				int icon_size = (int) (30 * scale + 0.5f);
				image_view.setImageBitmap(Bitmap.createScaledBitmap(bm.getBitmap(), icon_size, icon_size, true));
			} catch (IOException e) {}
            return image_view;
        }
    }
}
