/*
 * On decline, shows a second alert saying the data policy is required. Its OK button does nothing
 * extra, and a DismissRefreshListener runs however that alert is closed.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import de.zenrotec.dreamepg.free.R;

public class DataPolicyDeclineListener implements DialogInterface.OnClickListener {

	public final DataPolicyDialog owner;

	public DataPolicyDeclineListener(final DataPolicyDialog _owner) {
		this.owner = _owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getHostActivity(),
				android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setTitle(R.string.need_datapolicy_title);
		builder.setMessage(R.string.need_datapolicy_msg);
		builder.setPositiveButton(R.string.ok, new NoOpClickListener(this));
		builder.setOnDismissListener(new DismissRefreshListener(this));

		// Errors while creating or showing the alert are ignored, so a failure leaves no message
		// on screen.
		try {
			final android.support.v7.app.AlertDialog alert = builder.create();
			alert.show();
		} catch (final Exception e) {
		}
	}

}
