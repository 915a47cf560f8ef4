/*
 * Handles the contact button of PremiumDialog. It queues a contact task whose subject and argument
 * carry the app's installer package name, then shows a new PremiumDialog that cannot be closed by
 * tapping outside it.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.tasks.BaseTask;
import app.tasks.ContactTask;
import app.tasks.TaskManager;

public class ContactPremiumListener implements DialogInterface.OnClickListener {
    public final PremiumDialog owner;

    public ContactPremiumListener(PremiumDialog owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String installer = "";
        // Determine the installer package
        try {
            // Concatenating with "" turns a null installer name into the text "null"; any
            // exception leaves the empty string.
            installer = "" + owner.getHostActivity().getApplication().getPackageManager().getInstallerPackageName(owner.getHostActivity().getApplication().getPackageName());
        } catch (Exception e) {
            // Ignore this here
        }

        // Add contact task
        TaskManager.getInstance(owner.getHostActivity()).addTask(new ContactTask("Contact", BaseTask.TaskPriority.NORMAL_BEFORE, "dream EPG Premium (" + installer + ")", installer, owner.getHostActivity()));

        // Show the premium dialog again
        PremiumDialog newDialog = new PremiumDialog();
        // The replacement dialog gets the same host activity and refreshes its premium state
        // before it is shown.
        newDialog.activity = owner.getHostActivity();
        newDialog.refreshPremiumState();

        try {
            // Prevent dialog closing on click outside the dialog
            newDialog.setCancelable(false);
            // Any failure to show is ignored, so the contact task stays queued even if no dialog
            // appears.
            newDialog.show(owner.getFragmentManager(), "fragment_buy_dialog");
        } catch (Exception e) {
            // Ignore this here
        }
    }
}
