/*
 * Computes the fuel a trip needs and what it costs from three typed inputs: fuel price, distance,
 * and consumption per 100 units of distance. onCreate binds the views and attaches the button
 * handler that does the arithmetic. onResume runs each time the activity comes to the front and
 * relabels the views in the language code stored in the "language" preferences. onKeyDown catches
 * Back and asks for confirmation before finishing.
 */
package com.brilezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class CalculatorActivity extends Activity {	
	private TextView label;
	private EditText edit_price;
	private EditText edit_distance;
	private EditText edit_fuel_consumption;
	private TextView text_fuel_needed;
	private TextView text_price;
	private Button calculate_btn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc);    
        
        label = (TextView)findViewById(R.id.label);
        edit_price = (EditText)findViewById(R.id.edit_price);
        edit_distance = (EditText)findViewById(R.id.edit_distance);
        edit_fuel_consumption = (EditText)findViewById(R.id.edit_fuel_consumption);
        text_fuel_needed = (TextView)findViewById(R.id.text_fuel_needed);
        text_price = (TextView)findViewById(R.id.text_price);
        calculate_btn = (Button)findViewById(R.id.calculate_btn);
     
        // Each click parses the fields afresh, so results always match the current text; nothing
        // is kept between clicks.
        calculate_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			Float fuel_price, distance, fuel_consumption;
			
			// An empty field counts as 0. Any other text must parse as a float, or the click does
			// nothing further.
			try {
				if (edit_price.length() == 0) fuel_price = 0f; else fuel_price = Float.valueOf(edit_price.getText().toString()); 
				if (edit_distance.length() == 0) distance = 0f; else distance = Float.valueOf(edit_distance.getText().toString());
				if (edit_fuel_consumption.length() == 0) fuel_consumption = 0f; else fuel_consumption = Float.valueOf(edit_fuel_consumption.getText().toString());
			} catch (NumberFormatException e) { return; }
			
			// Consumption is per 100 units of distance. For example, 7 per 100 over 250 gives 7 *
			// (250 / 100) = 17.5.
			Float fuel_needed = fuel_consumption * (distance / 100);
			// String.format without a Locale uses the default locale, so the decimal separator may
			// be a comma; 17.5 prints as "17.50".
			text_fuel_needed.setText(String.format("%.2f", fuel_needed));
			
			// Continuing the example, a price of 1.4 gives 17.5 * 1.4 = 24.5, shown as "24.50".
			Float final_price = fuel_needed * fuel_price;
			text_price.setText(String.format("%.2f", final_price));
        }});
    }
	
	/**
	 * Back is consumed and only opens the exit confirmation, so the activity finishes only on
	 * "yes". Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true here stops the default Back handling, which would otherwise finish the
		// activity at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(CalculatorActivity.this); 
    	    builder.setCancelable(true);
    	    builder.setTitle(" ");
    	    builder.setIcon(android.R.drawable.ic_lock_power_off);
    	    builder.setMessage(R.string.sure_exit);
    	    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	        	   // Only the positive button ends the activity; "no" and cancelling just
    	        	   // close the dialog.
    	        	   finish();
    	           }
    	       });
    	    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	                dialog.dismiss();
    	           }          
    	    });
    	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
    
    protected void onResume() {
		super.onResume();		
		
		// "EN" is used when no language has been saved yet.
		SharedPreferences settings = getSharedPreferences("language", MODE_PRIVATE);
		String language_code = settings.getString("code", "EN");
		Locale locale = new Locale(language_code); 
		Configuration config = new Configuration(); 
		config.locale = locale; 
		// A separate Resources object built with this configuration returns strings in the chosen
		// language without changing the activity's own configuration.
		Resources resources = new Resources(getAssets(), getResources().getDisplayMetrics(), config);		
		
		// Labels are set on every resume, so a language change made elsewhere shows up when the
		// user returns here.
		label.setText(resources.getString(R.string.calculator));
		calculate_btn.setText(resources.getString(R.string.calculate));
		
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
	}
}
