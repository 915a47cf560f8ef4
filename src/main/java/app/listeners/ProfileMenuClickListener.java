/*
 * Popup menu handler in the main activity. The card-view item toggles the active profile's
 * use_cardview flag and sends VIEWSETTINGS_CHANGED. Any other item is matched by title to a page
 * index; the owner fragment switches to that page, and its adapter is cleared and refreshed.
 */
package app.listeners;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

public class ProfileMenuClickListener implements PopupMenu.OnMenuItemClickListener {
  public final MainActivity activity;
  public final String[] titles;
  public final DreamFragment owner;

  public ProfileMenuClickListener(MainActivity activity, String[] titles, DreamFragment owner) {
    this.activity = activity;
    this.titles = titles;
    this.owner = owner;
  }

  @Override
  public boolean onMenuItemClick(final MenuItem item) {

    if (item.getTitle().equals(activity.getString(R.string.cardview_title))) {
      // Stores the inverse of the item's checked state; this code does not change the item's check
      // mark.
      Preferences.getInstance(activity).putProfileBoolean("use_cardview", !item.isChecked());
      EpgManager.getInstance((Context) activity).notifyListeners("VIEWSETTINGS_CHANGED", null);
    } else {
      int selectedId = 0;

      // Position of the matching title, or the title count if none matches
      for (int i = 0, len = titles.length; i < len; i++) {
        // Example: titles {"A","B","C"} with item "B" give 1, and an unknown title gives 3.
        if (titles[i].equals(item.getTitle())) {
          break;
        }
        selectedId++;
      }
      owner.onPageChanged(selectedId);
      BasePagerAdapter page = (BasePagerAdapter) owner.page;
      if (page != null) {
        BasePagerAdapter iAdapter = page;
        iAdapter.clearCache(null);
        iAdapter.refreshView(true, true);
        // Scrolls the current page view back to its first position.
        if (iAdapter.currentPageView() != null)
          EpgManager.getDefaultInstance().setFirstVisiblePosition(iAdapter.currentPageView(), 0);
        // Refresh is enabled only when the owner has a page adapter.
        owner.setRefreshEnabled(true, "B");
      } else {
        owner.setRefreshEnabled(false, "C");
      }
    }
    return true;
  }
}
