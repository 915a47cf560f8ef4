/*
 * Shows the timers that clash with conflictSource in a RecyclerView and lets the user queue that
 * timer again. onCreateDialog registers the dialog as an EpgManager property listener and builds
 * the list through TimerPagerAdapter. Each TIMER_STATE_CHANGED event rebuilds the adapter so the
 * list follows timer changes, and onDismiss unregisters the dialog. The try-again button, and the
 * ignore button when showIgnore is set, both queue a TimerAddTask for conflictSource, go back in
 * MainActivity and refresh its menu. conflictSource and showIgnore must be set before the dialog
 * is created.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import app.util.Strings;
import app.model2.EpgEvent;

import app.epg.list.DividerItemDecoration2;

import app.enigma.web.EpgManager;

import app.listeners2.TimerPagerAdapter;

import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.TimerAddTask;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TimerConflictDialog extends BaseDialogFragment implements PropertyChangeListener {
    public EpgEvent conflictSource;
    public View mView;
    public RecyclerView mRecyclerView;
    public RecyclerView.Adapter mAdapter;
    public boolean showIgnore = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The removal in onDismiss ends this registration, so every timer event that arrives while
        // the dialog is open rebuilds the list.
        EpgManager.getInstance(getHostActivity()).addListener(this);

        // Inflate the layout for the dialog
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());

        mView = inflater.inflate(R.layout.fragment_timerconflict_view, null);

        // Get the list
        mRecyclerView = mView.findViewById(R.id.ListViewTimerConflict);

        // The adapter is created even if the list view is missing; a non-null mAdapter is what
        // allows propertyChange to rebuild it later.
        mAdapter = TimerPagerAdapter.createAdapter(mRecyclerView, 0, R.layout.listitem_timerconflict, false, getActivity(), null, null, 0, "TimerConflict", true, null, conflictSource);

        if (mRecyclerView != null) {
            ((RecyclerView) mRecyclerView).setAdapter(mAdapter);
            final StatefulLayoutManager layoutManager = new StatefulLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            ((RecyclerView) mRecyclerView).setHasFixedSize(false);
            mRecyclerView.setItemAnimator(null);

            // The divider is added only when the list has no decoration yet, so it does not get a
            // second one.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new DividerItemDecoration2(mRecyclerView.getContext(), 1));
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(TimerConflictDialog.this))
                .setTitle(R.string.timer_conflict_detected)
                .setView(mView)
                .setCancelable(true)
                .setPositiveButton(R.string.try_again, (dialog, id) -> {
                    // Both action buttons cast the host to MainActivity, so this dialog has to be
                    // shown from that activity or the cast throws ClassCastException.
                    TaskManager.getInstance(getHostActivity()).addTask(new TimerAddTask("Add timer", BaseTask.TaskPriority.HIGH, conflictSource, false));
                    ((MainActivity) getHostActivity()).goBack();
                    ((MainActivity) getHostActivity()).invalidateOptionsMenu();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        // The neutral button only appears when showIgnore is true, and its handler does the same
        // as try-again.
        if (showIgnore) {
            builder.setNeutralButton(R.string.conflict_ignore, (dialog, id) -> {
                TaskManager.getInstance(getHostActivity()).addTask(new TimerAddTask("Add timer", BaseTask.TaskPriority.HIGH, conflictSource, false));
                ((MainActivity) getHostActivity()).goBack();
                ((MainActivity) getHostActivity()).invalidateOptionsMenu();
                dialog.cancel();
            });

        }
        return builder.create();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregisters on dismiss rather than on view destruction, pairing with the registration in
        // onCreateDialog.
        EpgManager.getInstance(getHostActivity()).propertyListeners.remove(this);
        super.onDismiss(dialog);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Events are ignored until onCreateDialog has set mAdapter. The list view is looked up
        // again from mView, and if mView is null the new adapter is kept but not shown.
        if ("TIMER_STATE_CHANGED".equals(event.getPropertyName()) && mAdapter != null) {
            // Rebuild the adapter and set it on the list again

            mAdapter = TimerPagerAdapter.createAdapter(mRecyclerView, 0, R.layout.listitem_timerconflict, false, getActivity(), null, null, 0, "TimerConflict", true, null, conflictSource);

            if (mView != null)
                mRecyclerView = mView.findViewById(R.id.ListViewTimerConflict);
            else
                mRecyclerView = null;

            if (mRecyclerView != null)
                mRecyclerView.setAdapter(mAdapter);


        }
    }


}
