/*
 * On click, opens a time picker for the time-span start, prefilled from the editor's
 * timeSpanStart, with Next as the confirm label and the editor as its callback.
 */
package app.autotimer;

import android.view.View;

import app.backup.TimePickerFragment;

import de.zenrotec.dreamepg.free.R;

public class StartTimeClickListener implements View.OnClickListener {
    public final AutoTimerFragmentBase editor;

    public StartTimeClickListener(AutoTimerFragmentBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        // Cleared before the picker opens, so the editor treats the following dialog as not yet
        // shown.
        editor.dialogShown = false;

        final TimePickerFragment timeDlg = new TimePickerFragment();
        timeDlg.callback = this.editor;
        timeDlg.title = this.editor.getString(R.string.autotimer_timespan_start);
        timeDlg.okLabel = this.editor.getString(R.string.next);

        timeDlg.parseTime(editor.timeSpanStart);

        try {
            // Exceptions from show are ignored, leaving no dialog on screen.
            timeDlg.show(this.editor.getFragmentManager(), "1");
        } catch (final Exception ex) {
        }
    }
}
