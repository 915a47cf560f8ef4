/*
 * Checks a newly chosen streaming player. For any entry past position 1, it checks whether the
 * player's package is installed. If it is not, it shows a not-installed dialog and resets the
 * spinner to position 1.
 */
package app.wizard;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

public class StreamingSelectedListener implements AdapterView.OnItemSelectedListener {
    public final StreamingWizardPage owner;
    public final Spinner streamingSpinner;

    public StreamingSelectedListener(StreamingWizardPage owner, Spinner streamingSpinner) {
        this.owner = owner;
        this.streamingSpinner = streamingSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The value and label arrays are parallel: the same index gives a package value and its
        // display name.
        final String[] cTypes = owner.getResources().getStringArray(R.array.pref_streaming_value);
        final String[] streamsName = owner.getResources().getStringArray(R.array.pref_streaming_label);

        String pname = cTypes[position];
        int count = 0;

        String val = "";
        // Find the display name of the selected player
        for (String p : cTypes) {
            if (p.equals(pname)) {
                val = streamsName[count];
                break;
            }
            count++;
        }

        // Positions 0 and 1 skip the check. Resetting to 1 fires this listener again, and that
        // call passes the check, so there is no loop.
        if (position > 1 && !EpgManager.getInstance(owner.getActivity()).isPackageInstalled(pname)) {
            EpgManager.showNotInstalledDialog(owner.getActivity(), val, position);
            streamingSpinner.setSelection(1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
