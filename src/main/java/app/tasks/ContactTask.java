/*
 * Describes one support contact request: the service it concerns, an optional attached file, the
 * activity to show UI on, and whether it was sent. ContactClickListener and ContactAgainListener
 * build these, and ContactSendListener hands one to TaskManager.sendSupportEmail.
 */
package app.tasks;

import android.app.Activity;

import java.io.File;

public class ContactTask extends BaseTask {

    public final Activity activity;
    public final String serviceRef;
    public final String serviceName;
    /**
     * Not final, so it can be set after construction; the short constructor leaves it null.
     */
    public File file;
    public boolean sent;

    public ContactTask(String name, TaskPriority priority, String serviceRef, String serviceName, Activity activity, File file, boolean sent) {
        super(name, priority);

        this.serviceRef = serviceRef;
        this.serviceName = serviceName;
        this.file = file;
        this.activity = activity;
        this.sent = sent;
    }

    /**
     * Leaves file null and sent false by Java default.
     */
    public ContactTask(String name, TaskPriority priority, String serviceRef, String serviceName, Activity activity) {
        super(name, priority);

        this.serviceRef = serviceRef;
        this.serviceName = serviceName;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isSent() {
        return sent;
    }

}
