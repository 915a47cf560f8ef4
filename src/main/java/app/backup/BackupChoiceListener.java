/*
 * Copies each checkbox toggle in the backup dialog into the fragment's checkedItems array, at the
 * position of the clicked row.
 */
package app.backup;

import android.content.DialogInterface;

public class BackupChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	public final BackupDialogFragment dialog;

	public BackupChoiceListener(BackupDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		BackupDialogFragment.getCheckedItems(this.dialog)[which] = isChecked;
	}
}
