/*
 * Handles the transcode button of TranscodingDialog. It stores in the profile preferences whether
 * custom parameters are on, and when they are, the framerate, bitrate and resolution strings
 * chosen in the spinners. It then starts the transcoded playback and closes the dialog. A pending
 * file path goes to a StreamFailedTask; otherwise EpgManager.startStream plays the service. Both
 * calls pass transcoding as true.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.StreamFailedTask;
import app.tasks.TaskManager;

/**
 * Saves the chosen transcoding parameters and starts the transcoded stream.
 */
public class TranscodingApplyListener implements DialogInterface.OnClickListener {
    public final TranscodingDialog owner;
    public final RadioButton customRadio;
    /**
     * Each value array is indexed by the selected position of its matching spinner, so index i of
     * the array stands for the i-th spinner entry.
     */
    public final String[] framerates;
    public final Spinner framerateSpinner;
    public final String[] bitrates;
    public final Spinner bitrateSpinner;
    public final String[] resolutions;
    public final Spinner resolutionSpinner;

    public TranscodingApplyListener(TranscodingDialog owner, RadioButton customRadio,
                             String[] framerates, Spinner framerateSpinner,
                             String[] bitrates, Spinner bitrateSpinner,
                             String[] resolutions, Spinner resolutionSpinner) {
        this.owner = owner;
        this.customRadio = customRadio;
        this.framerates = framerates;
        this.framerateSpinner = framerateSpinner;
        this.bitrates = bitrates;
        this.bitrateSpinner = bitrateSpinner;
        this.resolutions = resolutions;
        this.resolutionSpinner = resolutionSpinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Save the value
        Preferences.getInstance(owner.getHostActivity()).putProfileBoolean("transcoding_params_enabled", customRadio.isChecked());

        // Values are saved only in custom mode; in default mode the earlier stored values stay and
        // only the enabled flag turns false. Picking position 2 in the bitrate spinner stores
        // bitrates[2].
        if (customRadio.isChecked()) {
            Preferences.getInstance(owner.getHostActivity()).putProfileString("transcoding_framerate", framerates[framerateSpinner.getSelectedItemPosition()]);
            Preferences.getInstance(owner.getHostActivity()).putProfileString("transcoding_bitrate", bitrates[bitrateSpinner.getSelectedItemPosition()]);
            Preferences.getInstance(owner.getHostActivity()).putProfileString("transcoding_resolution", resolutions[resolutionSpinner.getSelectedItemPosition()]);
        }

        if (TranscodingDialog.getPendingPath(owner) != null) {
            TaskManager.getInstance(owner.getHostActivity()).addTask(new StreamFailedTask("Transcode file", BaseTask.TaskPriority.HIGH, TranscodingDialog.getPendingPath(owner), true, TranscodingDialog.getName(owner), TranscodingDialog.getChannelList(owner)));
        } else {
            // Do the zap
            EpgManager.getInstance(owner.getHostActivity()).startStream(owner.getHostActivity(),
                    TranscodingDialog.getPosition(owner),
                    TranscodingDialog.getService(owner),
                    true,
                    TranscodingDialog.isAutoStart(owner),
                    TranscodingDialog.isSilent(owner),
                    null,
                    TranscodingDialog.getChannelList(owner));
        }

        // The dialog is cancelled only after the stream has been started or queued.
        dialog.cancel();
    }
}
