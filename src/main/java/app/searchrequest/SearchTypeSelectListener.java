/*
 * Applies a pick from the search type dialog: the chosen label is shown in the opener's text view,
 * its row index becomes editedRequest.repeatCount, and picking index 3 opens the term list editor
 * at once.
 */
package app.searchrequest;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

@SuppressWarnings("rawtypes")
public class SearchTypeSelectListener implements DialogInterface.OnClickListener{
    public final SearchTypeDialogOpener opener;
    public final ArrayAdapter adapter;

    public SearchTypeSelectListener(SearchTypeDialogOpener opener, ArrayAdapter adapter) {
        this.opener = opener;
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(DialogInterface dialog, int which) {
        opener.searchTypeView.setText((CharSequence) adapter.getItem(which));
        SearchEditFragment.editedRequest.repeatCount = which;
        if (which == 3) {
            SearchEditFragment.onFilterClick(opener.fragment);
        }
    }
}
