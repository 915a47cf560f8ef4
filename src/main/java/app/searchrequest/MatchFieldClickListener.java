/*
 * Opens the search term list editor when the match field is tapped, but only while the edited
 * request's search type is 3.
 */
package app.searchrequest;

import android.view.View;

public class MatchFieldClickListener implements View.OnClickListener {
    public final SearchEditFragment fragment;

    public MatchFieldClickListener(SearchEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (SearchEditFragment.editedRequest.repeatCount == 3) {
            SearchEditFragment.onFilterClick(this.fragment);
        }
    }
}
