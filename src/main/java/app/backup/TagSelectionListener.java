/*
 * Keeps the tag dialog's selected and filtered lists in step as rows are checked or unchecked.
 * Checking a row adds its entry from the all-tags list and from the available-tags list, unless
 * the row is already selected. Unchecking removes every matching position from both lists
 * together, so the two lists stay the same length.
 */
package app.backup;

import android.content.DialogInterface;

public class TagSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
	public final TagSelectionDialog fragment;

	public TagSelectionListener(TagSelectionDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean b) {
		if (b) {
			if (!TagSelectionDialog.getSelectedTags(fragment).contains(TagSelectionDialog.getAllTags(fragment).get(which))) {
				TagSelectionDialog.getSelectedTags(fragment).add(TagSelectionDialog.getAllTags(fragment).get(which));
				TagSelectionDialog.getFilteredTags(fragment).add(TagSelectionDialog.getAvailableTags(fragment).get(which));
			}
		} else {
			// Walks backwards so that removing at i does not shift positions still to be visited;
			// a match on either the all-tag or the available-tag value removes the pair.
			for (int i = TagSelectionDialog.getSelectedTags(fragment).size() - 1; i >= 0; i--) {
				if (TagSelectionDialog.getSelectedTags(fragment).get(i).equals(TagSelectionDialog.getAllTags(fragment).get(which))) {
					TagSelectionDialog.getSelectedTags(fragment).remove(i);
					TagSelectionDialog.getFilteredTags(fragment).remove(i);
				} else if (TagSelectionDialog.getFilteredTags(fragment).get(i).equals(TagSelectionDialog.getAvailableTags(fragment).get(which))) {
					TagSelectionDialog.getSelectedTags(fragment).remove(i);
					TagSelectionDialog.getFilteredTags(fragment).remove(i);
				}
			}
		}
	}
}
