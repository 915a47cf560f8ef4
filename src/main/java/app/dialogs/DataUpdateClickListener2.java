/*
 * Handles the positive button of the data update dialog. It first saves the checkbox choices.
 * Unless the dialog is in lastUpdate mode, it then turns each checkbox into a boolean Intent
 * extra, cancels all queued tasks, stops BackgroundService and starts it again with the new
 * Intent.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.BackgroundService;

import java.util.Set;

/**
 * When data update is started ...
 */
public class DataUpdateClickListener2 implements DialogInterface.OnClickListener {
    public final DataUpdateDialog dialog;

    public DataUpdateClickListener2(DataUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInt, int which) {
        // Saving runs before the lastUpdate check, so in lastUpdate mode the click only stores the
        // settings.
        dialog.saveSettings();

        if (!DataUpdateDialog.isLastUpdate(dialog)) {
            // Start update service
            Intent intent = new Intent(dialog.getHostActivity(), BackgroundService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UPDATE_EPG", DataUpdateDialog.getEpgCheckBox(dialog).isChecked());
            intent.putExtra("UPDATE_TIMER", DataUpdateDialog.getTimerCheckBox(dialog).isChecked());
            intent.putExtra("UPDATE_MOVIES", DataUpdateDialog.getMoviesCheckBox(dialog).isChecked());
            intent.putExtra("UPDATE_MOVIELOCATIONS", DataUpdateDialog.getMovieLocationsCheckBox(dialog).isChecked());
            // True only when both movie boxes are unchecked; for example, movies off and locations
            // on gives false.
            intent.putExtra("NO_MOVIES_UPDATE", !DataUpdateDialog.getMovieLocationsCheckBox(dialog).isChecked() && !DataUpdateDialog.getMoviesCheckBox(dialog).isChecked());
            intent.putExtra("UPDATE_TAGS", DataUpdateDialog.getTagsCheckBox(dialog).isChecked());
            intent.putExtra("UPDATE_PROVIDER", DataUpdateDialog.getProviderCheckBox(dialog).isChecked());
            intent.putExtra("UPDATE_PICONS", false);
            intent.putExtra("UPDATE_BOUQUETS", DataUpdateDialog.getBouquetsCheckBox(dialog).isChecked());
            intent.putExtra("UPDATE_COVER", DataUpdateDialog.getCoverCheckBox(dialog).isChecked());
            // One extra per bouquet, keyed by the bouquet's name3 and holding its checkbox state.
            for (ServiceGroup group : (Set<ServiceGroup>) DataUpdateDialog.getChannelBoxes(dialog).keySet()) {
                intent.putExtra(group.name3, ((CheckBox) DataUpdateDialog.getChannelBoxes(dialog).get(group)).isChecked());
            }

            // Stop tasks if any
            TaskManager.getInstance(dialog.getHostActivity()).cancelAll();

            // The task queue is cancelled and the service stopped first, so the start below begins
            // from a stopped service.
            dialog.getHostActivity().stopService(new Intent(dialog.getHostActivity(), BackgroundService.class));
            EpgManager.getInstance(dialog.getHostActivity()).startServiceCompat(dialog.getHostActivity(), intent);
        }
    }
}
