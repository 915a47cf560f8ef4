/*
 * Task describing a data update for one source service, carrying flags that other code reads
 * through the getters. Its execute step only asks the user: when the task is not yet finished,
 * showDialog is set and the update prompt is not disabled in EpgManager, it shows a three-button
 * dialog. Yes goes to UpdateClickListener, the neutral button to DataUpdateListener (which queues
 * a new update without a dialog), and No to DataUpdateCancelListener, which does nothing.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import app.model2.Service2;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class DataUpdateTask extends BaseTask {

    public final boolean silent;
    public final boolean background;
    public final boolean showResult;
    public final boolean restart;
    public final boolean showDialog;
    public final Service2 source;

    public DataUpdateTask(final String name, final TaskPriority priority, final Service2 source, boolean silent, boolean showResult, boolean background, boolean restart, boolean showDialog) {
        super(name, priority);
        this.source = source;
        this.silent = silent;
        this.showResult = showResult;
        this.background = background;
        this.restart = restart;
        this.showDialog = showDialog;
    }

    @Override
    public void execute(final Activity activity) {
        // A finished task shows nothing, and neither does one built with showDialog false.
        if (!this.finished) {

            if (showDialog) {

                if (!EpgManager.getInstance(activity).isUpdatePromptDisabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, EpgManager.getInstance(activity).getAlertDialogTheme());
                    builder.setTitle(R.string.menu_dataupdate).setMessage(R.string.epg_update_msg).setPositiveButton(R.string.yes, new UpdateClickListener(this, activity)).setNeutralButton(R.string.background_tuner, new DataUpdateListener(this, activity)).setNegativeButton(R.string.no, new DataUpdateCancelListener(this));
                    // Showing can throw, for example when the activity window is no longer valid;
                    // the exception is dropped so the task runner keeps going.
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public Service2 getSource() {
        return source;
    }

    public boolean isRestart() {
        return restart;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isShowResult() {
        return showResult;
    }

}
