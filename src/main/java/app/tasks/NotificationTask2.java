/*
 * Holds a notification builder along with the text and progress value meant for it; none of these
 * are validated.
 */
package app.tasks;

import android.support.v4.app.NotificationCompat;

/**
 * Simple task for showing notifications.
 */
public class NotificationTask2 extends BaseTask {

    public final NotificationCompat.Builder builder;
    public String text = "";
    /**
     * Not final, so the holder can change the progress value after construction.
     */
    public int progress;

    public NotificationTask2(String name, TaskPriority priority, String text, NotificationCompat.Builder builder, int progress) {
        super(name, priority);

        this.text = text;
        this.builder = builder;
        this.progress = progress;
    }

    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    public int getProgress() {
        return progress;
    }

    public String getText() {
        return text;
    }

}
