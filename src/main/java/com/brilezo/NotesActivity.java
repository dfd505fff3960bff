/*
 * Keeps the notes as an in-memory list that mirrors preferences. onCreate loads the list from the
 * stored count and indexed keys, and one ArrayAdapter wraps that same list. Adding or deleting
 * therefore only changes notes and then calls save_in_shared, which rewrites the store and tells
 * the adapter to redraw. onResume titles the screen in the saved language, and Back asks before
 * closing.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Notes tab. The notes are kept in the "notes" preferences as "count" and "note0", "note1", ...
 * in the order they were added.
 */
public class NotesActivity extends Activity {
	private TextView label;
	private Button add_btn;
	private ListView notes_list;
	private ArrayList<String> notes;
	private ArrayAdapter<String> adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes);
		
		label = (TextView) findViewById(R.id.label);
		// The shared header button is reused here as the add button.
		add_btn = (Button) findViewById(R.id.next_btn);
		add_btn.setVisibility(View.VISIBLE);
		add_btn.setText("+");
		notes_list = (ListView) findViewById(R.id.notes_list);
		
		SharedPreferences shared = getSharedPreferences("notes", MODE_PRIVATE);
		int count = shared.getInt("count", 0);
		notes = new ArrayList<String>();
		// With no "count" saved the list starts empty, and a missing index reads as an empty note.
		for (int i = 0; i < count; i++) notes.add(shared.getString("note" + i, ""));
		
		// Each row's delete button asks before removing the note at that row.
		adapter = new ArrayAdapter<String>(this, R.layout.notes_item_list, R.id.text_note, notes) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The listener is set again on every getView, so a recycled row always deletes the
				// position it now shows.
				View row = super.getView(position, convertView, parent);
				row.findViewById(R.id.delete_note_btn).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NotesActivity.this);
					builder.setMessage(R.string.sure_del_note);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs only on Yes; position matches the list index because the
							// adapter shows notes in list order.
							notes.remove(position);
							save_in_shared();
						}
					});
					builder.setNegativeButton(R.string.no, null);
					builder.create().show();
				}});
				return row;
			}
		};
		notes_list.setAdapter(adapter);
		
		add_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			View view = getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
			final EditText edit_note = (EditText) view.findViewById(R.id.edit_note);
			AlertDialog.Builder builder = new AlertDialog.Builder(NotesActivity.this);
			builder.setView(view);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Whatever the field holds, even an empty string, is appended at the end.
					notes.add(edit_note.getText().toString());
					save_in_shared();
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}});
	}
	
	/**
	 * Rewrites the whole list, so a deletion leaves no stale key behind.
	 */
	void save_in_shared() {
		SharedPreferences shared = getSharedPreferences("notes", MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Example: deleting the first of three notes writes count 2 with note0 and note1 only.
		editor.clear();
		editor.putInt("count", notes.size());
		for (int i = 0; i < notes.size(); i++) editor.putString("note" + i, notes.get(i));
		editor.commit();
		// Comes after commit, so the list redraws from the same ArrayList the store now mirrors.
		adapter.notifyDataSetChanged();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NotesActivity.this);
			builder.setCancelable(true);
			builder.setTitle(" ");
			builder.setIcon(android.R.drawable.ic_lock_power_off);
			builder.setMessage(R.string.sure_exit);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton(R.string.no, null);
			builder.create().show();
			// Returning true consumes Back, so the activity closes only through the Yes button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences("language", MODE_PRIVATE);
		String language_code = settings.getString("code", "EN");
		Configuration config = new Configuration();
		config.locale = new Locale(language_code);
		// A separate Resources built with the saved locale (default EN) translates the label
		// without touching the activity's own configuration. Doing this in onResume lets a
		// language changed elsewhere show up on return.
		Resources resources = new Resources(getAssets(), getResources().getDisplayMetrics(), config);
		label.setText(resources.getString(R.string.notes));
	}
}
