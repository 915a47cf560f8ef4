/*
 * Turns on logging once the About dialog's view has been clicked enough times, counting the clicks
 * in the static AboutDialog.hitCount.
 */
package app.dialogs;

import android.view.View;
import android.widget.Toast;

import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.free.R;

public
class DebugUnlockListener implements View.OnClickListener {

	public final AboutDialog activity;


	public DebugUnlockListener(final AboutDialog activity) {
		this.activity = activity;
	}


	@Override
	public
	void onClick(final View view) {
		// The count is never reset here, so from the fifth click on every click enables logging
		// again, shows the toast and rebuilds the options menu.
		AboutDialog.hitCount++;
		if (AboutDialog.hitCount >= 5) {
			EpgManager.setLoggingState(true, this.activity.getHostActivity());
			try {
				Toast.makeText(this.activity.getHostActivity(), R.string.debug_enabled, Toast.LENGTH_LONG)
					 .show();
			}
			catch (final Exception e) {
			}
			this.activity.getHostActivity()
						 .invalidateOptionsMenu();
		}

	}

}
