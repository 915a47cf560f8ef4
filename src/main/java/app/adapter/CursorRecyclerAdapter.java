/*
 * Abstract RecyclerView adapter base over BaseEventAdapter that passes no cursor to its parent. It
 * answers the cursor hooks with null or 0, and setDayOffset does nothing. Its one behavioural
 * change is sameEvent, which also treats two events with the same display name as the same item.
 */
package app.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.ItemMarker;
import app.epg.list.MagazineCallbacks;
import app.model2.EpgEvent;

public abstract class CursorRecyclerAdapter<V extends RecyclerView.ViewHolder> extends BaseEventAdapter<V> implements MagazineCallbacks {

    public CursorRecyclerAdapter(Activity context, int days,
                                 RecyclerView listView, String listType, DiffUtil.ItemCallback<EpgEvent> diffCallback,
                                 BasePagerAdapter pagerAdapter, int eventLayout) {

        super(context, null, listView, diffCallback, pagerAdapter, eventLayout);
    }

    @Override
    public boolean sameEvent(EpgEvent oldItem, EpgEvent newItem) {
        // Example: two events that the parent's comparison says differ, but whose display names
        // are both "News", count as the same. A null display name on the old event never matches
        // by name.
        return super.sameEvent(oldItem, newItem) || (
                oldItem != null
                        && newItem != null
                        && oldItem.getDisplayName() != null
                        && oldItem.getDisplayName().equals(newItem.getDisplayName()) // same name
        );
    }

    @Override
    public EpgEvent readEvent(Cursor cursor, ItemMarker columnMap) {
        return null;
    }

    @Override
    public ItemMarker createColumnMap(Cursor c) {
        return null;
    }

    @Override
    public void setDayOffset(int mDayOffset) {
    }

    @Override
    public int getEmptyTextResId() {
        return 0;
    }

    @Override
    public Cursor queryCursor() {
        return null;
    }
}
