/*
 * Opens the tag editor from the tag dialog, handing it the dialog's activity and the dialog itself
 * as its tag service, under the fragment tag "fragment_tag_editor".
 */
package app.backup;

import android.content.DialogInterface;

import app.dialogs.TagEditorDialog;

public class TagEditorOpenListener implements DialogInterface.OnClickListener
{
	public final TagSelectionDialog fragment;

	public TagEditorOpenListener(TagSelectionDialog fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		TagEditorDialog dialogEdit = new TagEditorDialog();
		dialogEdit.activity = fragment.getActivity();
		dialogEdit.tagService = fragment;
		dialogEdit.show(fragment.getFragmentManager(), "fragment_tag_editor");
	}
}
