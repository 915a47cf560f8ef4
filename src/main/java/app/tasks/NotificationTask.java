/*
 * Holder for the data of a notification update: a ServiceGroup, a NotificationCompat builder, a
 * progress value and the silent, ongoing and background flags. It overrides nothing from BaseTask;
 * the values are read through the getters. The status argument is accepted but not stored.
 */
package app.tasks;

import android.support.v4.app.NotificationCompat;

import app.model2.ServiceGroup;

public class NotificationTask extends BaseTask {

    public final boolean silent;
    public final boolean ongoing;

    public final boolean background;
    public final int progress;
    public final ServiceGroup file;
    public final NotificationCompat.Builder notificationBuilder;

    public NotificationTask(final String name, final TaskPriority priority, final ServiceGroup file, boolean silent, boolean ongoing, boolean background, final NotificationCompat.Builder notificationBuilder, int status, int progress) {
        super(name, priority);
        this.file = file;
        this.silent = silent;
        this.background = background;
        this.notificationBuilder = notificationBuilder;
        this.progress = progress;
        this.ongoing = ongoing;
    }

    public ServiceGroup getFile() {
        return file;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isOngoing() {
        return ongoing;
    }

}
