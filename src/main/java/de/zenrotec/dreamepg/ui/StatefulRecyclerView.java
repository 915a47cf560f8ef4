/*
 * Extends RecyclerView to keep its layout manager's scroll state across adapter swaps and
 * instance-state cycles, keyed by the adapter's getCurrentDateText value joined with the view id.
 * onSaveInstanceState stores the layout manager state in the static savedStates map and also in
 * the returned Bundle. onRestoreInstanceState moves the layout part into pendingLayoutState.
 * setAdapter then applies that pending state, or otherwise the map entry for the new adapter's id,
 * so a restore only takes effect once an adapter is set afterwards.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.epg.list.MagazineCallbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerView which keeps the layout manager state per adapter id.
 */
public final class StatefulRecyclerView extends RecyclerView {
    /**
     * Static, so entries outlive any one view and are shared by every instance; keys come from
     * getUniqueId.
     */
    public static Map<String, Parcelable> savedStates = new HashMap<String, Parcelable>();
    public boolean saveStateEnabled = true;
    public Parcelable pendingLayoutState;

    private String getUniqueId() {
        if (getAdapter() != null) {
            // Every adapter set on this view must implement MagazineCallbacks, or this cast throws
            // ClassCastException.
            MagazineCallbacks magAdapter = (MagazineCallbacks) getAdapter();

            // Id combines the adapter's current date text with the view id
            String magId = magAdapter.getCurrentDateText() + "_" + getId();
            return magId;
        } else {
            String message = "StatefulRecyclerView: Id may be non unique " + StatefulRecyclerView.class.getSimpleName();
            return StatefulRecyclerView.class.getSimpleName() + "_" + getId();
        }
    }

    public void saveState() {
        onSaveInstanceState();
    }

    public StatefulRecyclerView(Context context) {
        this(context, null);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Kept until setAdapter, which is where the layout manager state gets applied.
            pendingLayoutState = bundle.getParcelable("layout-manager-state");
            state = bundle.getParcelable("super-state");
        }
        super.onRestoreInstanceState(state);
    }

    public void setSaveState(boolean saveStateEnable) {
        this.saveStateEnabled = saveStateEnable;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        if (saveStateEnabled) {
            String message = "StatefulRecyclerView onSaveInstanceState for ID " + getUniqueId();
            state.putParcelable("super-state", super.onSaveInstanceState());
            if (getLayoutManager() != null) {
                savedStates.put(getUniqueId(), getLayoutManager().onSaveInstanceState());
                state.putParcelable("layout-manager-state", savedStates.get(getUniqueId()));
            }
        } else {
            // With saving disabled, the returned Bundle is empty and savedStates is left
            // unchanged.
            super.onSaveInstanceState();
        }
        return state;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        if (saveStateEnabled) {
            // State from onRestoreInstanceState takes precedence and is dropped after one use,
            // even when no layout manager is set. Otherwise the stored entry for the new adapter's
            // id is applied, so switching back to an earlier id reuses its scroll position.
            if (pendingLayoutState != null) {
                if (getLayoutManager() != null) {
                    getLayoutManager().onRestoreInstanceState(pendingLayoutState);
                }
                pendingLayoutState = null;
            } else if (savedStates.get(getUniqueId()) != null) {
                String message = "StatefulRecyclerView restoredPosition ID " + getUniqueId();
                if (getLayoutManager() != null) {
                    getLayoutManager().onRestoreInstanceState(savedStates.get(getUniqueId()));
                }
            }
        }
    }
}
