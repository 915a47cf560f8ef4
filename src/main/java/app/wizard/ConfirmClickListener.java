/*
 * Dialog button handler that tells the owning streaming wizard page to complete its step.
 */
package app.wizard;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final StreamingWizardPage owner;

	public ConfirmClickListener(StreamingWizardPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.completeStep();
	}
}
