/*
 * Lets the user rename a movie; the caller sets title, path and the current name through the
 * setters before showing it. onCreateDialog copies that name into editedName and the text field.
 * RenameClickListener later overwrites newName with the typed text and reads both names through
 * the static accessors.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.util.Strings;
import de.zenrotec.dreamepg.free.R;

/**
 * Rename dialog
 */
public class RenameMovieDialog extends BaseDialogFragment {
    public String title;
    public String path;
    public String newName;
    public String editedName;

    public static String getNewName(RenameMovieDialog dialog) {
        return dialog.newName;
    }

    public static String getTitle(RenameMovieDialog dialog) {
        return dialog.title;
    }

    public static String getPath(RenameMovieDialog dialog) {
        return dialog.path;
    }

    public static String getEditedName(RenameMovieDialog dialog) {
        return dialog.editedName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = Strings.inflateFragmentLayout(this, R.layout.fragment_dialog_rename,null);
        EditText editName = (EditText) dialogView.findViewById(R.id.editTextNewName);

        // Keeping the starting name in editedName lets the rename task receive both the old and
        // new names after newName is replaced.
        editedName = newName;
        editName.setText(editedName);

        return new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this)).setTitle(R.string.movie_rename_title).setView(dialogView).setCancelable(true)
                .setPositiveButton(R.string.ok, new RenameClickListener(this, editName)).setNegativeButton(R.string.cancel, new RenameCancelListener(this))
                .create();
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    /**
     * Static variant used by RenameClickListener; unlike the instance setter, it returns the
     * stored text.
     */
    public static String setNewName(RenameMovieDialog dialog, String text) {
        dialog.newName = text;
        return text;
    }
}
