/*
 * Handles the positive button of the movie rename dialog. It copies the typed text into the dialog
 * and, if the text is non-empty, queues a high-priority MovieRenameAction with the dialog's title,
 * path, original name and new name.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import app.tasks.BaseTask;
import app.tasks.MovieRenameAction;
import app.tasks.TaskManager;

/**
 * On rename click listener
 */
public class RenameClickListener implements DialogInterface.OnClickListener {
    public final RenameMovieDialog renameDialog;
    public final EditText nameInput;

    public RenameClickListener(RenameMovieDialog renameDialog, EditText edit) {
        this.renameDialog = renameDialog;
        this.nameInput = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No trimming is done, so text made only of spaces still counts as non-empty and is
        // submitted.
        RenameMovieDialog.setNewName(renameDialog, nameInput.getText().toString());

        // Rename if not empty
        if (RenameMovieDialog.getNewName(renameDialog).length() > 0) {
            // The original name comes from editedName, captured in onCreateDialog before newName
            // was overwritten above.
            TaskManager.getInstance(renameDialog.getHostActivity()).addTask(new MovieRenameAction("Rename movie",
                    BaseTask.TaskPriority.HIGH, RenameMovieDialog.getTitle(renameDialog),
                    RenameMovieDialog.getPath(renameDialog), RenameMovieDialog.getEditedName(renameDialog),
                    RenameMovieDialog.getNewName(renameDialog)));
        }
    }
}
