/*
 * Switches which input is visible in a filter row depending on the selected type.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

public class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
    public final Spinner spinner;
    public final EditText editText;

    public SpinnerVisibilityListener(FilterEditDialog filterEditDialog, Spinner newSpinner, EditText newEditText) {
        spinner = newSpinner;
        editText = newEditText;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // Item 3 shows the value spinner and hides the text field; every other item does the
        // opposite.
        if (pos == 3) {
            spinner.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

}
