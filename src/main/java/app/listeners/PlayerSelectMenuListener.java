/*
 * Popup menu handler that records the chosen entry's position in MainActivity.lastProfilePosition
 * and reacts to it.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.WizardActivityTV;

import java.util.List;

public class PlayerSelectMenuListener implements PopupMenu.OnMenuItemClickListener {
  public final MainActivity activity;
  public final List items;
  public final boolean streamMode;

  public PlayerSelectMenuListener(MainActivity activity, List items, boolean streamMode) {
    this.activity = activity;
    this.items = items;
    this.streamMode = streamMode;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {

    // indexOf compares the item's title with the list entries; a title not in the list gives -1,
    // which takes the else branch.
    MainActivity.lastProfilePosition = items.indexOf(item.getTitle());

    // Positions 0 and 1, and -1, report no chosen player (null). Higher positions either open the
    // TV wizard, after resetting the stored position to 0, or, in stream mode, report the chosen
    // title.
    if (MainActivity.lastProfilePosition > 1) {
      if (!streamMode) {
        MainActivity.lastProfilePosition = 0;
        Intent intent = new Intent(activity, WizardActivityTV.class);
        activity.startActivity(intent);
      } else {
        EpgManager.getInstance((Context) activity).notifyListeners("STREAMING_PLAYER_CHOSEN", item.getTitle());
      }
    } else {
      EpgManager.getInstance((Context) activity).notifyListeners("STREAMING_PLAYER_CHOSEN", null);
    }
    // Returning false leaves the click unconsumed.
    return false;
  }
}
