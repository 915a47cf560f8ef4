package app.listeners;

import android.app.Activity;
import android.preference.Preference;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

/**
 * Refuses the value "0" unless a YouTube app is installed, and shows a notice instead.
 */
public class YoutubeInstalledCheckListener implements Preference.OnPreferenceChangeListener {
    private final SettingsActivity.ApplicationsPreferenceFragment fragment;

    public YoutubeInstalledCheckListener(SettingsActivity.ApplicationsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
        // Any value other than "0", including null, is accepted with its summary updated. Either
        // of the two YouTube packages counts as installed.
        if (arg1 != null && arg1.toString().equals("0")
                && !EpgManager.getInstance(fragment.getActivity()).isPackageInstalled("com.google.android.youtube")
                && !EpgManager.getInstance(fragment.getActivity()).isPackageInstalled("com.amazon.youtube_apk")) {
            final Activity activity = fragment.getActivity();
            final int theme = EpgManager.getInstance(fragment.getActivity()).getThemeResource();

            // Mirrors AlertDialog.Builder.create(): the dialog context uses the app theme resolved
            // to a dialog theme.
            final AlertController.AlertParams AP = new AlertController.AlertParams(
                    new ContextThemeWrapper(
                            activity,
                            AlertDialog.resolveDialogTheme(
                                    activity,
                                    theme)));
            AP.mTitle = AP.mContext.getText(R.string.app_not_installed_title);
            AP.mMessage = AP.mContext.getText(R.string.app_not_installed_youtube);
            AP.mPositiveButtonText = AP.mContext.getText(R.string.close);
            // With no listener, Close only dismisses the dialog.
            AP.mPositiveButtonListener = null;
            final AlertDialog dialog = new AlertDialog(AP.mContext, theme);

            AP.apply(dialog.mAlert);
            dialog.setCancelable(AP.mCancelable);
            if (AP.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(AP.mOnCancelListener);
            dialog.setOnDismissListener(AP.mOnDismissListener);
            if (AP.mOnKeyListener != null) {
                dialog.setOnKeyListener(AP.mOnKeyListener);
            }

            dialog.show();

            // Returning false rejects the change, so the stored value stays as it was.
            return false;

        } else {
            SettingsActivity.updateSummary(arg0, arg1);
            return true;
        }
    }
}
