/*
 * Shows a second alert dialog with the connection error text when the Details button of the
 * connection error dialog from ProfileAutoSwitcher is clicked. Its Help and Send-to-support
 * buttons each get this listener, so they can reach the owner, the details text and the connection
 * flag.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class ConnectionErrorDetailsListener implements DialogInterface.OnClickListener {


/**
 * Wird ausgefűhrt wenn auf Details geklickt wird
 *
 */

	/**
	 * Der Besitzer
	 */
	public final ProfileAutoSwitcher owner;

	/**
	 * Die Details
	 */
	public final String details;
	
	/**
	 * Ergebnis der Verbindungspruefung
	 */
	public final boolean connected;
	
	/**
	 * Benötigt die Details
	 * @param owner
	 * @param dets
	 * @param con
	 */
	public ConnectionErrorDetailsListener(final ProfileAutoSwitcher owner, final String dets, final boolean con) {
		this.owner = owner;
		this.details = dets;
		this.connected = con;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final Context context = ProfileAutoSwitcher.getContext(owner);
		EpgManager.getInstance(ProfileAutoSwitcher.getContext(owner)).getAlertDialogTheme();
		AlertDialog.Builder builder;
		
		// Fenster fuer Details
		builder = new AlertDialog.Builder(context, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
		// The title is the localized connection-failed text with " Details:" appended.
		builder.setTitle(ProfileAutoSwitcher.getContext(owner).getString(R.string.connection_failed_msg) + " Details:");
		builder.setMessage(details);
		
		// A null listener means Close only dismisses the dialog.
		builder.setPositiveButton(R.string.close, null);
		builder.setNeutralButton(R.string.help, new HelpClickListener(this));
		builder.setNegativeButton(R.string.send_to_support, new ConnectionInfoClickListener(this));
		
		final Dialog dialog2 = builder.create();
		
		// A failure to show the dialog is ignored, so the click handler never throws from here.
		try {
			dialog2.show();
		} catch (final Exception e) {
		}
	}
}
