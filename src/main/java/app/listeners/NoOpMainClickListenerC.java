/*
 * Dialog click handler whose onClick is empty; the MainActivity given to the constructor is not
 * stored.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.MainActivity;

public class NoOpMainClickListenerC implements DialogInterface.OnClickListener {
  public NoOpMainClickListenerC(MainActivity activity) {
  }

  @Override
  public void onClick(final DialogInterface dialog, final int whichButton) {
    // do nothing
  }
}
