package app.wizard;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import de.zenrotec.dreamepg.free.R;

/**
 * Fills in the web interface step from the list of discovered devices.
 */
public class DeviceListUpdater implements Runnable
{
    public final WebInterfaceStep fragment;

    public DeviceListUpdater(WebInterfaceStep webInterfaceStep)
    {
        this.fragment = webInterfaceStep;
    }

    @Override
    public void run()
    {
        EditText editText = (EditText) WebInterfaceStep.wizardView.findViewById(R.id.editTextWizardServer);
        EditText editText2 = (EditText) WebInterfaceStep.wizardView.findViewById(R.id.editTextWizardPort);
        // With exactly one device, its entry goes straight into the server field and focus moves
        // on to the port.
        if (this.fragment.discoveredDevices.size() == 1)
        {
            editText.setText(this.fragment.discoveredDevices.get(0));
            editText2.requestFocus();
            return;
        }
        // No device found: keep the server field so the user can enter one by hand
        if (this.fragment.discoveredDevices.size() == 0)
        {
            return;
        }
        // Several devices found: replace the server field with a device chooser
        Spinner spinner = (Spinner) WebInterfaceStep.wizardView.findViewById(R.id.spinner_devices);
        // Any count above one takes this path.
        editText.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(new ArrayAdapter(this.fragment.getWizard(), android.R.layout.simple_spinner_dropdown_item, this.fragment.discoveredDevices));
        // Only this branch sets the flag. The single-device path leaves it as it was.
        WebInterfaceStep.useDeviceSpinner = true;
    }
}
