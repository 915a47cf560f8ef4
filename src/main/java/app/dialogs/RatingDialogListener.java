/*
 * Handles the submit button of the rating dialog. A rating of at least 4 opens a follow-up dialog
 * asking for a store rating, handled by RateStoreListener. Anything lower asks whether to contact
 * support, handled by ContactSupportListener. The first dialog is cancelled after the follow-up is
 * shown.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import app.util.Strings;
import de.zenrotec.dreamepg.free.R;

/**
 * Asks for a store rating on a good rating, otherwise offers to contact support.
 */
public class RatingDialogListener implements DialogInterface.OnClickListener {
    public final RateDialogFragment owner;
    public final RatingBar ratingBar;

    public RatingDialogListener(RateDialogFragment owner, RatingBar ratingBar) {
        this.owner = owner;
        this.ratingBar = ratingBar;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The threshold is inclusive, so 4.0 leads to the store prompt and 3.5 to the support
        // prompt.
        if (ratingBar.getRating() >= 4.0f) {
            AlertDialog.Builder alert2 = new AlertDialog.Builder(owner.getHostActivity(), Strings.getDialogTheme(owner));

            alert2.setTitle(R.string.rate_title);
            alert2.setMessage(R.string.rate_store);

            alert2.setPositiveButton(R.string.yes, new RateStoreListener(RatingDialogListener.this));
            alert2.setNegativeButton(R.string.no, new NoOpClickListener(RatingDialogListener.this));

            alert2.create().show();
        } else {
            AlertDialog.Builder alert2 = new AlertDialog.Builder(owner.getHostActivity(), Strings.getDialogTheme(owner));

            alert2.setTitle(R.string.rate_title);
            alert2.setMessage(R.string.rate_optimize);

            alert2.setPositiveButton(R.string.yes, new ContactSupportListener(RatingDialogListener.this));
            // A null listener means "no" just closes the follow-up dialog.
            alert2.setNegativeButton(R.string.no, null);

            alert2.create().show();
        }

        dialog.cancel();
    }
}
