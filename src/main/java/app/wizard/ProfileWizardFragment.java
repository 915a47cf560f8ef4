/*
 * Wizard page for naming a connection profile and choosing its type, either creating a new profile
 * or editing the current one. attachView must run first: for a new profile it picks the next free
 * id, clears stale settings for it, makes it active and fills the form, and it stores the view in
 * the static rootView that validate reads. validate checks the name, rewrites the comma-separated
 * lists profile_list and profile_keys, which stay aligned by position, and saves name, type and
 * autoswitch into the profile.
 */
package app.wizard;

import app.listeners.Preferences;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.enigma.web.EpgManager;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class ProfileWizardFragment extends WizardFragment {

	public static View rootView;

	@Override
	public boolean validate() {
		EditText edittext = ((EditText) rootView.findViewById(R.id.editTextWizardProfileName));
		RadioButton radioButtonExternal = ((RadioButton) rootView.findViewById(R.id.radioButtonProfileExternal));

		// Duplicates are refused only when creating; the name is compared with its commas removed
		// because commas separate the stored list.
		if (getWizard().isNewProfile() && Preferences.getInstance(getWizard()).getProfileNames().contains(edittext.getText().toString().replace(",", ""))) {
			EpgManager.getInstance(getWizard()).showMessage(R.string.profile_exists_title, R.string.profile_exists_msg, getWizard());
			return false;
		} else if (edittext.getText().toString().replace(",", "").length() > 0) {
			if (getWizard().isNewProfile()) {
				Preferences config = Preferences.getInstance(getWizard());
				int profileId = getWizard().getProfileId();
				String name = edittext.getText().toString();
				List<String> names = config.getProfileNames();
				List<String> keys = config.getProfileIds();
				// Id and name are appended together, so index i of both lists describes the same
				// profile.
				keys.add("" + profileId);
				names.add(name.replace(",", ""));
				// Joins with commas and no trailing separator, e.g. names Home and Work become
				// Home,Work.
				String namesAsString = "";
				for (String n : names) {
					if (namesAsString.length() == 0) {
						namesAsString = n;
					} else {
						namesAsString = namesAsString + "," + n;
					}
				}
				String keysAsString = "";
				for (String k : keys) {
					if (keysAsString.length() == 0) {
						keysAsString = k;
					} else {
						keysAsString = keysAsString + "," + k;
					}
				}
				// profile_list and profile_keys are written as plain keys shared by all profiles
				// and committed synchronously before listeners hear that the list changed.
				SharedPreferences.Editor editor = Preferences.peekInstance().getEditor();
				editor.putString("profile_list", namesAsString);
				editor.putString("profile_keys", keysAsString);
				editor.commit();
				EpgManager.log("Profile saved: " + profileId + "/" + name, false, false, false);
				EpgManager.getInstance(config.context).notifyListeners("PROFILE_LIST_CHANGED", (Object) null);
				// Clears the wizard's new-profile flag, so a repeat validate takes the rename
				// branch below instead of appending the profile again.
				getWizard().setNewProfile(false);
			} else {
				Preferences config = Preferences.getInstance(getWizard());
				int profileId = getWizard().getProfileId();
				String name = edittext.getText().toString();
				List<String> names = config.getProfileNames();
				List<String> keys = config.getProfileIds();
				// Renames in place: the name at the position of this profile's id is replaced; if
				// the id isn't listed, both lists are written back unchanged.
				int pos = 0;
				for (String entry : keys) {
					if (entry.equals("" + profileId)) {
						names.set(pos, name.replace(",", ""));
					}
					pos++;
				}
				String namesString = "";
				for (String n : names) {
					if (namesString.length() == 0) {
						namesString = n;
					} else {
						namesString = namesString + "," + n;
					}
				}
				String keysString = "";
				for (String k : keys) {
					if (keysString.length() == 0) {
						keysString = k;
					} else {
						keysString = keysString + "," + k;
					}
				}
				SharedPreferences.Editor editor = Preferences.peekInstance().getEditor();
				editor.putString("profile_list", namesString);
				editor.putString("profile_keys", keysString);
				editor.commit();
				EpgManager.log("Profile saved changed: " + profileId + "/" + name, false, false, false);
				EpgManager.getInstance(config.context).notifyListeners("PROFILE_LIST_CHANGED", (Object) null);
			}
			// The per-profile name keeps the text as typed, commas included; only the list copy is
			// stripped.
			Preferences.getInstance(getWizard()).putProfileString("profile_name", edittext.getText().toString());
			// Type defaults to Other, becomes External when that button is checked, and profile 0
			// is always Default; e.g. profile 0 with External checked is saved as Default.
			String mStrProfileType = "Other";
			if (radioButtonExternal.isChecked()) {
				mStrProfileType = "External";
			}
			if (getWizard().getProfileId() == 0) {
				mStrProfileType = "Default";
			}
			Preferences.getInstance(getWizard()).putProfileString("profile_type", mStrProfileType);
			CheckBox autoSwitch = ((CheckBox) rootView.findViewById(R.id.checkBoxWizardAutoSwitch));
			// Autoswitch is saved only for Other profiles; for the others the stored value stays
			// as it was.
			if ("Other".equals(mStrProfileType)) {
				Preferences.getInstance(getWizard()).putProfileBoolean("autoswitch", autoSwitch.isChecked());
			}
		} else {
			EpgManager.getInstance(getWizard()).showMessage(R.string.profile_empty_title, R.string.profile_empty_msg, getWizard());
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void attachView(View rootView) {
		if (getWizard().isNewProfile()) {
			((TextView) rootView
					.findViewById(R.id.mi_title)).setText(getAppResources().getString(R.string.create_profile));
		} else {
			((TextView) rootView
					.findViewById(R.id.mi_title)).setText(getAppResources().getString(R.string.edit_profile));
		}
		ProfileWizardFragment.rootView = rootView;
		EpgManager.debugLogging = true;
		final EditText edittext = ((EditText) rootView.findViewById(R.id.editTextWizardProfileName));
		RadioButton radioButtonExternal = ((RadioButton) rootView
				.findViewById(R.id.radioButtonProfileExternal));
		RadioButton radioButtonOther = ((RadioButton) rootView
				.findViewById(R.id.radioButtonOtherReceiver));


		final CheckBox autoSwitch = ((CheckBox) rootView.findViewById(R.id.checkBoxWizardAutoSwitch));
		if (getWizard().isNewProfile()) {
			WizardActivityMaterial wiz = getWizard();
			Preferences config = Preferences.getInstance(getWizard());
			// New id is one more than the largest existing id and never below 2: ids 0 and 3 give
			// 4, no ids give 2. A non-numeric id makes Integer.valueOf throw
			// NumberFormatException.
			int profileId = 1;
			List<String> profileKeys = config.getProfileIds();
			for (String key : profileKeys) {
				if (Integer.valueOf(key) > profileId) {
					profileId = Integer.valueOf(key);
				}
			}
			profileId = profileId + 1;
			// clear any leftover settings stored for the new profile id
			SharedPreferences.Editor editor = Preferences.peekInstance().getEditor();
			// Removes each name in config.profileKeys suffixed with an underscore and the new id,
			// e.g. profile_name with id 4 gives profile_name_4.
			for (String key : config.profileKeys) {
				editor.remove(key + "_" + profileId);
			}
			editor.commit();
			wiz.setProfileId(profileId);
			// The new id becomes the active profile before the fields below read per-profile
			// values.
			Preferences.getInstance(getWizard()).setActiveProfile(getWizard().getProfileId());
			autoSwitch.setChecked(false);
		} else {
			Preferences.getInstance(getWizard()).setActiveProfile(getWizard().getProfileId());
			Preferences config = Preferences.getInstance(getWizard());
			autoSwitch.setChecked((config.getPrefs().getBoolean(config.toProfileKey("autoswitch"), false)));
		}
		final TextView profileType = ((TextView) rootView.findViewById(R.id.textViewProfileType));

		// Profile 0 falls back to the default_profile string for its name and hides the type
		// controls and autoswitch.
		if (getWizard().getProfileId() == 0) {
			String defaultName = getWizard().getString(R.string.default_profile);
			Preferences config = Preferences.getInstance(getWizard());
			edittext.setText(config.getPrefs()
					.getString(config.toProfileKey("profile_name"), defaultName));
			edittext.setEnabled(true);
			radioButtonOther.setVisibility(View.GONE);
			radioButtonExternal.setVisibility(View.GONE);
			profileType.setVisibility(View.GONE);
			autoSwitch.setVisibility(View.GONE);
		} else {
			Preferences config = Preferences.getInstance(getWizard());
			edittext.setText(config.getPrefs()
					.getString(config.toProfileKey("profile_name"), ""));
			edittext.setEnabled(true);
			radioButtonOther.setVisibility(View.VISIBLE);
			radioButtonExternal.setVisibility(View.VISIBLE);
			profileType.setVisibility(View.VISIBLE);
		}
		Preferences config = Preferences.getInstance(getWizard());
		// A profile with no stored type is shown as External, with autoswitch hidden.
		String type = config.getPrefs().getString(config.toProfileKey("profile_type"), "External");
		if ("Other".equals(type)) {
			radioButtonOther.setChecked(true);
			autoSwitch.setVisibility(View.VISIBLE);

		} else {
			radioButtonExternal.setChecked(true);
			autoSwitch.setVisibility(View.GONE);
		}

		// Keeps autoswitch visibility in step with the radio buttons: shown for Other, hidden for
		// External.
		radioButtonOther.setOnCheckedChangeListener(new CheckVisibilityListener(this, autoSwitch));
		radioButtonExternal.setOnCheckedChangeListener(new InverseVisibilityListener(this, autoSwitch));

		this.getWizard().hideKeyboard();

	}

	public static ProfileWizardFragment newInstance(String key) {
		Bundle args = new Bundle();
		args.putString("key", key);
		ProfileWizardFragment fragment = new ProfileWizardFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizard_00_profile;
	}

}
