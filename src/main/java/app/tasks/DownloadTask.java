/*
 * Holds the id, target folder, label and size of a download; execute is an intentionally empty
 * override. The path is normalised so it always ends with "/" unless it is null.
 */
package app.tasks;

import android.app.Activity;
import android.support.v4.app.NotificationCompat;

import app.util.Strings;

public class DownloadTask extends BaseTask {

    public final String id;
    public String path;
    public String label;
    public long size;

    public DownloadTask(String name, TaskPriority priority, String id, String path, String label, long size, NotificationCompat.Builder builder) {
        super(name, priority);

        this.id = id;
        this.path = path;
        // "/sdcard/rec" becomes "/sdcard/rec/", while "/sdcard/rec/" and null are left unchanged,
        // so callers can append a file name directly.
        if (this.path != null && !this.path.endsWith("/"))
            this.path = Strings.append(new StringBuilder(), this.path, "/");
        this.label = label;
        this.size = size;
    }

    @Override
    public void execute(Activity activity) {

    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

}
