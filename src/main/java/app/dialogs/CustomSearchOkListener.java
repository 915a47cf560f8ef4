/*
 * On OK, the typed query is saved as the profile's "customsearch" value. If the dialog has a
 * callback event, the query and that event are then passed to EpgManager.openEventUrl with the
 * host activity.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;

public class CustomSearchOkListener implements OnClickListener {
	public final CustomSearchDialog2 searchFragment;
	public final EditText queryField;

	public CustomSearchOkListener(CustomSearchDialog2 searchFragment, EditText queryField) {
		this.searchFragment = searchFragment;
		this.queryField = queryField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String query = queryField.getText().toString();

		// The query is stored even when it is empty or no callback is set.
		Preferences.getInstance(searchFragment.getHostActivity()).putProfileString("customsearch", query);

		if (searchFragment.callback != null)
			EpgManager.getInstance(searchFragment.getHostActivity()).openEventUrl(query, searchFragment.callback,
					searchFragment.getHostActivity());
	}
}
