package app.autotimer;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * Applies a pick from the list dialog: shows the chosen item and stores its position in
 * avoidDuplicateDescription.
 */
public class ListSelectListener implements DialogInterface.OnClickListener {
	public final ListPickerClick owner;
	public final ArrayAdapter adapter;
	
	public ListSelectListener(ListPickerClick owner, ArrayAdapter adapter) {
		this.owner=owner;
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		owner.textView.setText((CharSequence) adapter.getItem(i));
		AutoTimerEditFragment.settings.avoidDuplicateDescription = i;
	}
}
