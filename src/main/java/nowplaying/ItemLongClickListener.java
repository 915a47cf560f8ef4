package nowplaying;

import android.view.View;

/**
 * Long click listener for valid items; does not consume the event.
 */
public class ItemLongClickListener implements View.OnLongClickListener {

    public ItemLongClickListener(NowPlayingAdapter nowPlayingAdapter) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so the long press is not consumed.
        return false;
    }
}
