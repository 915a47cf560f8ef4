/*
 * Opens a themed single-choice dialog that lists the given items under the unique-description
 * title. A tap on a row goes to ListSelectListener, which shows that item in textView and stores
 * its position in settings.
 */
package app.autotimer;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

public class ListPickerClick implements View.OnClickListener {
	public final AutoTimerEditFragment fragment;
	public final String[] items;
	public final TextView textView;

	public ListPickerClick(AutoTimerEditFragment fragment, String[] items, TextView textView) {
		this.fragment = fragment;
		this.items = items;
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		final MainActivity activity = DreamFragment.mainActivity;
		final int theme = EpgManager.getInstance((Context) fragment.getMainActivity()).getAlertDialogTheme();
		// The themed dialog wraps the activity, so the title and the item rows follow the
		// configured dialog theme.
		AlertDialog.Builder p = new AlertDialog.Builder(activity, theme);
		p.setTitle(p.getContext().getText(R.string.autotimer_unique_desc));
		// Rows use the dialog_select_item layout and keep the order of items, so adapter positions
		// match the indexes that onViewCreated reads.
		ArrayAdapter adapter = new ArrayAdapter<String>(fragment.getMainActivity(), R.layout.dialog_select_item);
		adapter.addAll(items);
		DialogInterface.OnClickListener listener = new ListSelectListener(this, adapter);
		p.setAdapter(adapter, listener);
		// The only button carries the cancel text and has no listener, so it just closes the
		// dialog without changing settings.
		p.setPositiveButton(p.getContext().getText(R.string.cancel), null);
		AlertDialog dialog = p.create();
		// If show throws, the exception is dropped and no dialog appears.
		try {
			dialog.show();
		} catch (Exception x) {
			// ignore
		}
	}
}
