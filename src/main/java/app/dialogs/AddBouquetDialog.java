/*
 * Inflates a layout with a bouquet name field and a TV radio button and shows it in a cancelable
 * AlertDialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.util.Strings;
import de.zenrotec.dreamepg.free.R;

public class AddBouquetDialog extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = Strings.inflate(this, R.layout.fragment_dialog_addbouquet, null);

        final EditText txt = (EditText) view.findViewById(R.id.editTextBouquet);
        RadioButton tv1 = (RadioButton) view.findViewById(R.id.radioButtonTV);

        // The OK listener receives the views, not their values, so it reads the final input when
        // clicked; Cancel calls cancel on the dialog.
        return new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this)).setTitle(R.string.create_bq).setView(view).setCancelable(true).setPositiveButton(R.string.ok, new AddBouquetClickListener(this, txt, tv1)).setNegativeButton(R.string.cancel, new AddBouquetCancelClickListener(this)).create();
    }
}
