/*
 * Uses the inherited location tree to pick a parent folder, then opens a second alert with a text
 * field for the new folder's name. OK queues a FolderCreateTask for that parent and name, and
 * Cancel just closes.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import app.tasks.BaseTask;
import app.tasks.FolderCreateTask;
import app.tasks.TaskManager;
import app.util.Strings;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

/**
 * Creates a recording folder on the receiver: the chosen location is the parent, then the name is
 * asked for and a FolderCreateTask is queued.
 */
public class CreateFolderDialog extends RecordingPathDialog3 {

    @Override
    public int getTitleLabel() {
        return R.string.recording_dir_title;
    }

    @Override
    public int getCloseLabel() {
        return R.string.cancel;
    }

    @Override
    public void onItemSelected(IconTreeItemHolderDialog.IconTreeItemDialog selectedFile) {
        // The parent is captured in a final local so the click listener can still read it after
        // the tree dialog has moved on.
        final String parent = selectedFile.text;
        final EditText nameInput = new EditText(getHostActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));
        builder.setTitle(R.string.custom_folder_name);
        builder.setView(nameInput);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed first. A name that is empty or only spaces queues
                // no task, and the alert simply closes.
                final String name = nameInput.getText().toString().trim();
                if (name.length() > 0)
                    TaskManager.getInstance(getHostActivity()).addTask(new FolderCreateTask("Create folder " + name, BaseTask.TaskPriority.NORMAL, parent, name));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
