/*
 * Cancel-button handler for the tag editor that cancels the dialog delivering the click.
 */
package app.dialogs;

import android.content.DialogInterface;

public class TagsCancelClickListener implements DialogInterface.OnClickListener {
    public TagsCancelClickListener(TagEditorDialog tagEditorDialog) {
    }

    @Override
    public void onClick(DialogInterface arg0,
                        int arg1) {
        arg0.cancel();
    }
}
