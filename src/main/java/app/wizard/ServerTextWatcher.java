/*
 * Shows or hides a button on the wizard step after every edit of the server field; the before and
 * during change callbacks do nothing.
 */
package app.wizard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.enigma.web.EpgManager;

public class ServerTextWatcher implements TextWatcher
{
    public final WebInterfaceStep fragment;
    public final EditText serverField;

    public ServerTextWatcher(WebInterfaceStep webInterfaceStep, EditText editText)
    {
        this.fragment = webInterfaceStep;
        this.serverField = editText;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Reads the field itself, not the editable passed in, and trims it, so whitespace-only
        // input counts as empty: an empty field shows the button outside TV mode and keeps it
        // hidden in TV mode, while any other text hides it.
        if (this.serverField.getText().toString().trim().length() == 0)
        {
            WebInterfaceStep webInterfaceStep = this.fragment;
            boolean bl = !EpgManager.getInstance((Context) webInterfaceStep.getWizard()).isTvMode();
            webInterfaceStep.setButtonVisible(bl);
            return;
        }
        this.fragment.setButtonVisible(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3)
    {
    }
}
