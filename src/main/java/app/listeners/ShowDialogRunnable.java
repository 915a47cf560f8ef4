/*
 * Runnable that builds and shows a dialog from the stored builder when it runs; it is posted to
 * the UI thread, and each run creates a new dialog.
 */
package app.listeners;

import android.support.v7.app.AlertDialog;

public class ShowDialogRunnable implements Runnable
{
	public final AlertDialog.Builder builder;

	public ShowDialogRunnable(AutoUpdatePreferenceListener autoUpdatePreferenceListener, AlertDialog.Builder alertDialog)
	{
		this.builder = alertDialog;
	}

	@Override
	public void run()
	{
		builder.create().show();
	}
}
