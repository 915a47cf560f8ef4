package nowplaying;

import android.view.View;

/**
 * Long click listener for items without a valid event; does not consume the
 * event.
 */
public class EmptyLongClickListener implements View.OnLongClickListener {

    public EmptyLongClickListener(NowPlayingAdapter nowPlayingAdapter) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so the long press is not consumed.
        return false;
    }
}
