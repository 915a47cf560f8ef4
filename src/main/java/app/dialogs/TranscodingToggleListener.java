/*
 * Passes the custom button's checked state unchanged to
 * TranscodingDialog.toggleTranscodingSettings. Together with the inverted call of
 * TranscodingDefaultListener, both buttons of the pair lead to the same visibility, whichever one
 * changes.
 */
package app.dialogs;

import android.view.View;

/**
 * Shows the transcoding settings while the custom option is checked.
 */
public class TranscodingToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final TranscodingDialog owner;
    public final View toggleView;

    public TranscodingToggleListener(TranscodingDialog owner, View toggleView) {
        this.owner = owner;
        this.toggleView = toggleView;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        TranscodingDialog.toggleTranscodingSettings(owner, isChecked, toggleView);
    }
}
