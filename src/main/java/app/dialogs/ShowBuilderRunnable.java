package app.dialogs;

import android.support.v7.app.AlertDialog;

/**
 * Creates and shows the dialog when run, so it can be posted to the UI thread. The owner argument
 * is ignored (RecordingPathDialog2 or RecordingPathDialog).
 */
public class ShowBuilderRunnable implements Runnable {
	public final AlertDialog.Builder builder;

	public ShowBuilderRunnable(RecordingPathDialog2 recordingPathDialog2,
			AlertDialog.Builder builder) {
		this.builder = builder;
	}

	public ShowBuilderRunnable(RecordingPathDialog recordingPathDialog,
			AlertDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public void run() {
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
