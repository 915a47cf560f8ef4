/*
 * Builds the data-policy dialog. The policy HTML from a raw resource is shown in a WebView, and
 * the buttons depend on the stored consent and on the enabled flag. When consent is already stored
 * and enabled is true, only Close is offered. Otherwise Accept and Decline are shown, plus a
 * purchase button when enabled is false.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.util.Strings;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

import java.io.IOException;

public class DataPolicyDialog extends BaseDialogFragment {

	public boolean enabled = true;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final View view = Strings.inflate(this, R.layout.fragment_dialog_datapolicy, null);
		final WebView webViewPolicy = (WebView) view.findViewById(R.id.webviewpolicy);

		// If loading throws IllegalStateException, the WebView stays empty and the dialog still
		// opens.
		try {
			final String policytext = EpgManager.getInstance(this.getHostActivity()).loadLicenseHtml(
					this.getHostActivity(), R.raw.datapolicy, "background-color:#ffffff;color:#000000", this.enabled);
			webViewPolicy.loadDataWithBaseURL(null, policytext, "text/html", "utf-8", null);
		} catch (final IllegalStateException e1) {
			// ignore error
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getHostActivity())
				.setTitle(R.string.datapolicy).setView(view).setCancelable(true);

		if (EpgManager.getInstance(this.getHostActivity()).isDataPolicyAccepted(this.getHostActivity()) && this.enabled) {
			builder.setPositiveButton(R.string.close, new CloseDataPolicyListener(this));
		} else {
			builder.setPositiveButton(R.string.accept, new ConsentAcceptListener(this))
					.setNegativeButton(R.string.decline, new DataPolicyDeclineListener(this));
			if (!this.enabled) {
				builder.setNeutralButton(R.string.buy_adfree, new PurchaseRequestListener(this));
			}
		}
		final AlertDialog dialog = builder.create();
		// This overrides the builder's setCancelable(true), and the key listener also consumes
		// Back, so only a button can close the dialog.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new BackKeyDismissListener(this));

		return dialog;
	}

	public static boolean isEnabled(final DataPolicyDialog owner) {
		return owner.enabled;
	}

}
