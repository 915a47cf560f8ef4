/*
 * Shows an event's name and short description in a popup dialog with its own toolbar menu. Menu
 * clicks are passed to the host activity's onOptionsItemSelected and close the popup when handled.
 * EpgCursorAdapter.updateMenuItems adjusts the inflated menu for the event, and a tap on the
 * toolbar itself also dismisses the popup. The event field must be set before the dialog is
 * created, because it is dereferenced immediately.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.util.Strings;
import app.epg.list.EpgCursorAdapter;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

public class EventPopupDialog extends BaseDialogFragment {

    public EpgEvent event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        View dialogView = Strings.inflate(this, R.layout.fragment_dialog_eventpopup, null);

        // The views are filled in after create(); this works because the dialog shows the same
        // dialogView instance.
        Dialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Event).setView(dialogView)
                .setCancelable(true).create();

        // Update title
        TextView textViewTitle = (TextView) dialogView.findViewById(R.id.textViewTitle);
        // A null display name is replaced by an empty title rather than left as whatever text the
        // layout holds.
        if (event.getDisplayName() != null) {
            textViewTitle.setText(event.getDisplayName());
        } else {
            textViewTitle.setText("");
        }

        // Update description
        TextView textViewDescription = (TextView) dialogView.findViewById(R.id.textViewDesc);
        textViewDescription.setText(event.getShortDescription());

        // Add toolbar
        Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        // Menu items are passed on to the activity so the popup reuses the activity's option
        // handling.
        toolbar.setOnMenuItemClickListener((menuItem) -> {
            // Get activity to propagate click event
            Activity activity = getHostActivity();
            // If the fragment is no longer attached there is no activity and the click is reported
            // as not handled.
            if(activity != null) {
                boolean handled = activity.onOptionsItemSelected(menuItem);
                if(handled) {
                    // The popup closes only when the activity handled the item.
                    dismiss();
                }
                return handled;
            }
            return false;
        });
        toolbar.inflateMenu(R.menu.menu_actionbar_baseepg_popup);
        // A tap on the toolbar itself dismisses the popup.
        toolbar.setOnClickListener((v) -> dismiss());

        // Update menu options
        EpgCursorAdapter.updateMenuItems(this, event, toolbar.getMenu(), getHostActivity(), null);

        return dialog;
    }
}
