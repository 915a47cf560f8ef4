/*
 * Shows a preview of search results in a dialog whose list is filled by a SearchResultAdapter. The
 * fragment registers with the EpgManager singleton when the dialog is built and unregisters in
 * onDestroyView; count events arriving from other threads update the title on the UI thread.
 * Callers must set the search fragment and callback before the dialog is created, since the
 * adapter receives them then.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.util.Strings;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.searchrequest.SearchEditFragment;
import app.searchrequest.SearchQuery;
import app.searchrequest.SearchResultAdapter;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SearchPreviewDialog extends BaseDialogFragment implements PropertyChangeListener {

    public SearchEditFragment searchResult;
    public SearchQuery callback;
    /**
     * Toggled through setUpdating and read through isUpdating.
     */
    public boolean updating = false;
    public AlertDialog dialog;

    /**
     * These static accessors return fields to code that holds only a reference to this dialog.
     */
    public static boolean isUpdating(SearchPreviewDialog previewDialog) {
        return previewDialog.updating;
    }

    public static SearchQuery getCallback(SearchPreviewDialog previewDialog) {
        return previewDialog.callback;
    }

    public static AlertDialog getAlertDialog(SearchPreviewDialog previewDialog) {
        return previewDialog.dialog;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so no further events reach a detached fragment.
        EpgManager.getInstance(getHostActivity()).propertyListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registration here pairs with removal in onDestroyView; each dialog creation adds one
        // listener.
        EpgManager.getInstance(getHostActivity()).addListener(this);

        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview, null);
        ListView list = (ListView) view.findViewById(R.id.ListViewSearch);
        TextView emptyView = (TextView) view.findViewById(R.id.textViewSearchEmpty);

        // searchResult and callback are passed as they are now; setting them later does not reach
        // this adapter.
        SearchResultAdapter adapter = new SearchResultAdapter(getHostActivity(), R.layout.listitem_event_search, null, new String[]{}, new int[]{}, 0, getHostActivity(), this.searchResult, list, callback, emptyView, "SearchRequestPreview", null, 0);

        list.setAdapter(adapter);
        // The scroll listener gets this fragment, so it can reach the updating flag and callback
        // through the static accessors.
        list.setOnScrollListener(new ScrollListener(this));

        // The built dialog is kept in a field so the title runnable can change it later.
        dialog = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this))
                .setTitle(getString(R.string.sr_preview))
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.autotimer_preview_save, new SearchConfirmListener(this))
                .setNegativeButton(R.string.autotimer_preview_back, new DismissClickListener2(this)).create();
        return dialog;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if ("SEARCHREQUEST_PREVIEW_COUNT".equals(evt.getPropertyName())) {
            // Only this event name is handled; others are ignored. The work is posted to the UI
            // thread because listeners may be notified from a background thread.
            getHostActivity().runOnUiThread(new TitleUpdateRunnable(this, evt));
        }
    }

    public void setCallback(SearchQuery callback) {
        this.callback = callback;
    }

    public void setSearchResult(DreamFragment s) {
        // The cast throws ClassCastException unless the fragment is a SearchEditFragment.
        this.searchResult = (SearchEditFragment) s;
    }

    public void setUpdating(boolean b) {
        updating = b;
    }


}
