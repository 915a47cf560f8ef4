/*
 * Caches one bouquet row's widgets and cursor column indexes so BouquetCursorAdapter resolves them
 * once per view; the widget fields stay null when createViewHolder gets no view.
 */
package app.ui.channels;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.Indexable;

public class BouquetItemHolder implements Indexable {
    public TextView nameText;
    public ImageButton logoButton;
    public LinearLayout rowLayout;
    public TextView positionText;
    public ImageButton upButton;
    public ImageButton downButton;
    public int nameColumn;
    public int refColumn;
    public int extraColumn;
    public int posColumn;
    public CheckBox selectCheck;
}
