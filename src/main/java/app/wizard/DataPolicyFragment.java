/*
 * Wizard page that shows the data policy as HTML in a WebView and asks for consent through a
 * checkbox. attachView renders the page and ticks the box from the stored consent. validate writes
 * the box state back as the consent and lets the wizard continue only when it is ticked.
 */
package app.wizard;

import app.listeners.Preferences;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import app.enigma.web.EpgManager;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.free.R;

import java.io.IOException;

public class DataPolicyFragment extends WizardFragment {

	public Context context;
	public View view;

	@Override
	public boolean onBack() {
		return true;
	}

	@Override
	public boolean validate() {
		CheckBox datapolicy = ((CheckBox) view.findViewById(R.id.checkBoxWizardDataPolicy));
		// Consent is saved before the check, so unticking the box records a refusal even though
		// the page then refuses to advance.
		EpgManager.getInstance(getWizard()).setDataPolicyConsent(getWizard(), datapolicy.isChecked());

		if (!datapolicy.isChecked()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getWizard(),
					android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert);
			alertDialogBuilder.setTitle(R.string.need_datapolicy_title);
			alertDialogBuilder.setMessage(R.string.need_datapolicy_msg);
			alertDialogBuilder.setPositiveButton(R.string.ok, new NoOpClickListener(this));
			try {
				alertDialogBuilder.create().show();
			} catch (Exception e) {

			}
		}

		return datapolicy.isChecked();
	}

	@Override
	public void attachView(View rootView) {
		view = rootView;
		WebView policy = (WebView) rootView.findViewById(R.id.webviewpolicy);
		policy.setBackgroundColor(EpgManager.getInstance(getWizard()).getColorFromAttr(R.color.colorWizardBackground, this.getWizard()));
		String rawContent;
		try {
			// Header colours for the HTML: the default background is swapped for a darker one
			// under either dark theme, with white text in both cases.
			String backColor = "#3f51b5";
			if (EpgManager.getInstance(getWizard()).isDarkTheme() || EpgManager.getInstance(getWizard()).isDarkThemeVariant()) {
				backColor = "#2d5b81";
			}
			// The last argument is a boolean profile preference read under the given key, false
			// when unset.
			rawContent = EpgManager.getInstance(getWizard()).loadLicenseHtml(getWizard(), R.raw.datapolicy, "background-color:" + backColor + ";color:#ffffff", Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9"), false));
			policy.loadDataWithBaseURL(null, rawContent, "text/html", "utf-8", null);
		} catch (IllegalStateException e) {
			//ignore
		}

		CheckBox datapolicy = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDataPolicy);
		datapolicy.setChecked(EpgManager.getInstance(getWizard()).isDataPolicyAccepted(getWizard()));
	}

	public static DataPolicyFragment newInstance(String key) {
		Bundle args = new Bundle();
		args.putString("key", key);
		DataPolicyFragment fragment = new DataPolicyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onPageShown() {
		// Each time the page is shown it sends PURCHASE_REQUESTED to EpgManager's listeners with
		// no payload.
		EpgManager.getInstance(getWizard()).notifyListeners("PURCHASE_REQUESTED", (Object) null);
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizard_01_datapolicy;
	}

}
