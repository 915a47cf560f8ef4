/*
 * Multi-select bouquet picker that, when its dialog closes with either result, clears the
 * manager's cached bouquets and broadcasts BOUQUET_DATA_CHANGED.
 */
package app.listeners;

import android.preference.MultiSelectListPreference;

import app.enigma.web.EpgManager;

public class BouquetListPreference extends MultiSelectListPreference
{
	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		// The base class saves the selection first, so listeners reacting to the event see the new
		// choice.
		super.onDialogClosed(positiveResult);
		EpgManager.getInstance(getContext()).clearBouquets();
		EpgManager.getInstance(getContext()).notifyListeners("BOUQUET_DATA_CHANGED", (Object) null);
	}

	protected BouquetListPreference()
	{
		super(null);
	}
}
