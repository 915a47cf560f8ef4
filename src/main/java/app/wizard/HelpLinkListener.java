/*
 * Opens the setup help link through a VIEW intent when a dialog button is clicked, using the
 * player-specific link when the default EpgManager reports a player app. It does the same work as
 * ErrorHelpListener but reaches the wizard directly from the step.
 */
package app.wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class HelpLinkListener implements DialogInterface.OnClickListener
{
    public final WebInterfaceStep fragment;

    public HelpLinkListener(WebInterfaceStep webInterfaceStep)
    {
        this.fragment = webInterfaceStep;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n)
    {
        String string = this.fragment.getWizard().getString(R.string.help_link_setup);
        if (EpgManager.getDefaultInstance().isPlayerApp())
        {
            string = this.fragment.getWizard().getString(R.string.help_link_setup_player);
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
        this.fragment.getWizard().startActivity(intent);
    }
}
