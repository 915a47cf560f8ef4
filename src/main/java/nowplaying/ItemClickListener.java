package nowplaying;

import android.view.View;

import app.model2.EpgEvent;

/**
 * A click listener that makes sure the EPG details are shown after selecting
 * an item.
 */
public class ItemClickListener implements View.OnClickListener {

    /**
     * The item is fixed when the listener is made, because the adapter's currentItem changes with
     * every getView call.
     */
    public final NowPlayingAdapter owner;
    public final EpgEvent item;

    public ItemClickListener(NowPlayingAdapter owner, EpgEvent item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Show the details page
        NowPlayingAdapter.getOwner(owner).showDetailEpgView(NowPlayingAdapter.getActivity(owner), item, null, null, false, false);
    }
}
