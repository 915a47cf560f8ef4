package app.searchrequest;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertController;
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
 * Builds the search-type list dialog by hand from AlertController.AlertParams instead of using a
 * builder.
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
        // The resolved theme is used both for the wrapping context and for the dialog itself, so
        // the title and list items share one style.
        AlertController.AlertParams alertParams = new AlertController.AlertParams(new ContextThemeWrapper(context, AlertDialog.resolveDialogTheme(context, resolvedTheme)));
        alertParams.mTitle = alertParams.mContext.getText(R.string.autotimer_searchtype);

        @SuppressWarnings("rawtypes")
		ArrayAdapter arrayAdapter = new ArrayAdapter(fragment.getMainActivity(), R.layout.dialog_select_item);
        arrayAdapter.addAll(searchTypes);
        @SuppressWarnings({ "unchecked" })
		SearchTypeSelectListener searchTypeSelectListener = new SearchTypeSelectListener(this, arrayAdapter);

        alertParams.mAdapter = arrayAdapter;
        alertParams.mOnClickListener = searchTypeSelectListener;

        // The positive button carries the cancel label and has no listener, so pressing it only
        // closes the dialog without changing the type.
        alertParams.mPositiveButtonText = alertParams.mContext.getText(R.string.cancel);
        alertParams.mPositiveButtonListener = null;

        AlertDialog alertDialog = new AlertDialog(alertParams.mContext, resolvedTheme);
        alertParams.apply(alertDialog.mAlert);
        // These steps repeat what AlertDialog.Builder.create does after applying the params.
        alertDialog.setCancelable(alertParams.mCancelable);

        if (alertParams.mCancelable) {
            alertDialog.setCanceledOnTouchOutside(true);
        }
        alertDialog.setOnCancelListener(alertParams.mOnCancelListener);
        alertDialog.setOnDismissListener(alertParams.mOnDismissListener);
        DialogInterface.OnKeyListener onKeyListener = alertParams.mOnKeyListener;
        if (onKeyListener != null) {
            alertDialog.setOnKeyListener(onKeyListener);
        }
        // A failure to show is ignored; the search type then stays as it was.
        try {
            alertDialog.show();
        } catch (Exception e) {}

    }
}
