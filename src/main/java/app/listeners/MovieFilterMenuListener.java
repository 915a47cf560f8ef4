/*
 * Popup menu handler for the movie filter: a clicked title that matches one of the known filter
 * values is broadcast under MOVIE_FILTER_TAG, and any other title is broadcast as null.
 */
package app.listeners;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.enigma.web.EpgManager;
import app.model2.NamedValue;

import de.zenrotec.dreamepg.MainActivity;

public class MovieFilterMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final MainActivity activity;
	public final NamedValue[] filters;

	public MovieFilterMenuListener(MainActivity activity, NamedValue[] filters) {
		this.activity = activity;
		this.filters = filters;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		boolean found = false;
		for (NamedValue nv : filters) {
			if (nv.value.equals(menuItem.getTitle())) {
				found = true;
				break;
			}
		}

		if (!found) {
			EpgManager.getInstance((Context) activity).notifyListeners("MOVIE_FILTER_TAG", (Object) null);
		} else {
			EpgManager.getInstance((Context) activity).notifyListeners("MOVIE_FILTER_TAG", menuItem.getTitle());
		}
		// Returning true marks the click as handled; with an empty filter array every click sends
		// null.
		return true;
	}
}
