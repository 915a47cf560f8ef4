/*
 * On click, opens the editor's list dialog over the current entry's live include-filter list, with
 * mode 0 and the include-filter title.
 */
package app.autotimer;

import android.view.View;

import de.zenrotec.dreamepg.free.R;

public class IncludeFilterClickListener implements View.OnClickListener {
    public final AutoTimerFragmentBase editor;

    public IncludeFilterClickListener(AutoTimerFragmentBase editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        this.editor.showListDialog(this.editor.getEntry().getIncludeFilters(), 0, editor.getString(R.string.autotimer_edit_filter_include));
    }
}
