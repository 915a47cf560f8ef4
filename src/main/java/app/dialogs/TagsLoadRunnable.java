/*
 * Runs on the UI thread after the tag data is available and adds one editable row to
 * TagEditorDialog for each tag EpgManager holds.
 */
package app.dialogs;

import app.enigma.web.EpgManager;
import app.model2.NamedValue;

public class TagsLoadRunnable implements Runnable {

    public final TagEditorDialog manager;

    public TagsLoadRunnable(TagEditorDialog manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Each row is appended to tagRows as soon as it is built; getTags is expected to be
        // non-null, since the loop iterates it directly.
        for (NamedValue sel : EpgManager.getInstance(manager.getHostActivity()).getTags()) {
            TagEditorDialog.getTagRows(manager).add(TagEditorDialog.createTagRow(manager, sel.value));
        }
    }
}
