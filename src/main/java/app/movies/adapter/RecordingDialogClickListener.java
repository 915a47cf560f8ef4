/*
 * Click handler that closes the tree view and opens a RecordingPathDialog bound to the shared main
 * activity; any failure while showing the dialog is ignored.
 */
package app.movies.adapter;

import android.view.View;

import app.backup.DreamFragment;
import app.dialogs.RecordingPathDialog;

public class RecordingDialogClickListener implements View.OnClickListener {
	public final MoviesFragment owner;

	public RecordingDialogClickListener(MoviesFragment moviesFragment) {
		this.owner = moviesFragment;
	}

	@Override
	public void onClick(View v) {
		owner.closeTreeView();
		RecordingPathDialog mMessageDialog = new RecordingPathDialog();
		// The dialog takes its activity from the static DreamFragment.mainActivity, not from the
		// owner fragment.
		mMessageDialog.activity = DreamFragment.mainActivity;
		try {
			mMessageDialog.show(owner.getFragmentManager(), "fragment_recordingpath_dialog");
		} catch (Exception e) {
			// Do nothing
		}
	}
}
