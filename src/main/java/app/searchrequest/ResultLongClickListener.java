/*
 * Long-press handler that passes the view and its event to SearchRequestAdapter.toggleSelection
 * and returns that result as whether the long click was consumed.
 */
package app.searchrequest;

import android.view.View;

import app.model2.EpgEvent;

public class ResultLongClickListener implements View.OnLongClickListener
{
    public final SearchRequestAdapter owner;
    public final EpgEvent event;

    public ResultLongClickListener(SearchRequestAdapter owner, EpgEvent event)
    {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public boolean onLongClick(View v)
    {
        return owner.toggleSelection(v, event);
    }
}
