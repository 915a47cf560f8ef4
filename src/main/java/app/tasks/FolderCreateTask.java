/*
 * Task that reports the result of creating a folder and, on success, records it for later use.
 * When finished, it shows a confirmation, stores path plus folder name as a recent location for
 * the current custom profile, and asks EpgManager to update locations. When not finished, it shows
 * an info dialog whose text depends on whether FTP is disabled for the profile.
 */
package app.tasks;

import android.app.Activity;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.model2.RecentList;

import app.util.Strings;
import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class FolderCreateTask extends BaseTask {

    public final String folderName;
    /**
     * Not final: execute appends a trailing slash when it is missing, so getPath returns the
     * slash-terminated form afterwards.
     */
    public String path;

    public FolderCreateTask(final String name, final TaskPriority priority, final String path, final String folderName) {
        super(name, priority);
        this.path = path;
        this.folderName = folderName;
    }

    @Override
    public void execute(final Activity activity) {

        if (this.finished) {

            showMessage(activity, MessageFormat.format(activity.getString(R.string.folder_created), this.folderName));

            RecentList list = new RecentList();
            // Ensures exactly one separator is added; for example "/media/hdd" and "movies" become
            // "/media/hdd/movies", and "/media/hdd/" stays as is.
            if (!path.endsWith("/"))
                path = Strings.append(new StringBuilder(), path, "/");
            list.items.add(path + folderName);
            EpgManager.getInstance(activity).database.saveRecent(list, Preferences.getInstance(activity).getCustomProfileId());
            EpgManager.getInstance(activity).updateLocations(true);

        } else {

            String key = Preferences.getInstance(activity).toProfileKey("ftp_disabled");
            // The preference defaults to true, so a profile that never set it gets the
            // FTP-disabled message.
            boolean ftpDisabled = Preferences.getInstance(activity).getPrefs().getBoolean(key, true);
            if (ftpDisabled) {
                EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.picons_ftp_disabled), "", true);
            } else {
                EpgManager.getInstance(activity).showInfoDialog(activity, activity.getString(R.string.folder_failed), "", true);
            }
        }
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPath() {
        return path;
    }

}
