/*
 * Handles OK in CustomSearchDialog by storing the typed query in the profile preferences and
 * opening it for the dialog's event.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;

public class CustomSearchConfirmListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final CustomSearchDialog manager;

    public CustomSearchConfirmListener(CustomSearchDialog manager, EditText input) {
        this.manager = manager;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Store the query and open it for the event
        String customValue = input.getText().toString();
        // Stored under the profile key "customsearch" even when empty; CustomSearchDialog reads
        // this key to prefill the field next time.
        Preferences.getInstance(manager.getHostActivity()).putProfileString("customsearch", customValue);
        // Without an attached event the query is only saved, not opened.
        if (CustomSearchDialog.getFilter(manager) != null)
            EpgManager.getInstance(manager.getHostActivity()).openEventUrl(customValue, CustomSearchDialog.getFilter(manager), manager.getHostActivity());
    }
}
