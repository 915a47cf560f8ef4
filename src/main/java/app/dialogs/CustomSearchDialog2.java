/*
 * Builds a custom search dialog with one query field, prefilled with the last query saved under
 * the profile key "customsearch". OK is handled by CustomSearchOkListener and Cancel by
 * SearchCancelListener. The search only runs if a callback event has been set before OK is
 * pressed, because the OK listener skips the search when callback is null.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.View;
import android.widget.EditText;

import app.listeners.Preferences;
import app.util.Strings;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

public class CustomSearchDialog2 extends BaseDialogFragment {
	/**
	 * This event is passed with the query to EpgManager.openEventUrl; it can be assigned directly
	 * or through setCallback.
	 */
	public EpgEvent callback;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialog = Strings.inflate(this, R.layout.fragment_dialog_customsearch, null);
		EditText queryField = dialog.findViewById(R.id.editTextSearchQuery);

		Builder builder = new Builder(getHostActivity(), Strings.getDialogTheme(this));
		builder.setTitle(R.string.custom_search);
		builder.setView(dialog);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.ok, new CustomSearchOkListener(this, queryField));
		builder.setNegativeButton(R.string.cancel, new SearchCancelListener(this));

		// The field is filled after create(). It is the same view object the dialog already holds,
		// so the text still shows.
		AlertDialog d = builder.create();
		Preferences prefs = Preferences.getInstance(getHostActivity());
		String key = prefs.toProfileKey("customsearch");
		String query = prefs.getPrefs().getString(key, "");
		// A stored value that is null or empty leaves the field as it was inflated from the
		// layout.
		if (query != null && query.length() > 0)
			queryField.setText(query);

		return d;
	}

	public void setCallback(EpgEvent cb) {
		callback = cb;
	}
}
