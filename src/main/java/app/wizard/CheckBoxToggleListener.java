/*
 * Switches the four FTP input fields of the wizard's FTP page between editable and locked,
 * following the checkbox state. All four fields change on every call, so they always share one
 * enabled state.
 */
package app.wizard;

import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * "Disable FTP for this profile": ticking disables the server, port, user and password inputs,
 * unticking enables them again. The owner argument is not stored.
 */
public class CheckBoxToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText serverField;
    public final EditText portField;
    public final EditText userField;
    public final EditText passwordField;

    public CheckBoxToggleListener(WizardFtpFragment owner, EditText serverField, EditText portField, EditText userField, EditText passwordField) {
        this.serverField = serverField;
        this.portField = portField;
        this.userField = userField;
        this.passwordField = passwordField;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The enabled state is the inverse of the checkbox: true locks a field, false frees it.
        serverField.setEnabled(!isChecked);
        portField.setEnabled(!isChecked);
        userField.setEnabled(!isChecked);
        passwordField.setEnabled(!isChecked);
    }
}
