/*
 * Help button handler that opens a setup help link through an ACTION_VIEW intent. It picks the
 * player-edition link instead when EpgManager reports that edition.
 */
package app.wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class HelpClickListener implements DialogInterface.OnClickListener {
	
	public final FtpErrorDialogListener owner;

	public HelpClickListener(FtpErrorDialogListener ftpErrorDialogListener) {
		this.owner = ftpErrorDialogListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String link = owner.wizard.getWizard().getString(R.string.help_link_setup);
		
		// The edition check uses getDefaultInstance, not the wizard-bound instance used for the
		// strings.
		if (EpgManager.getDefaultInstance().isPlayerEdition())
			link = owner.wizard.getWizard().getString(R.string.help_link_setup_player);
		
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(link) );
		owner.wizard.getWizard().startActivity( browse );				
	}
}
