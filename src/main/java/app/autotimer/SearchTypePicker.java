/*
 * Opens a single-choice search-type dialog when its view is clicked. The options go into an
 * ArrayAdapter shared with SearchTypeClickListener, which reads the tapped label from it, writes
 * it into the kept value view and stores the type.
 */
package app.autotimer;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class SearchTypePicker implements View.OnClickListener {
    public final AutoTimerEditFragment fragment;
    public final String[] options;
    public final TextView valueView;

    public SearchTypePicker(AutoTimerEditFragment fragment, String[] options, TextView valueView) {
        this.fragment = fragment;
        this.options = options;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View view) {
        int theme = EpgManager.getInstance(fragment.getMainActivity()).getAlertDialogTheme();
        AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, theme);
        builder.setTitle(R.string.autotimer_searchtype);
        final ArrayAdapter adapter = new ArrayAdapter<>(fragment.getMainActivity(), R.layout.dialog_select_item);
        adapter.addAll(options);
        // Passing the same adapter lets the listener map the tapped index to the label shown.
        builder.setAdapter(adapter, new SearchTypeClickListener(this, adapter));
        // The cancel-labelled positive button has no listener, so it only closes the dialog.
        builder.setPositiveButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        // A failure to show is swallowed and leaves no dialog.
        try {
            alert.show();
        } catch (Exception ignored) {
        }
    }
}
