/*
 * Drives the wizard step that collects FTP settings for the receiver. attachView fills the fields
 * from profile-scoped preferences, falling back to the internal host and password. saveSettings
 * either records FTP as disabled or cleans up the host, stores every field and runs
 * CheckConnectionTask in the background. The task calls onConnectionChecked, which advances the
 * wizard or shows an error dialog. The static rootView set in attachView is what saveSettings
 * reads, so attachView must run first; the fragment also registers with EpgManager there and
 * unregisters in onDestroyView.
 */
package app.wizard;

import app.listeners.Preferences;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;

import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class WizardFtpFragment extends WizardFragment implements PropertyChangeListener {

    /**
     * Static, so it is shared by all instances: it holds the last view passed to attachView, and
     * saveSettings finds its fields through it.
     */
    public static View rootView;

    /**
     * The page key goes into the arguments bundle under "key", so the fragment can be re-created
     * by the framework with the same key.
     */
    public static WizardFtpFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        WizardFtpFragment fragment = new WizardFtpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void attachView(View rootView) {
        this.rootView = rootView;
        EpgManager.getInstance(getWizard()).addListener(this);
        Context context = getContext();
        // The shared client instance gets this context's resources; CheckConnectionTask later uses
        // that same instance.
        Enigma2Client.getInstance().resources = context.getResources();

        int width = getScreenWidth();

        EditText editTextWizardServer = ((EditText) rootView
                .findViewById(R.id.editTextWizardServer));
        EditText editTextWizardPassword = ((EditText) rootView
                .findViewById(R.id.editTextWizardPassword));
        EditText editTextWizardPort = ((EditText) rootView
                .findViewById(R.id.editTextWizardPort));
        EditText editTextWizardUser = ((EditText) rootView
                .findViewById(R.id.editTextWizardUser));
        CheckBox checkBoxWizardDisableForProfile = ((CheckBox) rootView
                .findViewById(R.id.checkBoxWizardDisableForProfile));


        // Field widths come from the screen width: at 1080 px the server field gets 756 px and the
        // password field 540 px.
        ViewGroup.LayoutParams lpServer = editTextWizardServer.getLayoutParams();
        lpServer.width = Double.valueOf(width * 0.7).intValue();
        ViewGroup.LayoutParams lpPassword = editTextWizardPassword.getLayoutParams();
        lpPassword.width = Double.valueOf(width * 0.5).intValue();

        checkBoxWizardDisableForProfile.setVisibility(View.VISIBLE);
        checkBoxWizardDisableForProfile.setOnCheckedChangeListener(new CheckBoxToggleListener(this, editTextWizardServer, editTextWizardPort, editTextWizardUser, editTextWizardPassword));

        // init FTP disabled
        Preferences config = Preferences.getInstance(getWizard());
        // With nothing saved yet, the disable box starts checked in profile mode and unchecked
        // otherwise.
        boolean defaultExt = getWizard().isProfileMode();
        String key = config.toProfileKey("ftp_disabled");
        checkBoxWizardDisableForProfile.setChecked(config.getPrefs().getBoolean(key, defaultExt));

        // init FTP server
        Preferences configFtp = Preferences.getInstance(getWizard());
        Preferences configInternal = Preferences.getInstance(getWizard());
        // The FTP host falls back to the profile's internal host, and that falls back to an empty
        // string, so a profile without its own FTP host shows the internal one.
        key = configInternal.toProfileKey("edittext_host_internal");
        String defValInternal = configInternal.getPrefs().getString(key, "");
        key = configFtp.toProfileKey("edittext_host_ftp");
        editTextWizardServer.setText(configFtp.getPrefs().getString(key, defValInternal));

        // init FTP port
        Preferences configFtpPort = Preferences.getInstance(getWizard());
        // Port defaults to "21" and user to "root" when the profile has no saved value.
        key = configFtpPort.toProfileKey("edittext_portftp");
        editTextWizardPort.setText(configFtpPort.getPrefs().getString(key, "21"));

        // init FTP user
        Preferences configFtpUser = Preferences.getInstance(getWizard());
        key = configFtpUser.toProfileKey("edittext_user_ftp");
        editTextWizardUser.setText(configFtpUser.getPrefs().getString(key, "root"));

        // init FTP password
        Preferences configFtpPw = Preferences.getInstance(getWizard());
        Preferences configInternalPw = Preferences.getInstance(getWizard());
        // The password uses the same fallback as the host: FTP password, then internal password,
        // then empty.
        key = configInternalPw.toProfileKey("edittext_password_internal");
        String defValPwInternal = configInternalPw.getPrefs().getString(key, "");
        key = configFtpPw.toProfileKey("edittext_password_ftp");
        editTextWizardPassword
                .setText(configFtpPw.getPrefs().getString(key, defValPwInternal));

        TextView textViewDesciption = ((TextView) rootView.findViewById(R.id.textViewDesciption));

        // The external-FTP description appears only in profile mode for an active profile id other
        // than 0.
        if (getWizard().isProfileMode() && Preferences.getInstance(getWizard()).activeProfileId != 0) {
            textViewDesciption.setText(getContext().getString(R.string.wizard_ftp_external));
        } else
            textViewDesciption.setText(getContext().getString(R.string.wizard_ftp));

        editTextWizardPassword.requestFocus();
    }

    @Override
    public boolean saveSettings() {
        // The views are looked up again through the static rootView instead of being kept from
        // attachView.
        EditText editTextWizardServer = ((EditText) rootView
                .findViewById(R.id.editTextWizardServer));
        EditText editTextWizardPassword = ((EditText) rootView
                .findViewById(R.id.editTextWizardPassword));
        EditText editTextWizardPort = ((EditText) rootView
                .findViewById(R.id.editTextWizardPort));
        EditText editTextWizardUser = ((EditText) rootView
                .findViewById(R.id.editTextWizardUser));
        CheckBox checkBoxWizardDisableForProfile = ((CheckBox) rootView
                .findViewById(R.id.checkBoxWizardDisableForProfile));

        // In profile mode a checked box just records FTP as disabled for the profile and advances,
        // with no connection check.
        if (getWizard().isProfileMode() && checkBoxWizardDisableForProfile.isChecked()) {
            // save config
            Preferences.getInstance(getWizard()).putProfileBoolean("ftp_disabled", true);
            getWizard().advanceSlide();
            return false;
        } else {
            // Outside profile mode a checked box only asks for confirmation. The No button has no
            // listener and simply closes the dialog, leaving the user on this step; Yes is passed
            // to FtpDisabledListener.
            if (checkBoxWizardDisableForProfile.isChecked()) {
                // dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        WizardFtpFragment.this.getWizard(), EpgManager.getInstance(getWizard()).getDialogTheme());
                builder.setTitle(R.string.ftp_recommended);
                builder.setMessage(R.string.ftp_recommended_msg);

                builder.setPositiveButton(R.string.yes, new FtpDisabledListener(this));
                builder.setNegativeButton(R.string.no, null);

                AlertDialog dialog = builder.create();

                // Any exception from show is caught and ignored, so in that case no dialog appears
                // and nothing else happens.
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            } else {

                // strip URL scheme
                if (editTextWizardServer.getText().toString().contains("http://") || editTextWizardServer.getText().toString().contains("https://") || editTextWizardServer.getText().toString().contains("ftp://")) {
                    editTextWizardServer.setText(editTextWizardServer.getText().toString().replace("http://", "")
                            .replace("https://", "").replace("ftp://", "").trim());
                }
                // remove port
                if (editTextWizardServer.getText().toString().contains("[") && editTextWizardServer.getText().toString().contains("]")) {
                    // IPv6
                } else {
                    if (editTextWizardServer.getText().toString().contains(":")) {
                        editTextWizardServer.setText(editTextWizardServer.getText().toString()
                                .substring(0, editTextWizardServer.getText().toString().indexOf(":")));
                    }
                }

                // save config
                Preferences.getInstance(getWizard()).putProfileBoolean("ftp_disabled", false);
                // Host, port and user are trimmed before saving, while the password is stored
                // exactly as typed, spaces included.
                Preferences.getInstance(getWizard()).putProfileString("edittext_host_ftp", editTextWizardServer.getText().toString().trim());
                Preferences.getInstance(getWizard()).putProfileString("edittext_portftp", editTextWizardPort.getText().toString().trim());
                Preferences.getInstance(getWizard()).putProfileString("edittext_user_ftp", editTextWizardUser.getText().toString().trim());
                Preferences.getInstance(getWizard())
                        .putProfileString("edittext_password_ftp", editTextWizardPassword.getText().toString());

                final Activity activity = getWizard();
                // The progress dialog is handed to the task, which dismisses it when the check
                // ends.
                ProgressDialog progress = EpgManager.getInstance(getWizard()).showProgressDialog(R.string.please_wait, R.string.check_connection,
                        getWizard());
                new CheckConnectionTask(activity, this, progress).execute();
            }

        }
        // Every path returns false; in this class the wizard moves on only through the
        // advanceSlide calls here and in onConnectionChecked.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Undoes the addListener from attachView.
        EpgManager.getInstance(getWizard()).propertyListeners.remove(this);
        super.onDestroyView();
    }

    /**
     * Registered in attachView, but no event is acted on.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.wizard_03_ftp;
    }

    /**
     * Called from onPostExecute. A last response containing "timed out", in any letter case, gets
     * the dedicated FTP setup message. Any other failure shows the generic check error followed by
     * the client's last response, and the Details button is handed to FtpErrorDialogListener.
     */
    public void onConnectionChecked(boolean connectionOk) {
        if (connectionOk) {
            getWizard().advanceSlide();
        } else {
            // show error dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    WizardFtpFragment.this.getWizard(), EpgManager.getInstance(getWizard()).getDialogTheme());
            builder.setTitle(R.string.connection_error);

            if (Enigma2Client.getInstance().lastResponse != null
                    && Enigma2Client.getInstance().lastResponse.toLowerCase().contains("timed out"))
                builder.setMessage(R.string.ftp_setup_error);
            else
                builder.setMessage(getWizard().getString(R.string.check_error)
                        + " " + Enigma2Client.getInstance().lastResponse);
            builder.setPositiveButton(R.string.close, null);

            builder.setNegativeButton("Details", new FtpErrorDialogListener(this));

            AlertDialog dialog = builder.create();

            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs checkRecordingDirs off the UI thread. The outcome travels in the connected field, not
     * the Boolean result, which doInBackground leaves null.
     */
    class CheckConnectionTask extends AsyncTask<String, Void, Boolean> {
        public final DialogInterface dialog;
        public final WizardFtpFragment fragment;
        public boolean connected = false;

        public CheckConnectionTask(final Activity activity,
                                   final WizardFtpFragment fragment, DialogInterface progress) {
            this.fragment = fragment;
            dialog = progress;
        }

        @Override
        public Boolean doInBackground(String... params) {
            Preferences config = Preferences.getInstance(getWizard());
            connected = Enigma2Client.getInstance().checkRecordingDirs();
            return null;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A failure to dismiss is ignored, so the callback to the fragment still runs.
            try {
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
            }
            fragment.onConnectionChecked(connected);
        }
    }
}
