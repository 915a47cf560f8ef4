/*
 * Send-button handler of the support contact dialog. It checks the text the user typed before
 * passing it to TaskManager.sendSupportEmail. Empty input leads to a second dialog whose OK button
 * starts the contact flow again through ContactAgainListener, which reads this listener's activity
 * and contact.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.free.R;

public final class ContactSendListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final Activity activity;
    public final ContactTask contact;

    public ContactSendListener(EditText input, Activity activity, ContactTask contactTask) {
        this.input = input;
        this.activity = activity;
        this.contact = contactTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        String emailText = input.getText().toString();
        AlertDialog alertDialog;
        // Whitespace-only input counts as empty: "   " trims to length 0 and triggers the
        // missing-text dialog.
        if (emailText.trim().length() == 0) {
            Activity activity = this.activity;

            int alertTheme = EpgManager.getInstance(activity).getAlertDialogTheme();
            AlertDialog.Builder params = new AlertDialog.Builder(activity, alertTheme);
            params.setTitle(params.getContext().getText(R.string.contact_support_title_dialog));
            params.setMessage(params.getContext().getText(R.string.contact_support_missing));
            ContactAgainListener contactAgainListener = new ContactAgainListener(this);
            // OK queues a fresh ContactTask instead of just closing, so the user is brought back
            // to the contact prompt.
            params.setPositiveButton(params.getContext().getText(R.string.ok), contactAgainListener);

            alertDialog = params.create();

            try {
                alertDialog.show();
            } catch (Exception ex) {
                // Do nothing
            }
            // Returns here so that no mail is sent for empty input.
            return;
        }

        // Sends the untrimmed text, so leading and trailing spaces reach the mail as typed.
        TaskManager.sendSupportEmail(this.contact, this.activity, input.getText().toString());

    }
}
