/*
 * Shows a dialog with nine checkboxes, one for each kind of stored data, and deletes the checked
 * kinds in the background. onCreateDialog inflates the layout and keeps each checkbox in a public
 * field. When OK is pressed, DeleteConfirmListener reads those fields, opens a progress dialog and
 * starts a DeleteDataTask with one flag per box. The task runs each requested deletion against the
 * EpgManager database, then closes the progress dialog and, when it is set, the owner's dialog.
 * The checkbox fields are filled only in onCreateDialog, so the listener must not run before the
 * dialog has been created.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.util.Strings;

import de.zenrotec.dreamepg.free.R;

/**
 * The fields are public because DeleteConfirmListener, a separate class, reads each box's state
 * when OK is pressed.
 */
public class DataDeleteDialog extends BaseDialogFragment {
    /**
     * Bound to the EPG checkbox, not a folder box; its state becomes the task's deleteEpg flag.
     */
    public CheckBox folderCheck;
    public CheckBox movieCheck;
    public CheckBox timerCheck;
    public CheckBox piconCheck;
    public CheckBox coverCheck;
    public CheckBox searchHistoryCheck;
    public CheckBox bouquetCheck;
    public CheckBox providerCheck;
    public CheckBox locationCheck;
    /**
     * DeleteDataTask.onPostExecute dismisses this only when it is non-null; onCreateDialog returns
     * its dialog without storing it here.
     */
    public Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        Activity context = getHostActivity();
        // The view is inflated with no parent because the AlertDialog becomes its container
        // through setView.
        View view = inflater.inflate(R.layout.fragment_dialog_datadelete, null);

        folderCheck = (CheckBox) view.findViewById(R.id.checkBoxEPG);
        movieCheck = (CheckBox) view.findViewById(R.id.checkBoxMovies);
        timerCheck = (CheckBox) view.findViewById(R.id.checkBoxTimer);
        piconCheck = (CheckBox) view.findViewById(R.id.checkBoxPicons);
        coverCheck = (CheckBox) view.findViewById(R.id.checkBoxCover);
        searchHistoryCheck = (CheckBox) view.findViewById(R.id.checkBoxSearchHistory);
        bouquetCheck = (CheckBox) view.findViewById(R.id.checkBoxBouquets);
        providerCheck = (CheckBox) view.findViewById(R.id.checkBoxProvider);
        locationCheck = (CheckBox) view.findViewById(R.id.checkBoxLocations);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this));
        dialogBuilder.setTitle(R.string.delete_data);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        // OK hands off to DeleteConfirmListener, which takes the checkbox states at the moment of
        // the click and starts the deletion.
        dialogBuilder.setPositiveButton(R.string.ok, new DeleteConfirmListener(this, context));
        dialogBuilder.setNegativeButton(R.string.cancel, new CancelClickListener2(this));

        return dialogBuilder.create();
    }

    /**
     * Each flag is copied in at construction, so changing a checkbox later does not affect a
     * deletion already running; it is an inner class, so callers create it through owner.new.
     */
    class DeleteDataTask extends AsyncTask<String, Void, Boolean> {
        public final DataDeleteDialog owner;
        public final Activity activity;
        public final DialogInterface progress;

        public final boolean deleteTimers;
        public final boolean deleteMovies;
        public final boolean deleteEpg;
        public final boolean deletePicons;
        public final boolean deleteSearchHistory;
        public final boolean deleteBouquets;
        public final boolean deleteProviders;
        public final boolean deleteLocations;
        public boolean deleteCovers;

        /**
         * The parameter order (timers, movies, picons, EPG, covers, search history, bouquets,
         * providers, locations) differs from the field order, so callers must follow this
         * signature.
         */
        public DeleteDataTask(Activity context, DataDeleteDialog owner, DialogInterface progress, boolean deleteTimers, boolean deleteMovies, boolean deletePicons, boolean deleteEpg, boolean deleteCovers, boolean deleteSearchHistory, boolean deleteBouquets, boolean deleteProviders, boolean deleteLocations) {
            this.owner = owner;
            this.activity = context;
            this.progress = progress;
            this.deleteTimers = deleteTimers;
            this.deleteMovies = deleteMovies;
            this.deletePicons = deletePicons;
            this.deleteEpg = deleteEpg;
            this.deleteCovers = deleteCovers;
            this.deleteSearchHistory = deleteSearchHistory;
            this.deleteBouquets = deleteBouquets;
            this.deleteProviders = deleteProviders;
            this.deleteLocations = deleteLocations;
        }


        @Override
        public Boolean doInBackground(String... param) {
            // The deletions run in a fixed order: picons, timers, movies, EPG, covers, search
            // history, bouquets, providers, locations; each runs only if its flag is set.
            if (this.deletePicons) {
                EpgManager.getInstance(activity).deletePicons();
                EpgManager.getInstance(activity).clearCaches();
            }

            if (this.deleteTimers)
                EpgManager.getInstance(activity).database.deleteTimerData();

            // A null where clause deletes every row of the movies table, inside a non-exclusive
            // transaction that is committed right away.
            if (this.deleteMovies) {
                EpgDatabase database = EpgManager.getInstance(activity).database;
                database.db.beginTransactionNonExclusive();
                database.db.delete("movies", null, null);
                database.db.setTransactionSuccessful();
                database.db.endTransaction();
            }

            if (this.deleteEpg)
                EpgManager.getInstance(activity).database.deleteEpgData();

            if (this.deleteCovers)
                EpgManager.getInstance(activity).database.deleteAllCovers();

            // Clear search history
            if (this.deleteSearchHistory) {
                EpgDatabase database = EpgManager.getInstance(activity).database;
                database.db.beginTransactionNonExclusive();
                database.db.delete("searchhistory", null, null);
                database.db.setTransactionSuccessful();
                database.db.endTransaction();
            }

            // Bouquets & services
            if (this.deleteBouquets) {
                // Bouquets and services are cleared in one transaction, so both tables are emptied
                // together.
                EpgDatabase database = EpgManager.getInstance(activity).database;
                database.db.beginTransactionNonExclusive();
                database.db.delete("bouquets", null, null);
                database.db.delete("services", null, null);
                database.db.setTransactionSuccessful();
                database.db.endTransaction();
            }

            // Providers
            if (this.deleteProviders) {
                // Provider rows and their provider_services links are cleared together in a single
                // transaction.
                EpgDatabase database = EpgManager.getInstance(activity).database;
                database.db.beginTransactionNonExclusive();
                database.db.delete("provider", null, null);
                database.db.delete("provider_services", null, null);
                database.db.setTransactionSuccessful();
                database.db.endTransaction();
            }

            // Locations
            if (this.deleteLocations) {
                // After the stored locations are removed, the manager's current location is also
                // reset to null.
                EpgManager.getInstance(activity).database.deleteAllLocations();
                EpgManager.getInstance(activity).setLocation(null);
            }
            // onPostExecute ignores its argument, so the returned value has no effect.
            return null;
        }

        @Override
        public void onPostExecute(Boolean res) {
            // Dismissing can throw when the window is no longer attached; the exception is ignored
            // so the owner's dialog is still handled.
            try {
                progress.dismiss();
            } catch (Exception e) {
            }

            if (owner.dialog != null) {
                try {
                    owner.dialog.dismiss();
                } catch (Exception e) {
                }
            }

        }
    }
}
