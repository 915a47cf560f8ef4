/*
 * Edits a list of AutoTimer filters as rows of views built at runtime inside the dialog layout.
 * onCreateDialog inflates dialogView, then builds one row per existing filter plus one blank row
 * through createFilterLine and records each FilterRowViews in filterLines. A row holds a type
 * spinner, a text field and a weekday spinner; SpinnerVisibilityListener switches between the
 * field and the weekday spinner, and RemoveRowClickListener removes the row by its index.
 * collectFilters turns the rows back into AutoTimerFilter objects, dropping rows with no usable
 * value; the OK, Cancel and add-line buttons go to their own listeners.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.util.Strings;
import app.autotimer.AutoTimerFilter;
import app.autotimer.FilterRowViews;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for creating and editing AutoTimer filters
 */
public class FilterEditDialog extends BaseDialogFragment {

    /**
     * Filters to preload; onCreateDialog calls size() on it, so it must be non-null before the
     * dialog is created.
     */
    public List<AutoTimerFilter> existingFilters;
    /**
     * Row views in creation order; collectFilters reads them, and the indices stored in them keep
     * new rows unique.
     */
    public List<FilterRowViews> filterLines = new ArrayList<>();

    public int lineCount = 0;

    /**
     * Exposed to the button listeners through getManager.
     */
    public ItemSelectionListener manager;

    /**
     * Used as the dialog title as set, and exposed through getTitle.
     */
    public String title;

    /**
     * Set at the start of onCreateDialog; createFilterLine looks up the row container in it, so
     * rows can only be built after that.
     */
    public View dialogView;

    public static int getLineCount(FilterEditDialog dialog) {
        return dialog.lineCount;
    }

    public static ItemSelectionListener getManager(FilterEditDialog dialog) {
        return dialog.manager;
    }

    public static String getTitle(FilterEditDialog dialog) {
        return dialog.title;
    }

    public static List<FilterRowViews> getFilterLines(FilterEditDialog dialog) {
        return dialog.filterLines;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must come before any createFilterLine call, which finds linearLayoutInner inside this
        // view.
        dialogView = Strings.inflate(this, R.layout.fragment_dialog_filteredit, null);

        // Check if existing filters exist -> load / create them
        if (existingFilters.size() == 0) {
            // With no existing filters the dialog starts with one blank row of type 0.
            filterLines.add(createFilterLine(0, ""));
        } else {
            for (AutoTimerFilter filter : existingFilters) {
                int keyIndex = filter.getKeyIndex();
                // Each row is added to filterLines before the next is built, so the next
                // createFilterLine sees its index.
                filterLines.add(createFilterLine(keyIndex, filter.getValue()));
            }
            // A blank row always follows the loaded ones so a new filter can be typed without
            // pressing the add-line button.
            filterLines.add(createFilterLine(0, ""));
        }

        // Positive, negative and neutral buttons each get a listener bound to this dialog; the
        // neutral one adds rows.
        Dialog dialog = new AlertDialog.Builder(getHostActivity(), Strings.dialogTheme(this))
                .setTitle(title).setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new EditConfirmClickListener(this))
                .setNegativeButton(R.string.cancel, new EditCancelClickListener(this))
                .setNeutralButton(R.string.add_filter_line, new ShowFragmentListener(this)).create();


        return dialog;
    }

    /**
     * create a visible filter line
     * @param preselection Preselection spinner item
     * @param preselectionValue Preselection edit text item
     * @return All edit items
     */
    public final FilterRowViews createFilterLine(int preselection, String preselectionValue) {
        // Find highest index
        int maxIndex = 0;
        // Row indices are one above the current maximum, for example existing indices 1, 2 and 4
        // give 5. Indices are not reused after a gap, and the first row gets 1.
        for (FilterRowViews line : filterLines) {
            if (line.index > maxIndex) {
                maxIndex = line.index;
            }
        }
        maxIndex++;

        // Build a row for the filter line
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.linearLayoutInner);
        LinearLayout lineDataImport = new LinearLayout(getHostActivity());
        // The row fills the parent width; its children share a weight sum of 7, as type 3 plus
        // field 3 plus button 1. When the field is hidden the weekday spinner takes its 3.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 7.0f);
        lineDataImport.setWeightSum(7.0f);
        lineDataImport.setLayoutParams(params);
        // dpToPx converts density-independent pixels, so the padding looks the same across screen
        // densities.
        lineDataImport.setPadding(EpgManager.dpToPx(16), EpgManager.dpToPx(8), EpgManager.dpToPx(8), 0);

        // Create filter spinner
        Spinner spinnerFilter = new Spinner(getHostActivity());
        ArrayAdapter<CharSequence> adapterFilter = ArrayAdapter.createFromResource(getHostActivity(),
                R.array.spinner_values_filter, android.R.layout.simple_spinner_item);
        adapterFilter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Specify the layout to use when the list of choices appears
        spinnerFilter.setAdapter(adapterFilter);

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 3.0f;
        spinnerFilter.setLayoutParams(params);
        spinnerFilter.setPadding(spinnerFilter.getPaddingLeft(), EpgManager.dpToPx(8), spinnerFilter.getPaddingRight(), spinnerFilter.getPaddingBottom());

        // preselection is a position in the filter type array resource.
        spinnerFilter.setSelection(preselection);
        lineDataImport.addView(spinnerFilter);

        // Create text edit
        EditText editFilter = new EditText(getHostActivity());
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 3.0f;
        editFilter.setLayoutParams(params);
        editFilter.setText(preselectionValue);
        lineDataImport.addView(editFilter);
        // Type position 3 uses the weekday spinner instead of the text field; the other types show
        // the text field.
        if (preselection != 3) {
            // Show edit field
            editFilter.setVisibility(View.VISIBLE);
        } else {
            // Hide edit field
            editFilter.setVisibility(View.GONE);
        }

        // Create weekday spinner
        Spinner spinnerWeekday = new Spinner(getHostActivity());
        ArrayAdapter<CharSequence> adapterWeekday = ArrayAdapter.createFromResource(getHostActivity(),
                R.array.spinner_values_weekdays, android.R.layout.simple_spinner_item);
        adapterWeekday.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Specify the layout to use when the list of choices appears
        spinnerWeekday.setAdapter(adapterWeekday);

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 3.0f;
        spinnerWeekday.setLayoutParams(params);
        spinnerFilter.setPadding(spinnerFilter.getPaddingLeft(), EpgManager.dpToPx(8), spinnerFilter.getPaddingRight(), spinnerFilter.getPaddingBottom());
        // Default weekday position when the row is not of type 3 or the stored value cannot be
        // read.
        spinnerWeekday.setSelection(0);
        if (preselection == 3) {
            // Show weekday spinner
            spinnerWeekday.setVisibility(View.VISIBLE);
            try {
                // Maps the stored value to a spinner position: "weekend" gives 7, "weekday" gives
                // 8, and a number such as "2" gives position 2.
                if ("weekend".equals(preselectionValue)) {
                    spinnerWeekday.setSelection(7);
                } else if ("weekday".equals(preselectionValue)) {
                    spinnerWeekday.setSelection(8);
                } else {
                    // A non-numeric value makes parseInt throw and the selection stays at 0. A
                    // number past the array's end is handled by whatever setSelection does with
                    // it, and any exception is caught.
                    spinnerWeekday.setSelection(Integer.parseInt(preselectionValue));
                }
            } catch (Exception e) {
                // We are ignoring this - day will not be applied
            }
        } else {
            // Hide weekday spinner
            spinnerWeekday.setVisibility(View.GONE);
        }
        lineDataImport.addView(spinnerWeekday);

        // react on selection from spinner
        spinnerFilter.setOnItemSelectedListener(new SpinnerVisibilityListener(this, spinnerWeekday, editFilter));

        // Add remove button / image view
        ImageButton button = new ImageButton(getHostActivity());
        button.setImageDrawable(EpgManager.getInstance((Context) EpgManager.getInstance(getHostActivity()).activity).getThemeDrawable(R.attr.icon_autotimer_remove));
        button.setBackgroundColor(Color.TRANSPARENT);
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        button.setLayoutParams(params);
        // The listener gets the row's container and its unique index so it can remove both the
        // views and the matching filterLines entry.
        button.setOnClickListener(new RemoveRowClickListener(this, linearLayout, lineDataImport, maxIndex));
        lineDataImport.addView(button);

        // Add layout to complete layout
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each new row is appended below the existing rows.
        linearLayout.addView(lineDataImport, paramsLinear);

        // Save item
        FilterRowViews filterLine = new FilterRowViews();
        filterLine.index = maxIndex;
        filterLine.typeSpinner = spinnerFilter;
        filterLine.compareSpinner = spinnerWeekday;
        filterLine.valueEdit = editFilter;

        // The row is already on screen, but the caller must add the returned object to filterLines
        // for collectFilters to see it.
        return filterLine;
    }

    /**
     * Collect filter lines from GUI
     * @return All user-defined filters as list
     */
    public List<AutoTimerFilter> collectFilters() {
        // Rows are read in filterLines order, so the result keeps on-screen creation order.
        List<AutoTimerFilter> result = new ArrayList<>();

        // Get filters from UI
        for (FilterRowViews line : filterLines) {
            AutoTimerFilter filter = new AutoTimerFilter();
            // The filter key comes from the type spinner position turned into a string, for
            // example position 0 gives "0".
            filter.setKeyFromIndex(line.typeSpinner.getSelectedItemPosition() + "");
            boolean addFilter = false;

            // A weekday row always yields a filter; position 7 and 8 become the words the loader
            // in createFilterLine maps back, and other positions become their number.
            if (line.typeSpinner.getSelectedItemPosition() == 3) {
                // Special treatment for day of week spinner
                if (line.compareSpinner.getSelectedItemPosition() == 7) {
                    // Weekend
                    filter.value = "weekend";
                    addFilter = true;
                } else if (line.compareSpinner.getSelectedItemPosition() == 8) {
                    // Weekday
                    filter.value = "weekday";
                    addFilter = true;
                } else {
                    // Normal value
                    filter.value = line.compareSpinner.getSelectedItemPosition() + "";
                    addFilter = true;
                }

            } else {
                // Regular value
                String value = line.valueEdit.getText().toString();
                // Text rows with empty or whitespace-only input are dropped, so the trailing blank
                // row never becomes a filter. Non-blank text is stored untrimmed.
                if (value != null && value.trim().length() > 0) {
                    addFilter = true;
                    filter.value = value;
                }
            }

            // Example: rows (type 0, "news"), (type 3, weekday position 7) and (type 0, "") give
            // two filters, ("0", "news") and ("3", "weekend").
            if (addFilter) {
                result.add(filter);
            }
        }

        return result;
    }
}
