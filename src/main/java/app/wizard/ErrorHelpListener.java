/*
 * Opens the setup help page through a VIEW intent, using the player variant of the link when the
 * default EpgManager reports a player app. It reaches the wizard through the
 * ConnectionErrorListener it was built with and ignores the clicked button index.
 */
package app.wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class ErrorHelpListener implements DialogInterface.OnClickListener
{
    public final ConnectionErrorListener fragment;

    public ErrorHelpListener(ConnectionErrorListener webInterfaceErrorListener)
    {
        this.fragment = webInterfaceErrorListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n)
    {
        String string = this.fragment.fragment.getWizard().getString(R.string.help_link_setup);
        if (EpgManager.getDefaultInstance().isPlayerApp())
        {
            string = this.fragment.fragment.getWizard().getString(R.string.help_link_setup_player);
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
        this.fragment.fragment.getWizard().startActivity(intent);
    }
}
