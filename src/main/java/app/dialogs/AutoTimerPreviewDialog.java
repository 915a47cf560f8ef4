/*
 * Builds a preview dialog that lists the events an autotimer would match, and keeps its title in
 * step with a result count sent by the EPG manager. onCreateDialog registers the dialog as a
 * property listener on the EpgManager and fills a ListView through an AutoTimerCursorAdapter built
 * from eventSource and searchAdapter. It also wires the save and back buttons to listeners that
 * read this dialog's fields through the static getters. propertyChange hands each
 * AUTOTIMER_PREVIEW_COUNT event to a PreviewTitleUpdater on the UI thread, and onDestroyView
 * removes the listener again. The setters must run before the dialog is created, because
 * onCreateDialog reads eventSource and searchAdapter.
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
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerCursorAdapter;
import app.autotimer.AutoTimerEditFragment;

import app.backup.DreamFragment;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class AutoTimerPreviewDialog extends BaseDialogFragment implements PropertyChangeListener {
    /**
     * Event Source object - autotimer
     */
    public AutoTimer eventSource;

    /**
     * Event Source object - autotimer for search results
     */
    public AutoTimer searchSource;

    /**
     * The autotimer edit fragment
     */
    public AutoTimerEditFragment searchAdapter;

    /**
     * Our own dialog
     */
    public AlertDialog dialog;

    /**
     * Result (save or not)
     */
    public boolean saved = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registering here, before any view exists, lets count events arrive as soon as the
        // manager sends them; the removal in onDestroyView balances this registration.
        EpgManager.getInstance(getHostActivity()).addListener(this);

        View v = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview, null);

        ListView listView = (ListView) v.findViewById(R.id.ListViewSearch);
        TextView emptyView = (TextView) v.findViewById(R.id.textViewSearchEmpty);

        // No cursor and empty from/to arrays are passed, and the adapter also receives the list,
        // the empty view, eventSource and searchAdapter under the tag AutoTimerPreview.
        AutoTimerCursorAdapter adapter = new AutoTimerCursorAdapter(
                getHostActivity(),
                R.layout.listitem_event_search, null,
                new String[]{},
                new int[]{}, 0, getHostActivity(), searchAdapter,
                listView,
                eventSource,
                emptyView,
                "AutoTimerPreview", null, 0);

        listView.setAdapter(adapter);


        // The loading text stays visible through the empty view until the list has rows.
        if (emptyView != null) {
            // If no data is found, display a textview with this text
            emptyView.setText(getHostActivity().getString(R.string.loading_data));
            listView.setEmptyView(emptyView);
        }


        // on scrolled handling
        listView.setOnScrollListener(new EmptyScrollListener(AutoTimerPreviewDialog.this));

        // The dialog is kept in a field because PreviewTitleUpdater later changes its title
        // through getDialog; both buttons get this fragment so they can read eventSource,
        // searchSource and saved.
        dialog = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(AutoTimerPreviewDialog.this))
                .setTitle(getString(R.string.autotimer_preview_title))
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(R.string.autotimer_preview_save, new AutotimerConfirmListener(AutoTimerPreviewDialog.this))
                .setNegativeButton(R.string.autotimer_preview_back, new AutoTimerPreviewCancelListener(AutoTimerPreviewDialog.this))
                .create();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Removes this fragment directly from the manager's propertyListeners list, so count
        // events no longer reach a destroyed view.
        EpgManager.getInstance(getHostActivity()).propertyListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only the count property is handled, and the title change is posted with runOnUiThread
        // because it touches a view.
        if ("AUTOTIMER_PREVIEW_COUNT".equals(event.getPropertyName())) {
            getHostActivity().runOnUiThread(new PreviewTitleUpdater(AutoTimerPreviewDialog.this, event));
        }
    }

    public void setEventSource(AutoTimer eventSource) {
        this.eventSource = eventSource;
    }

    public void setSearchSource(AutoTimer searchSource) {
        this.searchSource = searchSource;
    }

    /**
     * The cast is unchecked, so a DreamFragment that is not an AutoTimerEditFragment throws
     * ClassCastException here.
     */
    public void setAdapter(DreamFragment fragment) {
        searchAdapter = (AutoTimerEditFragment) fragment;
    }

    /**
     * The static accessors let the button listeners and PreviewTitleUpdater read the fields
     * through the owning dialog.
     */
    public static boolean getSaved(AutoTimerPreviewDialog dialog) {
        return dialog.saved;
    }

    public static AutoTimer getEventSource(AutoTimerPreviewDialog dialog) {
        return dialog.eventSource;
    }

    public static AutoTimer getSearchSource(AutoTimerPreviewDialog dialog) {
        return dialog.searchSource;
    }

    public static AlertDialog getDialog(AutoTimerPreviewDialog dialog) {
        return dialog.dialog;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
