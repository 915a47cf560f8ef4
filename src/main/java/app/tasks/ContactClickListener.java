/*
 * Button handler behind the support button in BaseTask.showAlert, which queues a new contact
 * request.
 */
package app.tasks;

import android.content.Context;
import android.content.DialogInterface;

public class ContactClickListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final String serviceMessage;

    public ContactClickListener(BaseTask queue, Context context, String serviceMessage) {
        this.context = context;
        this.serviceMessage = serviceMessage;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // serviceMessage goes into the ContactTask serviceName slot. The service reference and
        // activity are both null here.
        TaskManager.getInstance(context).addTask(new ContactTask("Contact", BaseTask.TaskPriority.NORMAL_BEFORE, null, serviceMessage, null));
    }

}
