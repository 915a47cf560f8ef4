/*
 * On click, opens a date picker titled as the time-span start, with a neutral remove-entry button
 * and a Next confirm button, and the editor as its callback. Any exception while building or
 * showing the dialog is swallowed, so the click then does nothing.
 */
package app.autotimer;

import android.view.View;

import app.backup.DatePickerFragment;

import de.zenrotec.dreamepg.free.R;

public class RemoveEntryClickListener implements View.OnClickListener {
    public final AutoTimerFragmentBase editor;

    public RemoveEntryClickListener(AutoTimerFragmentBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        try {
            final DatePickerFragment dateDlg = new DatePickerFragment();
            dateDlg.callback = this.editor;
            dateDlg.title = this.editor.getString(R.string.autotimer_timespan_start);
            dateDlg.neutralLabel = this.editor.getString(R.string.remove_entry);

            dateDlg.okLabel = this.editor.getString(R.string.next);
            // Prefilled only when the editor's start date text is non-empty.
            if (this.editor.startDateText != null && this.editor.startDateText.length() > 0) {
                dateDlg.parseDate(this.editor.startDateText);
            }
            // Shown under the fragment tag "1", the same tag StartTimeClickListener uses.
            dateDlg.show(this.editor.getFragmentManager(), "1");
        } catch (final Exception ex) {
        }
    }
}
