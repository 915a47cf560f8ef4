/*
 * Applies the tag dialog's choice when OK is pressed. When isAllowDuplicates is true, the selected
 * tags are joined with spaces and queued as MovieTagsAction tasks. That is one task for the
 * dialog's own title and channel, or one task per extra title. Otherwise the filtered and selected
 * lists, with the checked mode, go to the prefs and callback listeners, each only if it is set.
 */
package app.backup;

import android.content.DialogInterface;

import app.tasks.BaseTask;
import app.tasks.MovieTagsAction;
import app.tasks.TaskManager;

public class TagChangeListener implements DialogInterface.OnClickListener {
	public final TagSelectionDialog fragment;

	public TagChangeListener(TagSelectionDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ok, change tags
		if (TagSelectionDialog.isAllowDuplicates(fragment)) {
			int i = 0;
			String strTags = "";

			// Joins the tags with single spaces; for example, selected [news, sport] gives "news
			// sport", and an empty selection gives "".
			for (String tag : TagSelectionDialog.getSelectedTags(fragment)) {
				if (i > 0) {
					strTags += " ";
				}

				strTags += tag;
				i++;
			}

			if (TagSelectionDialog.getExtraTags(fragment) == null || TagSelectionDialog.getExtraTags(fragment).size() <= 0) {
				TaskManager.getInstance(fragment.getActivity()).addTask(new MovieTagsAction("Change tags", BaseTask.TaskPriority.NORMAL,
						TagSelectionDialog.getTitle(fragment), TagSelectionDialog.getChannelId(fragment), strTags, true, false, false, false));
			} else {
				int j = 0;

				// Each extra title is paired with the selected tag name at the same index j, so
				// getSelectedTagNames needs at least as many entries as getExtraTags. Only the
				// last task gets true in the argument that follows strTags.
				for (String extraTitle : TagSelectionDialog.getExtraTags(fragment)) {
					TaskManager.getInstance(fragment.getActivity()).addTask(new MovieTagsAction("Change tags " + j, BaseTask.TaskPriority.NORMAL,
							extraTitle, TagSelectionDialog.getSelectedTagNames(fragment).get(j), strTags, j == TagSelectionDialog.getExtraTags(fragment)
							.size() - 1, true, TagSelectionDialog.isAddMode(fragment), TagSelectionDialog.isDeleteMode(fragment)));
					j++;
				}
			}
		} else {
			if (TagSelectionDialog.getPrefs(fragment) != null) {
				TagSelectionDialog.getPrefs(fragment).onListChanged(TagSelectionDialog.getFilteredTags(fragment), TagSelectionDialog.getSelectedTags(fragment),
						TagSelectionDialog.getCheckedMode(fragment));
			}

			if (TagSelectionDialog.getCallback(fragment) != null) {
				TagSelectionDialog.getCallback(fragment).onListChanged(TagSelectionDialog.getFilteredTags(fragment), TagSelectionDialog.getSelectedTags(fragment),
						TagSelectionDialog.getCheckedMode(fragment));
			}
		}
	}
}
