/*
 * Handles a click in a dialog on the streaming wizard step. In profile mode, once EPG setup is
 * complete, it closes the whole wizard; otherwise it only completes the current step.
 */
package app.wizard;

import android.content.Context;
import android.content.DialogInterface;

import app.enigma.web.EpgManager;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final StreamingWizardPage fragment;

    public ExitDialogListener(StreamingWizardPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.getWizard().isProfileMode() && EpgManager.getInstance((Context) fragment.getActivity()).isSetupComplete())
            fragment.getWizard().finish();
        else
            fragment.completeStep();
    }
}
