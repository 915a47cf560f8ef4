/*
 * On a click, builds and shows a themed list dialog of the supplied option labels. A pick in the
 * list goes to AfterEventItemListener, which reads valueView and the owner back from this object.
 * That listener shows the picked label and writes a matching code into the owner's timer.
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

public class AfterEventDialogClickListener implements View.OnClickListener {
    public final TimerEditFragment owner;
    public final String[] options;
    public final TextView valueView;
    
    public AfterEventDialogClickListener(TimerEditFragment owner, String[] options, TextView valueView){
        this.owner = owner;
        this.options = options;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View view) {
        // The dialog is built on the static DreamFragment.mainActivity, while its theme and list
        // adapter use the owner's context.
        MainActivity m = DreamFragment.mainActivity;

        int i = EpgManager.getInstance(owner.getContext()).getAlertDialogTheme();
        AlertDialog.Builder params = new AlertDialog.Builder(m, i);

        params.setTitle(params.getContext().getText(R.string.autotimer_afterevent));

        // Each row uses the dialog_select_item layout. Rows keep the order of options, and that
        // position is the index AfterEventItemListener turns into a code.
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(owner.getContext(), R.layout.dialog_select_item);
        arrayAdapter.addAll(options);

        DialogInterface.OnClickListener itemListener = new AfterEventItemListener(this, arrayAdapter);

        params.setAdapter(arrayAdapter, itemListener);
        // A null button listener means the button only closes the dialog and changes nothing.
        params.setPositiveButton(params.getContext().getText(R.string.cancel), null);

        AlertDialog dialog = params.create();

        // If show throws, the exception is discarded, so the click has no visible effect and
        // nothing is reported.
        try { dialog.show(); } catch (Exception ignored) { }
    }
}
