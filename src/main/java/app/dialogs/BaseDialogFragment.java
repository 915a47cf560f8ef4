/*
 * Resolves a host Activity for the dialog fragments here, preferring an explicitly set field over
 * the attached activity, and catches any exception thrown from the framework's onStart.
 */
package app.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;

public class BaseDialogFragment extends DialogFragment {
    public Activity activity;

    public Resources getSafeResources() {
        try {
            if (getHostActivity() != null) {
                return getHostActivity().getResources();
            }
        } catch (Exception e) {
            return getResources();
        }

        return getResources();
    }

    /**
     * An explicitly set activity always wins; getActivity() is used only when the field is null,
     * so the result is null when neither exists.
     */
    public Activity getHostActivity() {
        if (activity == null && getActivity() != null) {
            return getActivity();
        }

        return activity;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
