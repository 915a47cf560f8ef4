/*
 * Re-queues a support contact request from an existing send listener after the user was told the
 * message was empty.
 */
package app.tasks;

import android.content.DialogInterface;

public class ContactAgainListener implements DialogInterface.OnClickListener {

    public final ContactSendListener parent;

    public ContactAgainListener(ContactSendListener contactSendListener) {
        this.parent = contactSendListener;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Copies serviceRef, serviceName, file and activity from the original ContactTask, and
        // resets sent to false.
        TaskManager.getInstance(parent.activity).addTask(new ContactTask("Contact again", BaseTask.TaskPriority.NORMAL_BEFORE, parent.contact.serviceRef, parent.contact.serviceName, parent.activity, parent.contact.file, false));
    }

}
