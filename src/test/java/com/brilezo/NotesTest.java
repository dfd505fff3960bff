/*
 * Drives NotesActivity only through its buttons and dialogs. The helpers press a button, answer
 * the latest AlertDialog and idle the main looper, then read rows back through the list adapter.
 * The main test adds two notes, checks that No keeps and Yes deletes, and rebuilds the activity to
 * prove the notes were stored.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Dialog clicks post their work, so the looper is idled before anything is checked.
		ShadowLooper.idleMainLooper();
	}

	private static void add(NotesActivity activity, String text) {
		activity.findViewById(R.id.next_btn).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_note)).setText(text);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	private static String[] shown(NotesActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.notes_list);
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++) {
			// Each row is built fresh from the adapter, with no convertView, and its text is read
			// from it.
			View row = list.getAdapter().getView(i, null, list);
			texts[i] = ((TextView) row.findViewById(R.id.text_note)).getText().toString();
		}
		return texts;
	}

	private static void delete(NotesActivity activity, int position, int button) {
		ListView list = (ListView) activity.findViewById(R.id.notes_list);
		// A fresh row is needed because getView is where the delete listener for that position is
		// set.
		list.getAdapter().getView(position, null, list).findViewById(R.id.delete_note_btn).performClick();
		answer(button);
	}

	@Test
	public void notesAreAddedDeletedOnYesAndKept() {
		NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
		// With no saved language the label is in English.
		assertEquals("Notes", ((TextView) activity.findViewById(R.id.label)).getText().toString());
		add(activity, "Oil change at 90000 km");
		add(activity, "Tyres in March");
		assertEquals("[Oil change at 90000 km, Tyres in March]", java.util.Arrays.toString(shown(activity)));

		delete(activity, 0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, shown(activity).length);
		delete(activity, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals("[Tyres in March]", java.util.Arrays.toString(shown(activity)));

		NotesActivity again = Robolectric.buildActivity(NotesActivity.class).setup().get();
		assertEquals("[Tyres in March]", java.util.Arrays.toString(shown(again)));
	}

	@Test
	public void backAsksBeforeExiting() {
		NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
		// onKeyDown is called directly, so no key event passes through the activity's dispatch.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
	}
}
