/*
 * On a click, builds and shows a themed list dialog of the record-type option labels. A pick in
 * the list goes to RecordTypeItemListener, which reads valueView and the owner back from this
 * object. That listener shows the label and sets the timer's channelNo and pin fields from the
 * picked index.
 */
package app.listeners2;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

public class RecordTypeDialogClickListener  implements  View.OnClickListener {
    public final TimerEditFragment owner;
    public final String[] options;
    public final TextView valueView;
    
    public RecordTypeDialogClickListener(TimerEditFragment owner, String[] options, TextView valueView){
        this.owner = owner;
        this.options = options;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View view) {
        // The dialog is built on the static DreamFragment.mainActivity, while its theme comes from
        // the owner's context through EpgManager.
        MainActivity m = DreamFragment.mainActivity;

        int i = EpgManager.getInstance(owner.getContext()).getAlertDialogTheme();
        AlertDialog.Builder params = new AlertDialog.Builder(m, i);

        params.setTitle(params.getContext().getText(R.string.record_type));

        // Rows keep the order of options, and RecordTypeItemListener maps each position 0, 1 and 2
        // to a pair of timer values.
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(owner.getContext(), R.layout.dialog_select_item);
        arrayAdapter.addAll(options);

        DialogInterface.OnClickListener itemListener = new RecordTypeItemListener(this, arrayAdapter);

        params.setAdapter(arrayAdapter, itemListener);
        // A null button listener means the button only closes the dialog.
        params.setPositiveButton(params.getContext().getText(R.string.cancel), null);

        AlertDialog dialog = params.create();

        // If show throws, the exception is discarded, so the click has no visible effect and
        // nothing is reported.
        try { dialog.show(); } catch (Exception ignored) { }
    }
}
