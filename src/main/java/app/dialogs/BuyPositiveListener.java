/*
 * Positive-button handler for PremiumDialog that opens the premium link and, while the user is
 * still not premium, shows a fresh PremiumDialog.
 */
package app.dialogs;

import android.content.DialogInterface;

public class BuyPositiveListener implements DialogInterface.OnClickListener {
    public final PremiumDialog owner;

    public BuyPositiveListener(PremiumDialog owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PremiumDialog.openPremiumLink(owner);
        // Checked after the link is opened, so the new dialog reflects the state at that point.
        if (PremiumDialog.getNotPremium(owner)) {
            // Show the premium dialog again
            PremiumDialog newDialog = new PremiumDialog();
            newDialog.activity = owner.getHostActivity();
            // The new dialog gets the host activity and refreshes its premium state before it is
            // shown.
            newDialog.refreshPremiumState();

            try {
                // Showing can throw, for example when the fragment manager can no longer take a
                // transaction; the replacement dialog is then skipped.
                newDialog.show(owner.getFragmentManager(), "fragment_buy_dialog");
            } catch (Exception e) {
                // Ignore this here
            }
        }
    }
}
