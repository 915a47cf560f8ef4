/*
 * Confirms a search request from the preview dialog. It stores the dialog's callback request in
 * the database under the custom profile id and sends SEARCHREQUEST_CHANGED with that request to
 * EpgManager listeners. It then navigates back and cancels the dialog. The host must be a
 * MainActivity, or the cast before goBack fails.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.searchrequest.SearchEditFragment;

import de.zenrotec.dreamepg.MainActivity;

import java.util.Collections;

public
class SearchConfirmListener implements DialogInterface.OnClickListener {

	public final SearchPreviewDialog search;


	public SearchConfirmListener(final SearchPreviewDialog search) {
		this.search = search;
	}


	@Override
	public
	void onClick(
		final DialogInterface dialogInterface,
		final int which)
	{
		// When updating, the request is saved with the flag set to true. Otherwise
		// SearchEditFragment.copiedRequest (the request as it was before editing) is deleted first, then the request is saved.
		if (SearchPreviewDialog.isUpdating(this.search)) {
			EpgManager.getInstance((Context) this.search.getHostActivity())
					  .database.saveSearchRequests(Collections.singletonList(SearchPreviewDialog.getCallback(
						  this.search)),
								  true,
								  Preferences.getInstance(this.search.getHostActivity())
											 .getCustomProfileId());
			EpgManager.getInstance((Context) this.search.getHostActivity())
					  .notifyListeners("SEARCHREQUEST_CHANGED",
									   SearchPreviewDialog.getCallback(this.search));
		}
		else {
			EpgManager.getInstance((Context) this.search.getHostActivity())
					  .database.deleteSearchRequest(SearchEditFragment.copiedRequest);
			EpgManager.getInstance((Context) this.search.getHostActivity())
					  .database.saveSearchRequests(Collections.singletonList(SearchPreviewDialog.getCallback(
						  this.search)),
								  true,
								  Preferences.getInstance(this.search.getHostActivity())
											 .getCustomProfileId());
			EpgManager.getInstance((Context) this.search.getHostActivity())
					  .notifyListeners("SEARCHREQUEST_CHANGED",
									   SearchPreviewDialog.getCallback(this.search));
		}
		((MainActivity) this.search.getHostActivity()).goBack();
		// The dialog is cancelled only after the navigation back has been requested.
		dialogInterface.cancel();
	}

}
