/*
 * Sends a connection report to support when its dialog button is clicked.
 */
package app.wizard;

import app.util.Strings;
import android.content.Context;
import android.content.DialogInterface;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;

public class SendSupportListener implements DialogInterface.OnClickListener
{
    public final ConnectionErrorListener fragment;

    public SendSupportListener(ConnectionErrorListener webInterfaceErrorListener)
    {
        this.fragment = webInterfaceErrorListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n)
    {
        // The report lists, line by line, the bouquet count, the success flag, the client's last
        // exception, the stored details, the client's last response and the EpgManager log, so it
        // holds both the values fixed in ConnectionErrorListener and the client state at click
        // time.
        EpgManager.getInstance((Context) this.fragment.fragment.getWizard()).contactSupport("Connection", Strings.newBuilder("Bouquets: ").append(this.fragment.bouquets).append("\nResult: ").append(this.fragment.success).append(" \nDevice Error: ").append(Enigma2Client.getInstance().lastException).append("\n").append(this.fragment.details).append("\n").append(Enigma2Client.getInstance().lastResponse).append("\n").append(EpgManager.getLogText()).toString(), this.fragment.fragment.getWizard());
    }
}
