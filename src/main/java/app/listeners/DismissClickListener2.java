/*
 * Dialog button handler that only dismisses the dialog; the PiconClickListener passed in is not
 * kept.
 */
package app.listeners;

import android.content.DialogInterface;

public class DismissClickListener2 implements DialogInterface.OnClickListener {
  public DismissClickListener2(PiconClickListener outer) {
  }

  @Override
  public void onClick(final DialogInterface dialog, final int whichButton) {
    dialog.dismiss();
  }
}
