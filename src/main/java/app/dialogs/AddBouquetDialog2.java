/*
 * Builds an alert dialog with one text field for entering a marker name for a bouquet. OK hands
 * the field, plus the public bouquet and markerName fields, to AddMarkerListener, and Cancel goes
 * to BouquetCancelListener. Both fields are read only when OK is pressed, so they need to be set
 * before the user confirms.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.util.Strings;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

/**
 * Dialog for adding a marker to a bouquet
 */

public class AddBouquetDialog2 extends BaseDialogFragment {

    /**
     * Target bouquet, read back by AddMarkerListener through getBouquet when OK is pressed.
     */
    public ServiceGroup bouquet;

    /**
     * Forwarded unchanged to the bouquet editor task next to the typed text; onCreateDialog never
     * reads it.
     */
    public String markerName;

    public AddBouquetDialog2() {
    }

    public static ServiceGroup getBouquet(AddBouquetDialog2 dialog) {
        return dialog.bouquet;
    }

    public static String getMarkerName(AddBouquetDialog2 dialog) {
        return dialog.markerName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = Strings.inflate(this, R.layout.fragment_dialog_addbouquet, null);

        final EditText inputMarker = (EditText) dialogView.findViewById(R.id.editTextBouquet);
        inputMarker.setHint(getHostActivity().getString(R.string.marker_name));

        View radioGroup = dialogView.findViewById(R.id.radioGroup);
        // The shared layout has a radio group this dialog does not use; GONE hides it and also
        // frees its space.
        radioGroup.setVisibility(View.GONE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getHostActivity(), Strings.dialogTheme(this));
        alertDialogBuilder.setTitle(R.string.bq_add_marker);
        alertDialogBuilder.setView(dialogView);
        // The listener keeps a reference to the EditText, so the text is read at click time, not
        // when the dialog is built.
        alertDialogBuilder.setCancelable(true).setPositiveButton(R.string.ok, new AddMarkerListener(this, inputMarker))
                .setNegativeButton(R.string.cancel, new BouquetCancelListener(this));

        return alertDialogBuilder.create();
    }

}
