/*
 * On click, opens the editor's list dialog over the current entry's live exclude-filter list, with
 * mode 1 and the exclude-filter title.
 */
package app.autotimer;

import android.view.View;

import de.zenrotec.dreamepg.free.R;

public class ExcludeFilterClickListener implements View.OnClickListener {
    public final AutoTimerFragmentBase editor;

    public ExcludeFilterClickListener(AutoTimerFragmentBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        this.editor.showListDialog(this.editor.getEntry().getExcludeFilters(), 1, this.editor.getString(R.string.autotimer_edit_filter_exclude));
    }
}
