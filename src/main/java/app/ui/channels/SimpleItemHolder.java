/*
 * Caches the cursor column indexes and row widgets for a simple service row, the same set as
 * BouquetItemHolder minus its layout and checkbox fields.
 */
package app.ui.channels;

import android.widget.ImageButton;
import android.widget.TextView;

import app.model2.Indexable;

public class SimpleItemHolder implements Indexable {
    public int nameColumn;
    public int refColumn;
    public int posColumn;
    public int extraColumn;

    public TextView nameText;
    public TextView positionText;

    public ImageButton logoButton;
    public ImageButton upButton;
    public ImageButton downButton;
}
