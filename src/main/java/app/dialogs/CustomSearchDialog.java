/*
 * Shows a single-field search dialog prefilled with the last query saved for the current profile.
 * OK goes to CustomSearchConfirmListener, which saves the text and opens it for the attached
 * filter event, and Cancel only closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.util.Strings;
import app.listeners.Preferences;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

/**
 * Custom search dialog
 */
public class CustomSearchDialog extends BaseDialogFragment {

    /**
     * Event the query is opened for; if it stays null, confirming only saves the query.
     */
    public EpgEvent filter;

    /**
     * Get attached filter
     * @return EPG Event filter
     */
    public static EpgEvent getFilter(CustomSearchDialog dialog) {
        return dialog.filter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = Strings.inflate(this, R.layout.fragment_dialog_customsearch, null);

        final EditText inputMarker = (EditText) dialogView.findViewById(R.id.editTextSearchQuery);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getHostActivity(), Strings.dialogTheme(this));
        alertDialogBuilder.setTitle(R.string.custom_search);
        alertDialogBuilder.setView(dialogView);
        // The listener holds the EditText, so prefilling it after create() still affects what OK
        // submits.
        Dialog dialog = alertDialogBuilder.setCancelable(true).setPositiveButton(R.string.ok, new CustomSearchConfirmListener(this, inputMarker))
                .setNegativeButton(R.string.cancel, new CustomSearchCancelListener(this)).create();

        // prefill last search value
        Preferences prefs = Preferences.getInstance(getHostActivity());

        // toProfileKey scopes the key to the current profile, matching what the confirm listener
        // writes with putProfileString.
        String lastSearch = prefs.getPrefs().getString(prefs.toProfileKey("customsearch"), "");
        // With no saved query the default "" fails this check and the field stays blank.
        if (lastSearch != null && lastSearch.length() > 0)
            inputMarker.setText(lastSearch);

        return dialog;
    }
}
