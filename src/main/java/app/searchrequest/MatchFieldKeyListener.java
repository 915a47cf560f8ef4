package app.searchrequest;

import android.view.KeyEvent;
import android.view.View;

public class MatchFieldKeyListener implements View.OnKeyListener {
    public MatchFieldKeyListener(SearchEditFragment fragment) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Search type 3 edits its term list through the dialog, so keys are consumed there. For
        // every other type they pass through to the match field.
        if (SearchEditFragment.editedRequest.repeatCount != 3) {
            return false;
        }
        return true;
    }
}
