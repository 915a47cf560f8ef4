/*
 * Holds, for one row of an event list, the cursor column indexes and the row's views, including a
 * placeholder view. It has no behaviour of its own.
 */
package app.searchrequest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model2.Indexable;

/**
 * Row holder of a cursor list of events: the column indexes, looked up once per cursor, and the
 * row's views.
 */
public class EventViewHolder implements Indexable {
    /**
     * Indexes stay 0 until assigned, so an unset index reads the first cursor column.
     */
    public int titleIndex;
    public int startIndex;
    public int endIndex;
    public int durationIndex;
    public int currentTimeIndex;
    public int descriptionIndex;
    public int descriptionExtIndex;
    public int serviceNameIndex;
    public int serviceRefIndex;
    public int eventIdIndex;
    public int timerIndex;
    public int movieIndex;
    /**
     * View references for the row, null until assigned from the row layout.
     */
    public TextView titleView;
    public TextView timeView;
    public TextView afterView;
    public TextView channelNameView;
    public Button logoButton;
    public ImageButton logoImageButton;
    public ImageButton timerButton;
    public View placeHolderView;
}
