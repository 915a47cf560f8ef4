/*
 * Rename dialog for a bouquet. It reuses the add-bouquet layout with its radio group hidden and
 * prefills the text field with name. The caller must set the fields before the dialog is shown,
 * because RenameClickListener2 reads them through the static getters when OK is pressed. type and
 * url have no setters here, so they keep 0 and null unless assigned directly.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.util.Strings;

import de.zenrotec.dreamepg.free.R;

public
class RenameBouquetDialog extends BaseDialogFragment {

	/**
	 * These fields describe the bouquet being renamed and are passed on unchanged to the save
	 * task.
	 */
	public String sourceId;
	public int    type;
	public String path;
	public String url;
	public boolean editable;


	public static
	String getSourceId(
		final RenameBouquetDialog dialog)
	{
		return dialog.sourceId;
	}


	public static
	int getType(
		final RenameBouquetDialog dialog)
	{
		return dialog.type;
	}


	public static
	String getPath(
		final RenameBouquetDialog dialog)
	{
		return dialog.path;
	}


	public static
	String getUrl(
		final RenameBouquetDialog dialog)
	{
		return dialog.url;
	}


	public static
	boolean isEditable(
		final RenameBouquetDialog dialog)
	{
		return dialog.editable;
	}


	/**
	 * Holds the current name shown in the text field when the dialog is created.
	 */
	public String name;

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		View inflate = Strings.inflate(this, R.layout.fragment_dialog_addbouquet, null);
		EditText editText = (EditText) inflate.findViewById(R.id.editTextBouquet);
		// Hides the radio group so that only the name field of the shared layout is shown.
		inflate.findViewById(R.id.radioGroup)
			   .setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this)).setTitle(R.string.bq_rename)
																								  .setView(inflate)
																								  .setCancelable(true);
		AlertDialog create = builder.setPositiveButton(R.string.ok, new RenameClickListener2(this, editText))
									.setNegativeButton(R.string.cancel, new DialogCancelListener(this))
									.create();
		editText.setText(this.name);
		return create;
	}


	public
	void setEditable(
		final boolean editable)
	{
		this.editable = editable;
	}


	public
	void setName(
		final String name)
	{
		this.name = name;
	}


	public
	void setPath(
		final String path)
	{
		this.path = path;
	}


	public
	void setSourceId(
		final String sourceId)
	{
		this.sourceId = sourceId;
	}
}
