/*
 * Shows a five-star bar with whole-star steps. OK hands the bar to RatingDialogListener, which
 * reads the rating when it is clicked.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import app.util.Strings;

import de.zenrotec.dreamepg.free.R;

/**
 * Asks for a star rating; RatingDialogListener leads to the store or to support.
 */
public class RateDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RatingBar ratingBar = new RatingBar(getHostActivity());
        ratingBar.setNumStars(5);
        // A step of 1.0 limits the rating to whole stars, from 0 to 5.
        ratingBar.setStepSize(1.0f);

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));
        builder.setTitle(R.string.rate_title);
        builder.setView(ratingBar);
        builder.setPositiveButton(R.string.ok, new RatingDialogListener(this, ratingBar));
        // Cancel has no listener, so it only closes the dialog and no rating is passed on.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
