/*
 * Edits the receiver's tags as a list of editable rows, each with a remove button. onCreateDialog
 * registers the dialog as an EpgManager listener and queues TagsUpdateTask. When
 * TAGS_DATA_AVAILABLE arrives, TagsLoadRunnable runs on the UI thread and adds one row per tag
 * through createTagRow into tagRows. The add button and OK go to AddTagClickListener and
 * SaveTagsClickListener with the add field, and onDestroy unregisters the listener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.util.Strings;
import app.autotimer.FilterRowViews;
import app.backup.TagSelectionDialog;
import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.TagsUpdateTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for tag editor support
 */
public class TagEditorDialog extends BaseDialogFragment implements PropertyChangeListener {

    /**
     * Exposed only through getTagService for the click listeners.
     */
    public TagSelectionDialog tagService;
    public View dialogView;
    /**
     * Rows shown in the dialog; TagsLoadRunnable adds to it and FilterLineRemoveListener removes
     * from it by value.
     */
    public List<FilterRowViews> tagRows = new ArrayList<>();

    /**
     * Guards against building rows more than once: the first TAGS_DATA_AVAILABLE event sets it,
     * and this class never clears it.
     */
    public boolean loading = false;

    public static List<FilterRowViews> getTagRows(TagEditorDialog dialog) {
        return dialog.tagRows;
    }

    public static TagSelectionDialog getTagService(TagEditorDialog dialog) {
        return dialog.tagService;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is registered before the tags task is queued, so it is already in place
        // when the task reports.
        EpgManager.getInstance(getHostActivity()).addListener(this);
        // The view must exist before TagsLoadRunnable runs, because createTagRow finds the row
        // container in it.
        dialogView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_tag_editor, null);

        // Request the current tags
        TaskManager.getInstance(getHostActivity()).addTask(new TagsUpdateTask("Update tags", BaseTask.TaskPriority.NORMAL));

        // Add new tag value
        ImageButton imageAdd = (ImageButton) dialogView.findViewById(R.id.imageButtonAdd);
        EditText editTextAdd = (EditText) dialogView.findViewById(R.id.editTextAdd);
        imageAdd.setOnClickListener(new AddTagClickListener(this, editTextAdd));

        Dialog dialog = new AlertDialog.Builder(getHostActivity(), Strings.dialogTheme(this)).setTitle(R.string.tag_editor_title)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new SaveTagsClickListener(this, editTextAdd))
                .setNegativeButton(R.string.cancel, new TagsCancelClickListener(this)).create();
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Removed straight from propertyListeners so the destroyed dialog no longer receives
        // events or builds rows.
        EpgManager.getInstance(getHostActivity()).propertyListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Later TAGS_DATA_AVAILABLE events are ignored for this dialog instance, which keeps rows
        // from being duplicated.
        if ("TAGS_DATA_AVAILABLE".equals(event.getPropertyName()) && !loading) {
            loading = true;
            // Views are created on the UI thread, whichever thread the event arrives on.
            getHostActivity().runOnUiThread(new TagsLoadRunnable(this));
        }
    }

    /**
     * Builds and attaches one tag row. The caller must add the returned object to tagRows, because
     * FilterLineRemoveListener looks rows up there.
     */
    public static FilterRowViews createTagRow(TagEditorDialog dialog, String value) {
        // Build a row with an edit field and a remove button
        LinearLayout linearLayout = (LinearLayout) dialog.dialogView.findViewById(R.id.linearLayoutInner);
        LinearLayout lineDataImport = new LinearLayout(dialog.getHostActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 7.0f);

        // The children use a weight sum of 5, as edit field 4 plus button 1; the weight 7 in
        // params only applies to the row's place in its parent.
        lineDataImport.setWeightSum(5.0f);
        lineDataImport.setLayoutParams(params);

        EditText editText = new EditText(dialog.getHostActivity());
        editText.setText(value);
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 4.0f;
        editText.setLayoutParams(params);
        lineDataImport.addView(editText);

        // Add remove button / image view
        ImageButton button = new ImageButton(dialog.getHostActivity());
        button.setImageDrawable(EpgManager.getInstance((Context) EpgManager.getInstance(dialog.getHostActivity()).activity).getThemeDrawable(R.attr.icon_autotimer_remove));
        button.setBackgroundColor(Color.TRANSPARENT);
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        button.setLayoutParams(params);
        // The remove listener matches by the original value, so editing the text does not change
        // which tagRows entry a click removes.
        button.setOnClickListener(new FilterLineRemoveListener(dialog, linearLayout, lineDataImport, value));
        lineDataImport.addView(button);

        // Add layout to complete layout
        linearLayout.addView(lineDataImport);

        FilterRowViews saveRow = new FilterRowViews();
        saveRow.value = value;
        // Keeps the edit field so the current text can be read at save time, while value stays the
        // original tag.
        saveRow.valueEdit = editText;

        return saveRow;
    }
}
