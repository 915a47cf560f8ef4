/*
 * Action-mode callback for a timeline view. It inflates the timeline action-bar menu, forwards
 * item clicks to the view's onMenuItemSelected, and on exit clears the view's mode and deactivates
 * the shared active view.
 */
package app.epg.timeline;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.free.R;

/**
 * The Action Mode is defined here.
 */
public class TimelineActionCallback implements ActionMode.Callback {
		public final DreamTimelineView view;

		public TimelineActionCallback(DreamTimelineView view) {
				this.view = view;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return view.onMenuItemSelected(item);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				EpgManager.log("DEBUG: onCreateActionMode", false, false, false);
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_actionbar_timeline, menu);
				return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
				EpgManager.log("DEBUG: onDestroyActionMode", false, false, false);
				// On exit the view's stored mode is cleared first, then the static activeView is
				// deactivated, which requires it to be non-null. Only after that does the view
				// finish its action mode and redraw.
				DreamTimelineView.setActionMode(view, (ActionMode) null);
				DreamTimelineView.activeView.setActivated(false);
				view.finishActionMode();
				view.invalidate();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed, because it is
				// fully built in onCreateActionMode.
				return false;
		}
}
