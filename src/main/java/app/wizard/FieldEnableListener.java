/*
 * Disables the URL, host and path fields, the protocol spinner and two checkboxes while the
 * watched box is checked, and enables them all again when it is cleared.
 */
package app.wizard;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

public class FieldEnableListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText urlField;
    public final EditText hostField;
    public final EditText pathField;
    public final Spinner protocolSpinner;
    public final CheckBox checkA;
    public final CheckBox checkB;

    public FieldEnableListener(StreamingWizardPage owner, EditText urlField, EditText hostField, EditText pathField, Spinner protocolSpinner, CheckBox checkA, CheckBox checkB) {
        this.urlField = urlField;
        this.hostField = hostField;
        this.pathField = pathField;
        this.protocolSpinner = protocolSpinner;
        this.checkA = checkA;
        this.checkB = checkB;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the enabled state changes; visibility and contents stay as they are.
        // PortSelectedListener tests the protocol spinner's enabled state, so while this box is
        // checked, protocol selections do not rewrite the port.
        urlField.setEnabled(!isChecked);
        hostField.setEnabled(!isChecked);
        pathField.setEnabled(!isChecked);
        protocolSpinner.setEnabled(!isChecked);
        checkA.setEnabled(!isChecked);
        checkB.setEnabled(!isChecked);
    }
}
