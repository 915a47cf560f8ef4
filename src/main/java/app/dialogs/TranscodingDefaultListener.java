/*
 * Passes the inverse of the default button's state to TranscodingDialog.toggleTranscodingSettings,
 * so checking it hides the settings and unchecking it shows them. TranscodingToggleListener does
 * the same for the custom button without the inversion.
 */
package app.dialogs;

import android.view.View;

/**
 * Hides the transcoding settings while the default option is checked.
 */
public class TranscodingDefaultListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final TranscodingDialog owner;
    public final View toggleView;

    public TranscodingDefaultListener(TranscodingDialog owner, View toggleView) {
        this.owner = owner;
        this.toggleView = toggleView;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        TranscodingDialog.toggleTranscodingSettings(owner, !isChecked, toggleView);
    }
}
