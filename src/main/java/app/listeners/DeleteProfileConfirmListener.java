/*
 * Reacts to a tap on an entry in the profile list by asking whether that profile should really be
 * deleted. The tapped position is turned into a profile id and name. OK hands the id, the name and
 * whether the profile is the active one to DeleteProfileListener, and Cancel does nothing.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.text.MessageFormat;

public class DeleteProfileConfirmListener implements DialogInterface.OnClickListener
{

    /**
     * Wird ausgefuehrt wenn ein Profil geloescht werden soll
     *
     */

    public DeleteProfileConfirmListener(ProfileDeleteClickListener owner) {
        this.owner = owner;
    }

    /**
     * Der Besitzer
     */
    public final ProfileDeleteClickListener owner;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Dialog dialog2;
        // The id is read at position which + 1, so tapping the first item (which 0) reads position
        // 1.
        final int profilid = Preferences.getInstance(owner.fragment.getActivity()).getProfileIdAt(which + 1);
        final String profilname = Preferences.getInstance(owner.fragment.getActivity()).getProfileNameAt(profilid);
        // True when the profile to delete is the active one; DeleteProfileListener then selects
        // profile 0 after deleting it.
        final boolean reactiv = (Preferences.getInstance(owner.fragment.getActivity()).activeProfileId == profilid);


        // Profil loeschen and neu aktivieren
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(owner.fragment.getActivity(), EpgManager.getInstance((Context) owner.fragment.getActivity()).getDialogTheme());
        builder.setTitle(R.string.delete_profile);
        // MessageFormat inserts the profile name into the localized question text.
        builder.setMessage(MessageFormat.format(owner.fragment.getString(R.string.delete_profile_question), profilname));
        builder.setPositiveButton(R.string.ok, new DeleteProfileListener(this, profilid, profilname, reactiv));
        builder.setNegativeButton(R.string.cancel, new NoOpClickListener2(this));

        dialog2 = builder.create();

        try {
            dialog2.show();
        } catch (final Exception e) {
        }
    }
}
