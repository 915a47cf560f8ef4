/*
 * Opens the fragment's selection dialog for the repeat field with the item and selection lists
 * this listener was built with. The lists are held by reference, so the dialog gets their contents
 * as they stand at click time.
 */
package app.listeners2;

import android.view.View;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class RepeatClickListener implements View.OnClickListener {
    public final TimerEditFragment fragment;
    public final List selected;
    public final List items;

    public RepeatClickListener(TimerEditFragment fragment, List items, List selected) {

        this.fragment = fragment;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public void onClick(View v) {
        fragment.showSelectionDialog(R.id.textViewRepeat, items, selected, 1);
    }
}
