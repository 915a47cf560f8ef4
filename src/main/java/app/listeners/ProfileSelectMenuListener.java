/*
 * Popup menu handler that switches the owner fragment to the page whose title matches the chosen
 * item, then clears and refreshes that page's adapter; the activity argument is not stored.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.backup.DreamFragment;
import app.epg.list.BasePagerAdapter;

import de.zenrotec.dreamepg.MainActivity;

public class ProfileSelectMenuListener implements PopupMenu.OnMenuItemClickListener {
  public final String[] titles;
  public final DreamFragment owner;

  public ProfileSelectMenuListener(MainActivity activity, String[] titles, DreamFragment owner) {
    this.titles = titles;
    this.owner = owner;
  }

  @Override
  public boolean onMenuItemClick(final MenuItem item) {

    int selectedId = 0;

    // Position of the matching title, or the title count if none matches
    for (int i = 0, len = titles.length; i < len; i++) {
      // Example: titles {"A","B"} with item "B" select 1, and no match selects titles.length, 2.
      if (titles[i].equals(item.getTitle())) {
        break;
      }
      selectedId++;
    }
    this.owner.onPageChanged(selectedId);
    BasePagerAdapter page = (BasePagerAdapter)this.owner.page;
    // Only a non-null adapter is refreshed, and refresh enabling is left untouched here.
    if (page != null) {
      BasePagerAdapter iAdapter = page;
      iAdapter.clearCache(null);
      iAdapter.refreshView(true, true);
    }

    return true;
  }
}
