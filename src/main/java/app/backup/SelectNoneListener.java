/*
 * Handles the tag dialog's select-none button by sending empty name and id lists, with the
 * dialog's checked mode, to prefs and then to callback. Each target that is not null is notified,
 * each with its own new empty lists, so a fragment set as both prefs and callback receives the
 * change twice.
 */
package app.backup;

import android.content.DialogInterface;

import java.util.ArrayList;

public class SelectNoneListener implements DialogInterface.OnClickListener
{
	public final TagSelectionDialog tagSelection;

	public SelectNoneListener(TagSelectionDialog tagSelection)
	{
		this.tagSelection = tagSelection;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		if (TagSelectionDialog.getPrefs(tagSelection) != null)
			TagSelectionDialog.getPrefs(tagSelection).onListChanged(new ArrayList<String>(), new ArrayList<String>(), TagSelectionDialog.getCheckedMode(tagSelection));

		if (TagSelectionDialog.getCallback(tagSelection) != null)
			TagSelectionDialog.getCallback(tagSelection).onListChanged(new ArrayList<String>(), new ArrayList<String>(), TagSelectionDialog.getCheckedMode(tagSelection));
	}
}
