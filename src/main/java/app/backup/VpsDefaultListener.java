/*
 * Handles the tag dialog's VPS default button by replacing the selection with every tag whose
 * display name passes isPrivilegedChannel, then sending the new names and ids with the checked
 * mode to callback. The index i reads a name from availableTags and an id from allTags, so the two
 * lists must stay parallel. Nothing changes when callback is null.
 */
package app.backup;

import android.content.DialogInterface;

public class VpsDefaultListener implements DialogInterface.OnClickListener
{
	public final TagSelectionDialog tagSelection;

	public VpsDefaultListener(TagSelectionDialog tagSelection)
	{
		this.tagSelection = tagSelection;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		if (TagSelectionDialog.getCallback(tagSelection) != null)
		{
			// Select only VPS Default

			TagSelectionDialog.getFilteredTags(tagSelection).clear();
			TagSelectionDialog.getSelectedTags(tagSelection).clear();

			for (int i = 0; i < TagSelectionDialog.getAvailableTags(tagSelection).size(); i++)
			{

				if (TagSelectionDialog.containsPrivilegedChannel(tagSelection, TagSelectionDialog.getAvailableTags(tagSelection).get(i)))
				{
					TagSelectionDialog.getFilteredTags(tagSelection).add(TagSelectionDialog.getAvailableTags(tagSelection).get(i));
					TagSelectionDialog.getSelectedTags(tagSelection).add(TagSelectionDialog.getAllTags(tagSelection).get(i));
				}
			}

			TagSelectionDialog.getCallback(tagSelection).onListChanged(TagSelectionDialog.getFilteredTags(tagSelection), TagSelectionDialog.getSelectedTags(tagSelection), TagSelectionDialog.getCheckedMode(tagSelection));
		}
	}
}
