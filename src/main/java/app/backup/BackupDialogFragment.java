/*
 * Builds the multi-choice backup/restore dialog with rows for settings, search requests (only when
 * isFlagI() is false) and locations, all checked at the start. The checkedItems array is created
 * here. BackupChoiceListener keeps it updated as rows are toggled, and BackupRestoreListener reads
 * it when OK is pressed. onCreateDialog reads activity and backupMode, so a caller sets them
 * before the dialog is shown.
 */
package app.backup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogFragment for choosing which data to back up or restore
 */
public class BackupDialogFragment extends DialogFragment {
	public Activity activity;
	public List<String> itemLabels = new ArrayList<String>();
	public AlertDialog alertDialog;

	/**
	 * Holds one flag per row, in the same order as itemLabels; it is null until onCreateDialog
	 * runs.
	 */
	public boolean[] checkedItems;

	public boolean backupMode = false;
	public boolean modernDialog = true;

	public BackupDialogFragment() {
	}

	public static boolean[] getCheckedItems(BackupDialogFragment fragment) {
		return fragment.checkedItems;
	}

	public static boolean isBackup(BackupDialogFragment fragment) {
		return fragment.backupMode;
	}

	public static Activity activityOf(BackupDialogFragment fragment) {
		return fragment.activity;
	}

	public static boolean isModernDialog(BackupDialogFragment fragment) {
		return fragment.modernDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, EpgManager.getInstance(activity).getAlertDialogTheme());

		itemLabels.add(getString(R.string.menu_settings));

		if (!EpgManager.getInstance(activity).isFlagI()) {
			itemLabels.add(getString(R.string.actionbar_searchrequest));
		}

		itemLabels.add(getString(R.string.locations));

		// Copies the labels into an array and marks each row checked; with isFlagI() false there
		// are three rows, all true.
		String[] items = new String[itemLabels.size()];
		checkedItems = new boolean[itemLabels.size()];

		int i = 0;

		for (String s : itemLabels) {
			items[i] = s;
			checkedItems[i] = true;
			i++;
		}

		// The same array is given to the dialog as its initial state and is updated by the
		// listener, so both always see the same flags.
		builder.setMultiChoiceItems(items, checkedItems, new BackupChoiceListener(this));

		// backupMode only changes the title here; the OK listener reads it again to choose between
		// export and import.
		if (backupMode) {
			builder.setTitle(getString(R.string.backup_title));
		} else {
			builder.setTitle(getString(R.string.restore_title));
		}

		builder.setPositiveButton(R.string.ok, new BackupRestoreListener(this));
		builder.setNegativeButton(R.string.cancel, new CancelListener(this));
		alertDialog = builder.create();

		return alertDialog;
	}

	public Activity getHostActivity() {
		return activity;
	}
}
