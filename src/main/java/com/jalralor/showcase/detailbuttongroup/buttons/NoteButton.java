/*
 * Shows one item's note in an editable dialog and stores it in USER_DB.net_notes as NOTE-<key>.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.List;

public class NoteButton extends CustomButton {
	private final int type;
	private final String key;

	public NoteButton(Activity activity, int type, String key) {
		super(activity);
		this.type = type;
		this.key = key;
	}

	@Override
	public String getLabel() {
		return "Note";
	}

	@Override
	public void onClick() {
		DatabaseHelper helper = DatabaseHelper.getInstance(activity);
		// Only the first result is shown. The query has no ORDER BY, so if several active rows
		// link to key, SQLite decides which one comes first.
		List<String> notes = helper.queryStrings("select note from USER_DB.net_notes where show_id = ? and link_key = ? and active = 1",
				KeyKeeper.getInstance(activity).getShowKey(), key);
		EditText editor = new EditText(activity);
		editor.setText(notes.isEmpty() ? "" : notes.get(0));
		new AlertDialog.Builder(activity).setTitle("Note").setView(editor).setPositiveButton("Save",
				(dialog, which) -> helper.saveUserRow("net_notes", "NOTE-" + key, key, type, "note", editor.getText().toString()))
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
