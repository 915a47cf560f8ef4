/*
 * Applies the locations dialog on save. It works out which locations are new, deleted or
 * unchecked, refreshes EpgManager's locations, and queues one movie update per new location when
 * no update is running. It then deletes the movies of removed locations in one database
 * transaction and finally queues a "Duplication locations" placeholder task. It relies on
 * checkedPaths, pendingPaths and rootNode as LocationTreeRefresher prepared them.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.tasks.BaseTask.TaskPriority;
import app.tasks.MovieUpdateAction;
import app.tasks.PlaceholderAction;
import app.tasks.SimpleAction;
import app.tasks.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class LocationsSaveListener implements OnClickListener {
	public final RecordingPathDialog locationsFragment;

	public LocationsSaveListener(RecordingPathDialog locationsFragment) {
		this.locationsFragment = locationsFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// saveLocations returns the list used as oldLocations; excludePaths filters it with
		// checkedPaths and pendingPaths to give the locations treated as new.
		List<String> oldLocations = locationsFragment.saveLocations();
		List<String> newLocations = locationsFragment.excludePaths(oldLocations, locationsFragment.checkedPaths, locationsFragment.pendingPaths);
		List<String> selectedLocations = locationsFragment.collectPaths(locationsFragment.rootNode, false);
		List<String> deletedLocations = new ArrayList<String>();

		// A name seeded into checkedPaths that the adapter no longer lists counts as deleted:
		// checkedPaths {A, B} with adapter names {A} yields B.
		for (String s : locationsFragment.checkedPaths)
			if (!locationsFragment.treeAdapter.locationNames.contains(s)) {
				deletedLocations.add(s);
				EpgManager.log("Deleted location: " + s, false, false, false);
			}

		// A path collected from the tree now but missing from the pendingPaths snapshot is counted
		// as disabled. A path can land in the list twice, which only repeats its delete.
		for (String s : selectedLocations)
			if (!locationsFragment.pendingPaths.contains(s)) {
				deletedLocations.add(s);
				EpgManager.log("Disabled location: " + s, false, false, false);
			}

		// Locations are refreshed before both branches and refreshed again after any deletions.
		EpgManager.getInstance(locationsFragment.getHostActivity()).updateLocations(true);

		if (newLocations.size() > 0) {
			EpgManager.log("New locations: " + newLocations.size(), false, false, false);

			// If a movie update is already running, no per-location updates are queued. The
			// "Locations changed" task and the LOCATIONS_ADDED event still go out.
			if (!EpgManager.getInstance(locationsFragment.getHostActivity()).isMovieUpdateRunning()) {
				EpgManager.getInstance(locationsFragment.getHostActivity()).notifyListeners("SHOW_MOVIE_PROGRESS_DIALOG", null);

				for (String l : newLocations)
					TaskManager.getInstance(locationsFragment.getActivity()).addTask(new MovieUpdateAction("Movie Update " + l, TaskPriority.BACKGROUND, l, false, false));
			}
			TaskManager.getInstance(locationsFragment.getActivity()).addTask(new SimpleAction("Locations changed", TaskPriority.BACKGROUND));
			EpgManager.getInstance(locationsFragment.getHostActivity()).notifyListeners("LOCATIONS_ADDED", null);
		}

		if (deletedLocations.size() > 0) {
			EpgManager.log("Deleted locations: " + deletedLocations.size(), false, false, false);

			// remove the movies of deleted or disabled locations in one transaction
			EpgDatabase db = EpgManager.getInstance(locationsFragment.getHostActivity()).database;
			// All deletes share one transaction. A failing delete is logged and skipped, and
			// setTransactionSuccessful still commits the rest.
			db.db.beginTransactionNonExclusive();

			for (String l : deletedLocations) {
				// The location goes through escapeSql and is wrapped in double quotes in the where
				// clause; no selection arguments are passed.
				String where = "location = \"" + EpgDatabase.escapeSql(l) + "\"";

				try {
					db.db.delete("movies", where, null);
				} catch (Exception e) {
					EpgManager.log(e.getMessage(), false, false, false);
				}
			}

			db.db.setTransactionSuccessful();
			db.db.endTransaction();

			EpgManager.getInstance(locationsFragment.getHostActivity()).updateLocations(true);
			// LOCATIONS_ADDED is also sent after deletions, so listeners get it even when nothing
			// new was added.
			EpgManager.getInstance(locationsFragment.getHostActivity()).notifyListeners("LOCATIONS_ADDED", null);
		}

		// Queued on every save, whether or not anything changed.
		TaskManager.getInstance(locationsFragment.getActivity()).addTask(new PlaceholderAction("Duplication locations", TaskPriority.BACKGROUND));
	}
}
