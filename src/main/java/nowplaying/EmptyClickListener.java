package nowplaying;

import android.view.View;

/**
 * Click listener for items without a valid event; does nothing.
 */
public class EmptyClickListener implements View.OnClickListener {

    /**
     * Set on rows without a valid event, so taps do nothing.
     */
    public EmptyClickListener(NowPlayingAdapter nowPlayingAdapter) {

    }

    @Override
    public void onClick(View v) {
    }
}
