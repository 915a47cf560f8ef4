/*
 * Holds, for one row of the event search list, the cursor column indexes and the row's views. It
 * has no behaviour of its own and mirrors EventViewHolder with extra columns and views.
 */
package app.searchrequest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.Indexable;

/**
 * Row holder of the event search list: the column indexes and the row's views.
 */
public class SearchEventViewHolder implements Indexable {
    /**
     * Indexes stay 0 until assigned, so an unset index reads the first cursor column.
     */
    public int titleColumn;
    public int startColumn;
    public int endColumn;
    public int durationColumn;
    public int currentTimeColumn;
    public int descriptionColumn;
    public int extendedDescriptionColumn;
    public int serviceNameColumn;
    public int serviceRefColumn;
    public int eventIdColumn;
    public int timerColumn;
    public int movieColumn;
    public int indexColumn;
    /**
     * View references for the row, null until assigned from the row layout.
     */
    public TextView nameLabel;
    public TextView timeLabel;
    public TextView descriptionLabel;
    public TextView channelNumberView;
    public LinearLayout leftLayout;
    public Button logoButton;
    public ImageButton logoImageButton;
    public ImageButton timerButton;
    public ImageButton movieButton;
    public View placeholderView;
}
