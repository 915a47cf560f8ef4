package app.autotimer;

import android.view.View;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

/**
 * Opens the shared edit dialog for the services field, editing the entry's live services list;
 * bouquets use the same dialog, passing 2 instead of 1.
 */
public class ServicesClickListener implements View.OnClickListener {
    public final AutoTimerFragmentBase editor;
    public final List<String> choices;
    public final List<String> selected;

    public ServicesClickListener(AutoTimerFragmentBase editor, List<String> selected, List<String> choices) {
        this.editor = editor;
        this.selected = selected;
        this.choices = choices;
    }

    @Override
    public void onClick(View view) {
        this.editor.showEditDialog(R.id.editTextServices, this.selected, this.choices, this.editor.getEntry().getServices(), 1, R.string.autotimer_services);
    }
}
