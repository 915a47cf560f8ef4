package app.listeners;

import android.content.DialogInterface;

/**
 * The OK button does nothing, because the location is already saved when the user taps a choice.
 */
public class NoOpClickListener3 implements DialogInterface.OnClickListener {
    public NoOpClickListener3(DefaultLocationClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
