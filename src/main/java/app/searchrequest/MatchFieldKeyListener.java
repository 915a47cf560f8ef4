package app.searchrequest;

import android.view.KeyEvent;
import android.view.View;

public class MatchFieldKeyListener implements View.OnKeyListener {
    public MatchFieldKeyListener(SearchEditFragment fragment) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Keys pass through only for search type 3. For every other type they are consumed, so the
        // match field cannot be typed into.
        if (SearchEditFragment.editedRequest.repeatCount == 3) {
            return false;
        }
        return true;
    }
}
