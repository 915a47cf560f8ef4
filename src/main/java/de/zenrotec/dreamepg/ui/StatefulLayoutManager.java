/*
 * Extends a vertical LinearLayoutManager so a caller can queue a scroll target that is applied on
 * the next layout pass once the adapter has items. setPendingScroll stores the position and
 * offset, and onLayoutChildren uses them to scroll before the normal layout, then resets both to
 * -1. Restoring saved instance state also clears any queued target, so the restored scroll
 * position is used instead.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.enigma.web.EpgManager;

public class StatefulLayoutManager extends LinearLayoutManager {
    /**
     * A value of -1 here means no scroll is queued; pendingOffset is only read together with it.
     */
    public int pendingOffset = -1;
    public int pendingPosition = -1;

    public StatefulLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    public StatefulLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            if (pendingPosition != -1 && state.getItemCount() > 0) {
                scrollToPositionWithOffset(pendingPosition, pendingOffset);
                pendingPosition = pendingOffset = -1;
            }
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            EpgManager.logError("Exception in onLayoutChildren", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        pendingPosition = pendingOffset = -1;
        super.onRestoreInstanceState(state);
    }

    public void setPendingScroll(int position, int offset) {
        String message = "setTargetStartPos " + position;
        pendingPosition = position;
        pendingOffset = offset;
    }
}
