/*
 * Handles a click on a search result of a SearchRequestAdapter. When owner.getPrograms() is empty
 * it opens the detail EPG view for the event through the adapter's selection listener. Otherwise
 * it passes the click to toggleSelection.
 */
package app.searchrequest;

import android.view.View;
import android.widget.ListView;

import app.model2.EpgEvent;

public class ResultClickListener implements View.OnClickListener
{
    public final SearchRequestAdapter owner;
    public final EpgEvent event;

    public ResultClickListener(SearchRequestAdapter owner, EpgEvent event)
    {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void onClick(View v)
    {
        if (owner.getPrograms().size() == 0)
        {
            owner.selectionListener.showDetailEpgView(owner.activity, event, (ListView) owner.listView, owner.filterText, true, false);
        }
        else
        {
            owner.toggleSelection(v, event);
        }
    }
}
