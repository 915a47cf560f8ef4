/*
 * Keeps the port field in step with an SSL checkbox by swapping between the step's default port
 * and 443.
 */
package app.wizard;

import android.widget.CompoundButton;
import android.widget.EditText;

public class SslPortToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final WebInterfaceStep fragment;
    public final EditText portField;

    public SslPortToggleListener(WebInterfaceStep webInterfaceStep, EditText editText)
    {
        this.fragment = webInterfaceStep;
        this.portField = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag)
    {
        // Swap between the default port and 443 only if the user has not entered a custom port
        if (flag && this.fragment.getDefaultPort().equals(this.portField.getText().toString()))
        {
            this.portField.setText("443");
            return;
        }
        // Unchecking restores the default only when the field still reads exactly 443, so a custom
        // value such as 8443 is left unchanged in either direction.
        if (!flag && "443".equals(this.portField.getText().toString()))
        {
            this.portField.setText(this.fragment.getDefaultPort());
        }
    }
}
