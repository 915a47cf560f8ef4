/*
 * Plain holder that groups two spinners, a text field, an index and a string value.
 */
package app.autotimer;

import android.widget.EditText;
import android.widget.Spinner;

public class FilterRowViews {
    public Spinner typeSpinner;
    public EditText valueEdit;
    public Spinner compareSpinner;
    public int index;
    public String value;
}
