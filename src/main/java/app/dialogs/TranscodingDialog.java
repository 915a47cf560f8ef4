/*
 * Asks whether to stream a service or file directly or transcoded, and lets the user choose
 * default or custom transcoding parameters. onCreateDialog wires the two radio buttons to
 * listeners that show or hide the settings block and restores the stored custom flag. In custom
 * mode it also preselects each spinner from the stored profile values. The stream button goes to
 * StreamFileListener and the transcode button to TranscodingApplyListener. Both listeners read
 * service, name, channelList, position, autoStart, silent and pendingPath through the static
 * getters, so callers set these public fields before showing the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.util.Strings;
import app.listeners.Preferences;
import app.model2.EpgEvent;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

public class TranscodingDialog extends BaseDialogFragment {
    public Service2 service;
    public String name;
    public EpgEvent channelList;
    public int position;
    public boolean autoStart;
    public boolean silent;
    public String pendingPath = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = Strings.inflate(TranscodingDialog.this, R.layout.fragment_dialog_transcoding, null);

        final RadioButton radioButtonCustom = (RadioButton) v.findViewById(R.id.radioButtonCustom);
        final Spinner spinnerFramerate = (Spinner) v.findViewById(R.id.spinner_wizard_transcode_framerate);
        final Spinner spinnerBitrate = (Spinner) v.findViewById(R.id.spinner_wizard_transcode_bitrate);
        final Spinner spinnerResolution = (Spinner) v.findViewById(R.id.spinner_wizard_transcode_resolution);

        // These value arrays are passed on to TranscodingApplyListener, which maps spinner
        // positions back to these strings.
        final String[] framerates = getSafeResources().getStringArray(R.array.pref_transcoding_framerate_value);
        final String[] bitrates = getSafeResources().getStringArray(R.array.pref_transcoding_bitrate_value);
        final String[] resolutions = getSafeResources().getStringArray(R.array.pref_transcoding_resolution);

        // The listeners are attached before setChecked below, so restoring the state can fire
        // them. The explicit setTranscodingSettingsVisible calls cover the case where setChecked
        // changes nothing and no listener fires.
        radioButtonCustom.setOnCheckedChangeListener(new TranscodingToggleListener(TranscodingDialog.this, v));

        RadioButton radioButtonDefault = (RadioButton) v.findViewById(R.id.radioButtonDefault);
        radioButtonDefault.setOnCheckedChangeListener(new TranscodingDefaultListener(TranscodingDialog.this, v));

        Preferences p = Preferences.getInstance(getHostActivity());

        String key = p.toProfileKey("transcoding_params_enabled");

        // The default is false, so a profile with no stored flag opens in default mode with the
        // settings hidden.
        if (p.getPrefs().getBoolean(key, false)) {
            radioButtonCustom.setChecked(true);
            setTranscodingSettingsVisible(true, v);
        } else {
            radioButtonCustom.setChecked(false);
            setTranscodingSettingsVisible(false, v);
        }

        // Spinners are preselected only in custom mode; in default mode they keep the selection
        // from the layout.
        if (radioButtonCustom.isChecked()) {
            // Selected framerate
            int currentFramerate = Preferences.getInstance(getHostActivity()).getInt2("transcoding_framerate", 29970);
            boolean found = false;
            int spinner = 0;
            int pos = 0;
            for (String s : framerates) {
                int curValue = Integer.valueOf(s);

                if (curValue == currentFramerate) {
                    found = true;
                    break;
                }
                pos++;
            }

            if (found) {
                spinnerFramerate.setSelection(pos);
            } else {
                // When no entry matches, index 3 is selected, which needs at least four entries in
                // the spinner.
                spinnerFramerate.setSelection(3);
            }


            // Selected resolution
            Preferences resolutionPrefs = Preferences.getInstance(getHostActivity());
            String resolutionKey = resolutionPrefs.toProfileKey("transcoding_resolution");
            // Resolutions are matched as strings, with "1280x720" used when nothing is stored; no
            // match selects the first entry.
            String currentResolution = resolutionPrefs.getPrefs().getString(resolutionKey, "1280x720");
            found = false;
            spinner = 0;

            for (String s : resolutions) {
                if (s.equals(currentResolution)) {
                    found = true;
                    break;
                }
                spinner++;
            }

            if (found) {
                spinnerResolution.setSelection(spinner);
            } else {
                spinnerResolution.setSelection(0);
            }


            // Selected bitrate
            int currentBitrate = Preferences.getInstance(getHostActivity()).getInt2("transcoding_bitrate", 500000);
            found = false;
            spinner = 0;
            for (String s : bitrates) {
                int curValue = Integer.valueOf(s);

                if (curValue == currentBitrate) {
                    found = true;
                    break;
                }
                spinner++;
            }

            if (found) {
                spinnerBitrate.setSelection(spinner);
            } else {
                spinnerBitrate.setSelection(5);
            }

        }

        // No negative button is set, so the dialog is dismissed only through setCancelable(true)
        // or one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(TranscodingDialog.this))
                .setTitle(R.string.stream_or_transcode)
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(R.string.stream_or_transcode_stream, new StreamFileListener(TranscodingDialog.this))
                .setNeutralButton(R.string.stream_or_transcode_transcode, new TranscodingApplyListener(TranscodingDialog.this, radioButtonCustom, framerates, spinnerFramerate, bitrates, spinnerBitrate, resolutions, spinnerResolution));


        return builder.create();
    }

    /**
     * Looks up the settings block inside the given view on every call, so it acts on whichever
     * inflated view the listeners hold.
     */
    public final void setTranscodingSettingsVisible(boolean b, View mView) {
        if (b) {
            mView.findViewById(R.id.transcoding_settings).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.transcoding_settings).setVisibility(View.GONE);
        }
    }

    public static String getPendingPath(TranscodingDialog dialog) {
        return dialog.pendingPath;
    }

    public static String getName(TranscodingDialog dialog) {
        return dialog.name;
    }

    public static EpgEvent getChannelList(TranscodingDialog dialog) {
        return dialog.channelList;
    }

    public static int getPosition(TranscodingDialog dialog) {
        return dialog.position;
    }

    public static Service2 getService(TranscodingDialog dialog) {
        return dialog.service;
    }

    public static boolean isAutoStart(TranscodingDialog dialog) {
        return dialog.autoStart;
    }

    public static boolean isSilent(TranscodingDialog dialog) {
        return dialog.silent;
    }

    /**
     * Static entry point used by both radio listeners; checked true shows the settings and false
     * hides them.
     */
    public static void toggleTranscodingSettings(TranscodingDialog dialog, boolean checked, View toggleView) {
        dialog.setTranscodingSettingsVisible(checked, toggleView);
    }
}
