/*
 * Queues a contact task with the subject "App rating" when the user agrees to contact support
 * after a low rating, reaching the host activity through the owning fragment of the
 * RatingDialogListener.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.tasks.BaseTask;
import app.tasks.ContactTask;
import app.tasks.TaskManager;

public class ContactSupportListener implements DialogInterface.OnClickListener {
    public final RatingDialogListener owner;

    public ContactSupportListener(RatingDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        TaskManager.getInstance(owner.owner.getHostActivity()).addTask(new ContactTask("Contact", BaseTask.TaskPriority.NORMAL_BEFORE, "App rating", null, owner.owner.getHostActivity()));
    }
}
