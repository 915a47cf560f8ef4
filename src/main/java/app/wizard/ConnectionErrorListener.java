/*
 * Handles a click on the connection-failure dialog by opening a second dialog with the client's
 * last exception and last response. Its help and support buttons get listeners that hold this
 * object: ErrorHelpListener reaches the wizard through its fragment field, and SendSupportListener
 * reads the bouquet count, success flag and details stored here. Those three values are fixed at
 * construction, while the exception and response are read from the client singleton each time the
 * dialog opens.
 */
package app.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class ConnectionErrorListener implements DialogInterface.OnClickListener
{
    public final int bouquets;
    public final String details;
    public final WebInterfaceStep fragment;
    public final boolean success;

    public ConnectionErrorListener(WebInterfaceStep webInterfaceStep, int n, boolean bl, String string)
    {
        this.fragment = webInterfaceStep;
        this.bouquets = n;
        this.success = bl;
        this.details = string;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n)
    {
        Dialog dialog;
        Activity activity = this.fragment.getWizard();
        EpgManager.getInstance((Context) this.fragment.getWizard()).getDialogTheme();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
        builder.setTitle(this.fragment.getWizard().getString(R.string.connection_failed_msg) + " Details:");
        // String concatenation turns a null exception or response into the text null instead of
        // failing.
        builder.setMessage(Enigma2Client.getInstance().lastException + " " + Enigma2Client.getInstance().lastResponse);
        builder.setPositiveButton(R.string.close, null);
        builder.setNeutralButton(R.string.help, new ErrorHelpListener(this));
        builder.setNegativeButton(R.string.send_to_support, new SendSupportListener(this));
        dialog = builder.create();
        // Any exception from show is swallowed, so the click ends without a dialog instead of
        // crashing the wizard.
        try
        {
            dialog.show();
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }
}
