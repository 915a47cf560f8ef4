/*
 * Holds, for one row of the single channel list, the cursor column indexes and the views that
 * binding fills in. It has no behaviour of its own.
 */
package app.epg.single;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.model2.Indexable;

/**
 * Row holder of the single channel list: the column indexes and the row's views.
 */
public class EpgSingleViewHolder implements Indexable {
    /**
     * Column indexes stay 0 until assigned, so an unset index reads the first cursor column.
     */
    public int idColumn;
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
    public int genreColumn;
    public int timerColumn;
    public int movieColumn;
    /**
     * View references for the row, null until the row layout's views are assigned.
     */
    public TextView nameLabel;
    public TextView timeLabel;
    public TextView detailsLabel;
    public TextView dateLabel;
    public TextView dayLabel;
    public View daySeparator;
    public TableLayout leftTable;
    public TableRow progressRow;
    public ProgressBar progressBar;
    public ImageButton timerButton;
    public ImageButton movieButton;
}
