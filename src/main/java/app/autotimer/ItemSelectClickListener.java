/*
 * Opens a pick-one dialog from a fixed array of strings when a view is clicked, so the user can
 * choose a value for the owning auto-timer editor. The strings are shown through an ArrayAdapter.
 * The tap is handled by a ToggleOptionClickListener, which receives this listener (with its owner,
 * items and target) and the adapter.
 */
package app.autotimer;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

public class ItemSelectClickListener implements View.OnClickListener
{
    public final AutoTimerEditFragment owner;

    public final String[] items;

    public final TextView target;

    public ItemSelectClickListener(final AutoTimerEditFragment o, final String[] i, final TextView t)
    {
        owner = o;
        items = i;
        target = t;
    }

    @Override
    public void onClick(View view)
    {
        MainActivity activity = DreamFragment.mainActivity;
        int theme = EpgManager.getInstance(owner.getContext()).getDialogTheme();
        // The dialog is built on the shared main activity rather than the fragment's context, and
        // styled with the theme EpgManager reports.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setTitle(R.string.record_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.getContext(), R.layout.dialog_select_item);
        adapter.addAll(items);
        builder.setAdapter(adapter, new ToggleOptionClickListener(this, adapter));
        // The button has no listener, so pressing it only closes the dialog and leaves the target
        // text unchanged.
        builder.setPositiveButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
