/*
 * Click handler for a tag row's remove button in TagEditorDialog. It removes the row's views from
 * the container and the first entry in the dialog's tagRows whose stored value equals this row's
 * value.
 */
package app.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import app.autotimer.FilterRowViews;

/**
 * Removes a tag row from the tag editor
 */
public class FilterLineRemoveListener implements View.OnClickListener {
    public final TagEditorDialog manager;
    public final LinearLayout layout;
    public final LinearLayout linear;
    /**
     * The tag text the row was created with; matching uses this, not the text currently in the
     * edit field.
     */
    public final String value;

    public FilterLineRemoveListener(TagEditorDialog manager, LinearLayout layout, LinearLayout linear, String value) {
        this.manager = manager;
        this.layout = layout;
        this.linear = linear;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        layout.removeView(linear);
        // Only the first match is removed, so with duplicate tag values one entry goes per click.
        // The break after removal also stops the for-each loop, which would otherwise throw
        // ConcurrentModificationException on its next step.
        for( FilterRowViews item : TagEditorDialog.getTagRows(manager)) {
            if(item.value != null && item.value.equals(this.value)) {
                TagEditorDialog.getTagRows(manager).remove(item);
                break;
            }
        }
    }
}
