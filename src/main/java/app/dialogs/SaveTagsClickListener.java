/*
 * Saves the tag editor's contents: it gathers the pending input plus every existing tag row,
 * queues a high-priority save task, and, when the editor was opened from a tag selection dialog,
 * refreshes and reshows that dialog with the new list.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import app.autotimer.FilterRowViews;
import app.backup.TagSelectionDialog;
import app.model2.NamedValue;
import app.tasks.BaseTask;
import app.tasks.TagsTask;
import app.tasks.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class SaveTagsClickListener implements DialogInterface.OnClickListener {
    public final TagEditorDialog dialog;
    public final EditText editText;

    public SaveTagsClickListener(TagEditorDialog tagEditorDialog, EditText newEditText) {
        this.dialog = tagEditorDialog;
        editText = newEditText;
    }

    @Override
    public void onClick(DialogInterface arg0,
                        int arg1) {
        List<NamedValue> tags = new ArrayList<>();

        // Spaces are removed just as when adding a tag with the add button.
        String newTag = editText.getText().toString().replace(" ", "");

        // Pending text typed but not yet added still gets saved, placed first in the list.
        if (newTag != null && newTag.length() > 0) {
            NamedValue tag = new NamedValue();
            tag.value = newTag;
            tags.add(tag);
        }

        // Row values are taken as they stand in the edit fields, without stripping spaces.
        for (FilterRowViews row : (List<FilterRowViews>) TagEditorDialog.getTagRows(dialog)) {
            NamedValue tag = new NamedValue();
            tag.value = row.valueEdit.getText().toString();
            tags.add(tag);
        }
        // The task receives the same list later converted below, so both see the same order.
        TaskManager.getInstance(dialog.getHostActivity()).addTask(new TagsTask("Save tags", BaseTask.TaskPriority.HIGH, tags));

        // The instanceof check also rules out null, so only a TagSelectionDialog caller is
        // updated.
        if (TagEditorDialog.getTagService(dialog) != null && TagEditorDialog.getTagService(dialog) instanceof TagSelectionDialog) {
            List<String> convertedTags = new ArrayList<>();
            for (NamedValue namedValue : tags) {
                convertedTags.add(namedValue.value);
            }

            // Both fields are assigned the same list object.
            TagEditorDialog.getTagService(dialog).allTags = convertedTags;
            TagEditorDialog.getTagService(dialog).availableTags = convertedTags;

            try {
                // Any exception from showing, such as when fragment state was already saved, is
                // caught so the save task stays queued.
                TagEditorDialog.getTagService(dialog).show(dialog.getFragmentManager(), "fragment_edit_tags2");
            } catch (Exception e) {
            }
        }
    }
}
