/*
 * Builds a new list dialog of the search type labels on each tap, using the alert theme supplied
 * by EpgManager. The labels come from the array passed in by SearchEditFragment, so a row's
 * position is the type index that SearchTypeSelectListener writes into editedRequest.repeatCount.
 */
package app.searchrequest;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

/**
 * Opens the search-type list dialog; picking an entry sets the search type.
 */
public class SearchTypeDialogOpener implements View.OnClickListener {
    public final SearchEditFragment fragment;
    public final String[] searchTypes;
    public final TextView searchTypeView;

    public SearchTypeDialogOpener(SearchEditFragment fragment, String[] searchTypes, TextView searchTypeView) {
        this.fragment = fragment;
        this.searchTypes = searchTypes;
        this.searchTypeView = searchTypeView;
    }

    @Override
    public void onClick(View v) {
        MainActivity context = DreamFragment.mainActivity;
        int resolvedTheme = EpgManager.getInstance((Context) this.fragment.getMainActivity()).getAlertDialogTheme();
        AlertDialog.Builder alertParams = new AlertDialog.Builder(context, resolvedTheme);
        alertParams.setTitle(alertParams.getContext().getText(R.string.autotimer_searchtype));

        @SuppressWarnings("rawtypes")
		ArrayAdapter arrayAdapter = new ArrayAdapter(fragment.getMainActivity(), R.layout.dialog_select_item);
        arrayAdapter.addAll(searchTypes);
        @SuppressWarnings({ "unchecked" })
		SearchTypeSelectListener searchTypeSelectListener = new SearchTypeSelectListener(this, arrayAdapter);

        alertParams.setAdapter(arrayAdapter, searchTypeSelectListener);

        // The positive button carries the cancel label and no listener, so it only dismisses the
        // dialog.
        alertParams.setPositiveButton(alertParams.getContext().getText(R.string.cancel), null);

        AlertDialog alertDialog = alertParams.create();
        // A failure to show the dialog is ignored, and the search type stays as it was.
        try {
            alertDialog.show();
        } catch (Exception e) {}

    }
}
