package app.listeners2;

import android.content.DialogInterface;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

/**
 * Opens a single-choice after-event list; the pick itself is handled by AfterEventItemListener.
 */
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
        MainActivity m = DreamFragment.mainActivity;

        int i = EpgManager.getInstance(owner.getContext()).getAlertDialogTheme();
        // The theme from EpgManager is resolved for the wrapper context and passed again to
        // AlertDialog below, so both use it.
        AlertController.AlertParams params = new AlertController.AlertParams(new ContextThemeWrapper(m, AlertDialog.resolveDialogTheme(m, i)));

        params.mTitle = params.mContext.getText(R.string.autotimer_afterevent);

        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(owner.getContext(), R.layout.dialog_select_item);
        arrayAdapter.addAll(options);

        DialogInterface.OnClickListener itemListener = new AfterEventItemListener(this, arrayAdapter);

        params.mAdapter = arrayAdapter;
        params.mOnClickListener = itemListener;
        // The only button is labelled cancel; with a null listener a tap just closes the dialog
        // and leaves the timer as it was.
        params.mPositiveButtonText = params.mContext.getText(R.string.cancel);
        params.mPositiveButtonListener = null;

        // This builds the dialog by hand, as AlertDialog.Builder.create would; params must be
        // applied to mAlert before show.
        AlertDialog dialog = new AlertDialog(params.mContext, i);
        params.apply(dialog.mAlert);
        dialog.setCancelable(params.mCancelable);
        if (params.mCancelable)
            dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(params.mOnCancelListener);
        dialog.setOnDismissListener(params.mOnDismissListener);

        DialogInterface.OnKeyListener onKeyListener = params.mOnKeyListener;
        if (onKeyListener != null) dialog.setOnKeyListener(onKeyListener);

        // Any exception from show is dropped: no dialog appears and no item listener ever runs.
        try { dialog.show(); } catch (Exception ignored) { }
    }
}
