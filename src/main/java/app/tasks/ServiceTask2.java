/*
 * Describes one bouquet editor operation on a service. execute shows a "not available" alert with
 * the task's detail text when the operation did not finish.
 */
package app.tasks;

import android.app.Activity;

import de.zenrotec.dreamepg.free.R;

public class ServiceTask2 extends BaseTask {

    public final int number;
    public final String title;
    public final String reference;
    public final String serviceName;

    public ServiceTask2(String name, TaskPriority priority, String serviceRef, String serviceName, String serviceTitle, int serviceNumber, boolean isNoEventService) {
        // The isNoEventService argument is not stored.
        super(name, priority);

        // title is the bouquet's reference and reference the service's, as TaskManager reads them.
        this.title = serviceRef;
        this.reference = serviceName;
        // serviceName receives the serviceTitle argument, which isNotRadio inspects.
        this.serviceName = serviceTitle;
        this.number = serviceNumber;
    }

    @Override
    public void execute(Activity activity) {
        // showAlert adds the detail text and a support button that forwards that detail.
        if (!finished)
            this.showAlert(activity, activity.getString(R.string.bq_editor_na_title), activity.getString(R.string.bq_editor_na_msg), detail);
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Case-sensitive prefix test: "Radio: News" gives false, "radio: News" gives true.
     */
    public boolean isNotRadio() {
        return !serviceName.startsWith("Radio: ");
    }

}
