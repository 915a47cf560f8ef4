/*
 * Multiple-choice dialog of tags, built from two parallel lists: allTags holds the ids and
 * availableTags the names shown at the same index. Callers fill the fields or setters before
 * showing it; onCreateDialog then derives filteredTags (the names of the selected ids) and the
 * check marks, and picks the title and at most one neutral button from the mode flags. The button
 * listeners reach the shared lists through the static accessors and report back through prefs or
 * callback.
 */
package app.backup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;


import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class TagSelectionDialog extends DialogFragment
{

	/**
	 * Passed unchanged to onListChanged so the receiver knows what the list is for.
	 */
	public int					checkedMode			= 0;

	public AlertDialog			dialog;

	public int					titleResId			= R.string.selection;

	public DreamFragment		prefs;

	public DreamFragment		callback;

	public String				channelId;

	public List<String>		allTags;

	/**
	 * Tag ids that start out checked.
	 */
	public List<String>		selectedTags		= new ArrayList<String>();

	/**
	 * Display names of the selected tags; left null until onCreateDialog fills it, and the VPS
	 * default button rebuilds it.
	 */
	public List<String>		filteredTags		= null;

	/**
	 * Display names parallel to allTags; when null it becomes a copy of allTags, so the ids are
	 * shown as they are.
	 */
	public List<String>		availableTags;

	public List<String>		extraTags;

	public String				title;

	public List<String>		selectedTagNames;

	public boolean				showVps;

	public boolean				selectNoneEnabled	= false;
	public boolean				tagEditorEnabled	= false;

	public boolean				deleteMode;

	public boolean				addMode;

	public boolean				allowDuplicates		= false;

	/**
	 * allTags must be set before the dialog is shown, since both arrays are sized from it.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), EpgManager.getInstance((Context) getActivity()).getAlertDialogTheme());
		String[] tagNames = new String[allTags.size()];
		boolean[] selection = new boolean[allTags.size()];

		if (availableTags == null)
			availableTags = new ArrayList<String>(allTags);

		// Each selected id found in allTags is mapped to the name at its index, while unknown ids
		// are kept as they are: allTags [a, b], names [A, B], selected [b, x] gives [B, x].
		if (filteredTags == null)
		{
			filteredTags = new ArrayList<String>();

			for (String tagId : selectedTags)
			{
				if (allTags.contains(tagId))
				{
					filteredTags.add(availableTags.get(allTags.indexOf(tagId)));
				}
				else
					filteredTags.add(tagId);
			}
		}

		int i = 0;
		// availableTags must be no longer than allTags, because tagNames has allTags.size() slots.
		for (String s : availableTags)
		{
			tagNames[i] = s;
			i++;
		}

		i = 0;
		// An item is checked when its id at the same index is selected; in the example above only
		// index 1 is checked.
		for (String s : allTags)
		{
			selection[i] = selectedTags.contains(s);
			i++;
		}

		builder.setMultiChoiceItems(tagNames, selection, new TagSelectionListener(this));

		// Add mode takes precedence over delete mode for the title; with neither set, titleResId
		// keeps its current value.
		if (addMode)
		{
			titleResId = R.string.menu_movie_tags_add;
		}
		else if (deleteMode)
		{
			titleResId = R.string.menu_movie_tags_delete;
		}

		builder.setTitle(titleResId);

		builder.setPositiveButton(R.string.ok, new TagChangeListener(this));

		builder.setNegativeButton(R.string.cancel, new EmptyDialogClickListener(this));

		// The neutral slot holds one button, in this order of precedence: select-none, then the
		// tag editor (only outside add and delete modes), then VPS default.
		if (selectNoneEnabled)
			builder.setNeutralButton(R.string.select_none, new SelectNoneListener(this));
		else if (tagEditorEnabled && !addMode && !deleteMode)
			builder.setNeutralButton(R.string.tag_editor_btn, new TagEditorOpenListener(this));
		else if (this.showVps)
			builder.setNeutralButton(R.string.vps_default, new VpsDefaultListener(this));

		dialog = builder.create();

		return dialog;
	}

	/**
	 * Case-insensitive prefix test against a fixed list of broadcaster names: "ZDFneo" matches on
	 * ZDF, and since the test is only on the prefix, any name starting with "BR" or "SR" matches
	 * too. A null name throws.
	 */
	public final boolean isPrivilegedChannel(String channelName)
	{
		boolean privilegedChannel = channelName.toUpperCase().startsWith("DAS ERSTE") || channelName.toUpperCase().startsWith("ZDF") || channelName.toUpperCase().startsWith("ARTE")
				|| channelName.toUpperCase().startsWith("BR") || channelName.toUpperCase().startsWith("ARD") || channelName.toUpperCase().startsWith("3SAT")
				|| channelName.toUpperCase().startsWith("HR") || channelName.toUpperCase().startsWith("KIKA") || channelName.toUpperCase().startsWith("ORF")
				|| channelName.toUpperCase().startsWith("SERVUS") || channelName.toUpperCase().startsWith("PHOENIX") || channelName.toUpperCase().startsWith("RBB")
				|| channelName.toUpperCase().startsWith("SRF") || channelName.toUpperCase().startsWith("SR") || channelName.toUpperCase().startsWith("SWR")
				|| channelName.toUpperCase().startsWith("TELE") || channelName.toUpperCase().startsWith("WDR") || channelName.toUpperCase().startsWith("NDR");

		return privilegedChannel;
	}

	public static boolean containsPrivilegedChannel(TagSelectionDialog tagSelection, String channelName)
	{
		return tagSelection.isPrivilegedChannel(channelName);
	}

	/**
	 * These static accessors expose the dialog's state to the listener classes, which read and
	 * change the returned lists directly.
	 */
	public static List<String> getAllTags(TagSelectionDialog tagSelection)
	{
		return tagSelection.allTags;
	}

	public static List<String> getSelectedTags(TagSelectionDialog tagSelection)
	{
		return tagSelection.selectedTags;
	}

	public static String getChannelId(TagSelectionDialog tagSelection)
	{
		return tagSelection.channelId;
	}

	public static DreamFragment getPrefs(TagSelectionDialog tagSelection)
	{
		return tagSelection.prefs;
	}

	public static int getCheckedMode(TagSelectionDialog tagSelection)
	{
		return tagSelection.checkedMode;
	}

	public static DreamFragment getCallback(TagSelectionDialog tagSelection)
	{
		return tagSelection.callback;
	}

	public static List<String> getAvailableTags(TagSelectionDialog tagSelection)
	{
		return tagSelection.availableTags;
	}

	public static List<String> getFilteredTags(TagSelectionDialog tagSelection)
	{
		return tagSelection.filteredTags;
	}

	public static boolean isAllowDuplicates(TagSelectionDialog tagSelection)
	{
		return tagSelection.allowDuplicates;
	}

	public static List<String> getExtraTags(TagSelectionDialog tagSelection)
	{
		return tagSelection.extraTags;
	}

	public static List<String> getSelectedTagNames(TagSelectionDialog tagSelection)
	{
		return tagSelection.selectedTagNames;
	}

	public static boolean isAddMode(TagSelectionDialog tagSelection)
	{
		return tagSelection.addMode;
	}

	public static boolean isDeleteMode(TagSelectionDialog tagSelection)
	{
		return tagSelection.deleteMode;
	}

	public static String getTitle(TagSelectionDialog tagSelection)
	{
		return tagSelection.title;
	}

	public void setAddMode(boolean addMode)
	{
		this.addMode = addMode;
	}

	public void setAllTags(List<String> allTags)
	{
		this.allTags = allTags;
	}

	/**
	 * Turning the tag editor on or off always disables select-none, because select-none would
	 * otherwise take the neutral button first.
	 */
	public void setTagEditorEnabled(boolean tagEditorEnabled)
	{
		this.selectNoneEnabled = false;
		this.tagEditorEnabled = tagEditorEnabled;
	}

	/**
	 * Keeps the caller's list, not a copy. With addToList, each non-blank id missing from allTags
	 * is appended to allTags and to availableTags, using the id as its name, so the two lists stay
	 * parallel; allTags must be a list that can grow.
	 */
	public void setSelectedTags(List<String> selectedTags, boolean addToList)
	{
		this.selectedTags = selectedTags;

		if (addToList)
			for (String tagId : this.selectedTags)
			{
				if (allTags != null && !allTags.contains(tagId) && tagId.trim().length() > 0)
				{
					allTags.add(tagId);
					if (availableTags != null)
						availableTags.add(tagId);
				}
			}
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDeleteMode(boolean deleteMode)
	{
		this.deleteMode = deleteMode;
	}

	public void setSelectedTagNames(List<String> selectedTagNames)
	{
		this.selectedTagNames = selectedTagNames;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public void setPrefs(DreamFragment prefs)
	{
		this.prefs = prefs;
	}

	public void setCheckedMode(int checkedMode)
	{
		this.checkedMode = checkedMode;
	}

	public void setAllowDuplicates(boolean allowDuplicates)
	{
		this.allowDuplicates = allowDuplicates;
	}

	public void setExtraTags(List<String> extraTags)
	{
		this.extraTags = extraTags;
	}
}
