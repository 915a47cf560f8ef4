/*
 * Declares the contract a magazine-style programme list offers its host: reading EPG events by
 * index, including the previous and next event around an index, and adding or replacing programs
 * in that list. It also covers binding and closing a database Cursor and driving visible state
 * such as selection, scroll position, day offset, header visibility and user messages. Index
 * lookups take a boxed Integer, while scrollToPosition and setSelection take a primitive int.
 */
package app.epg.list;

import android.database.Cursor;
import android.view.View;

import app.model2.EpgEvent;
import app.model2.Indexable;

import java.util.List;

public interface MagazineCallbacks {

    public void addProgram(EpgEvent program);

    public EpgEvent attachCursor(Cursor src, Indexable target);

    public void closeCursor();

    public Indexable createLoader(Cursor src);

    public EpgEvent getItemAt(Integer idx);

    public String getCurrentDateText();

    public String getTitle();

    public String getSubtitle();

    public int getCount();

    public View getListView();

    public void reload();

    public boolean isEmpty();

    public EpgEvent getPreviousEvent(Integer idx);

    public List<EpgEvent> getPrograms();

    public void refresh();

    public EpgEvent getNextEvent(Integer idx);

    public EpgEvent replaceProgram(EpgEvent program);

    public void scrollToPosition(int position);

    public EpgEvent getSelectedProgram();

    public void setDayOffset(int dayOffset);

    public void setHeaderVisible(boolean headerVisible);

    public void setSelection(int position, boolean fromUser);

    public void setShowing(boolean showingMag);

    public void showMessage(String message);
}
