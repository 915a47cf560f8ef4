/*
 * Reacts to a checkbox toggle by showing or hiding the authentication fields inside the given
 * container, then moving focus to one of the two text fields.
 */
package app.wizard;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.enigma.web.EpgManager;

public class FocusToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final View container;
    public final WebInterfaceStep fragment;
    public final EditText portField;
    public final EditText serverField;

    public FocusToggleListener(WebInterfaceStep webInterfaceStep, View view, EditText editText, EditText editText2)
    {
        this.fragment = webInterfaceStep;
        this.container = view;
        this.serverField = editText;
        this.portField = editText2;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag)
    {
        this.fragment.setAuthFieldsVisible(this.container, flag);
        // In TV mode focus goes to the server field, otherwise to the port field, so the check
        // state only decides visibility and never which field gets focus.
        if (EpgManager.getInstance((Context) this.fragment.getWizard()).isTvMode())
        {
            this.serverField.requestFocus();
            return;
        }
        this.portField.requestFocus();
    }
}
