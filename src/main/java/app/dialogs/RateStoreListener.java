/*
 * Opens the premium store link by default, or the free version's link when the profile preference
 * demo_installed is true and the build is not the alternate-store one. Any failure to start the
 * view activity, such as a missing handler, is ignored, so the button then just closes the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

/**
 * Opens the store page so the user can rate the app.
 */
public class RateStoreListener implements DialogInterface.OnClickListener {
    public final RatingDialogListener owner;

    public RateStoreListener(RatingDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String premiumLink = owner.owner.getHostActivity().getResources().getString(R.string.premium_link);

        Preferences p = Preferences.getInstance(owner.owner.getHostActivity());
        String key = p.toProfileKey("demo_installed");
        // Both conditions are needed: on the alternate-store build the premium link is used even
        // when demo_installed is set.
        boolean demoInstalled = p.getPrefs().getBoolean(key, false) && !EpgManager.getInstance(owner.owner.getHostActivity()).isAmazonBuild();

        if (demoInstalled) {
            premiumLink = owner.owner.getHostActivity().getResources().getString(R.string.free_link);
        }

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(premiumLink));
            owner.owner.getHostActivity().startActivity(i);
        } catch (Exception e) {
            // Ignore
        }
    }
}
