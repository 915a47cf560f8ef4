/*
 * Dialog click handler that stores the clicked row as the activity's download folder index, which
 * FolderChoiceListener reads later.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.MainActivity;

public class SortOptionListener implements DialogInterface.OnClickListener
{

    private final MainActivity activity;

    public SortOptionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item)
    {
        // The clicked position is stored as it is.
        MainActivity.setDownloadFolderIndex(activity, item);
    }
}
