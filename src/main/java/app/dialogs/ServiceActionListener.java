/*
 * Click handler on the About dialog that asks EpgManager to open the premium link for the dialog's
 * host activity. Its only state is the AboutDialog reference.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import app.enigma.web.EpgManager;

public
class ServiceActionListener implements View.OnClickListener {

	public final AboutDialog activity;


	public ServiceActionListener(final AboutDialog activity) {
		this.activity = activity;
	}


	@Override
	public
	void onClick(final View view) {
		EpgManager.getInstance((Context) this.activity.getHostActivity())
				  .openPremiumLink(this.activity.getHostActivity());

	}

}
