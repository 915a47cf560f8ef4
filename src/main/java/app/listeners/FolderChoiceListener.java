/*
 * Acts on a confirmed download-folder choice for a file given by path and size. It reads the
 * selected index from MainActivity and takes one of three routes. On Android 5.0 or later, index 0
 * shows the activity's download dialog. The last index opens a CustomFolderDialog. Any other index
 * inside items queues a background FileDownloadTask if that folder is writable, and otherwise
 * shows an access error. The static MainActivity fields currentTag, downloadLength and
 * downloadPath carry data between this listener and the activity.
 */
package app.listeners;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.dialogs.CustomFolderDialog;
import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.FileDownloadTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

/**
 * Acts on a chosen download folder. The choice comes from MainActivity.getDownloadFolderIndex, not
 * the clicked id, and nothing happens when items is null.
 */
public class FolderChoiceListener implements DialogInterface.OnClickListener
{
    private final MainActivity activity;
    /**
     * Folder choices shown in the dialog. The last entry opens the custom-folder dialog instead of
     * being used as a folder.
     */
    private final String[]     items;
    /**
     * Source path of the file. Its last segment becomes the download file name.
     */
    private final String       path;
    /**
     * File size, passed on to the download dialog or task.
     */
    private final long         size;

    public FolderChoiceListener(MainActivity activity, String[] items, String path, long size) {
        this.activity = activity;
        this.items = items;
        this.path = path;
        this.size = size;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id)
    {
        // SDK 21 is Android 5.0. On older versions index 0 falls through to the later branches:
        // with two or more items it downloads straight into items[0], and with a single item it
        // opens the custom-folder dialog.
        final boolean isLollipop = Build.VERSION.SDK_INT >= 21;

        if ((items != null) && (MainActivity.getDownloadFolderIndex(activity) == 0)
                && isLollipop)
        {
            // The path and size are written to static MainActivity fields before the dialog is
            // shown. The dialog itself receives the same path.
            MainActivity.currentTag = path;
            MainActivity.downloadLength = size;

            activity.showDownloadDialog(MainActivity.currentTag);

        } else if ((items != null)
                && (items.length - 1 == MainActivity.getDownloadFolderIndex(activity)))
        {
            final FragmentManager fm = activity.getFragmentManager();
            final CustomFolderDialog dial = new CustomFolderDialog();

            // Any exception while setting up or showing the dialog is swallowed, so a failure
            // leaves no dialog and no message.
            try
            {
                dial.activity = activity;
                // The download source is the static MainActivity.downloadPath, not path. The path
                // is passed to the dialog separately.
                dial.sourceUrl = MainActivity.downloadPath;
                dial.folderSize = size;
                dial.path = path;
                dial.show(fm, "fragment_folder_dialog");
            }
            catch (final Exception e)
            {
            }
        } else if ((items != null)
                && (items.length > MainActivity.getDownloadFolderIndex(activity)))
        {
            // Only the part after the last slash is kept as the file name, so "media/rec/show.ts"
            // becomes "show.ts". A path without a slash is used whole.
            String myPath = path;

            if (myPath.contains("/"))
            {
                myPath = myPath.substring(myPath.lastIndexOf("/") + 1);
            }

            // The branch condition keeps the index below items.length before items is read here.
            if (EpgManager.getInstance(activity).checkFolderWritable(
                    items[MainActivity.getDownloadFolderIndex(activity)]))
            {
                final FileDownloadTask task = new FileDownloadTask("Download " + myPath,
                        BaseTask.TaskPriority.BACKGROUND, myPath,
                        items[MainActivity.getDownloadFolderIndex(activity)], MainActivity.downloadPath, size, null);
                TaskManager.getInstance(activity).addTask(task);
            } else
            {
                int theme = 0;

                theme = EpgManager.getInstance(activity).getAlertDialogTheme();
                final AlertDialog.Builder AP = new AlertDialog.Builder(activity, theme);
                AP.setTitle(AP.getContext().getText(R.string.folder_access_error_title));
                // The message template receives the app's Android/data folder as its {0} argument.
                AP.setMessage(MessageFormat.format(
                        activity.getString(R.string.folder_access_error_msg),
                        "Android/data/" + activity.getApplication().getPackageName()));

                AP.setNegativeButton(AP.getContext().getText(R.string.close), null);

                final AlertDialog dialog2 = AP.create();
                // A failure to show the error alert is ignored.
                try
                {
                    dialog2.show();
                }
                catch (final Exception e)
                {
                }
            }
        }
    }
}
