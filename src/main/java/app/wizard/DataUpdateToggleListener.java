/*
 * Reacts to the data-update master checkbox on the streaming wizard page by showing or hiding
 * time, interval, zap and connection controls. Each control's visibility is the new checked state,
 * sometimes combined with a second condition: the update checkbox, the auto checkbox, or the
 * owner's local-network check. After the visibility changes, focus moves to the time field.
 * Turning the box on also shows the owner's transcoding warning.
 */
package app.wizard;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class DataUpdateToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final StreamingWizardPage owner;
	public final EditText timeField;
	public final CheckBox updateCheck;
	public final Spinner intervalSpinner;
	public final Spinner zapBeforeSpinner;
	public final Spinner channelSpinner;
	public final TextView intervalLabel;
	public final TextView zapBeforeLabel;
	public final TextView channelLabel;
	public final Spinner intervalUnitSpinner;
	public final Spinner zapBeforeUnitSpinner;
	public final TextView timeLabel;
	public final TextView updateLabel;
	public final TextView dateLabel;
	public final TextView zapLabel;
	public final CheckBox autoCheck;
	public final TextView autoLabel;
	public final EditText urlField;
	public final EditText portField;

	public DataUpdateToggleListener(StreamingWizardPage owner, EditText timeField, CheckBox updateCheck, Spinner intervalSpinner, Spinner zapBeforeSpinner, Spinner channelSpinner, TextView intervalLabel, TextView zapBeforeLabel, TextView channelLabel, Spinner intervalUnitSpinner, Spinner zapBeforeUnitSpinner, TextView timeLabel, TextView updateLabel, TextView dateLabel, TextView zapLabel, CheckBox autoCheck, TextView autoLabel, EditText urlField, EditText portField) {
		this.owner = owner;
		this.timeField = timeField;
		this.updateCheck = updateCheck;
		this.intervalSpinner = intervalSpinner;
		this.zapBeforeSpinner = zapBeforeSpinner;
		this.channelSpinner = channelSpinner;
		this.intervalLabel = intervalLabel;
		this.zapBeforeLabel = zapBeforeLabel;
		this.channelLabel = channelLabel;
		this.intervalUnitSpinner = intervalUnitSpinner;
		this.zapBeforeUnitSpinner = zapBeforeUnitSpinner;
		this.timeLabel = timeLabel;
		this.updateLabel = updateLabel;
		this.dateLabel = dateLabel;
		this.zapLabel = zapLabel;
		this.autoCheck = autoCheck;
		this.autoLabel = autoLabel;
		this.urlField = urlField;
		this.portField = portField;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the master state arrives as an argument. The sub-checkboxes are read when the
		// master box changes, and their state at that moment decides the gated views.
		timeField.setVisibility(owner.toVisibility(isChecked));
		updateCheck.setVisibility(owner.toVisibility(isChecked));
		// Example: with the master checked and updateCheck unchecked, timeField and intervalLabel
		// are shown, while the interval, zap-before and channel spinners stay hidden.
		intervalSpinner.setVisibility(owner.toVisibility(isChecked && updateCheck.isChecked()));
		zapBeforeSpinner.setVisibility(owner.toVisibility(isChecked && updateCheck.isChecked()));
		channelSpinner.setVisibility(owner.toVisibility(isChecked && updateCheck.isChecked()));
		intervalLabel.setVisibility(owner.toVisibility(isChecked));
		// The zap-before label and its unit spinner also need the owner's local-network check,
		// which is evaluated separately for each of the two calls.
		zapBeforeLabel.setVisibility(owner.toVisibility(isChecked && StreamingWizardPage.isLocalNetwork(owner)));
		channelLabel.setVisibility(owner.toVisibility(isChecked));
		intervalUnitSpinner.setVisibility(owner.toVisibility(isChecked));
		zapBeforeUnitSpinner.setVisibility(owner.toVisibility(isChecked && StreamingWizardPage.isLocalNetwork(owner)));
		timeLabel.setVisibility(owner.toVisibility(isChecked && updateCheck.isChecked()));
		updateLabel.setVisibility(owner.toVisibility(isChecked && updateCheck.isChecked()));
		dateLabel.setVisibility(owner.toVisibility(isChecked && updateCheck.isChecked()));
		// The auto checkbox gates these four views, while the auto checkbox itself is shown
		// according to the master state alone.
		zapLabel.setVisibility(owner.toVisibility(isChecked && autoCheck.isChecked()));
		autoLabel.setVisibility(owner.toVisibility(isChecked && autoCheck.isChecked()));
		urlField.setVisibility(owner.toVisibility(isChecked && autoCheck.isChecked()));
		portField.setVisibility(owner.toVisibility(isChecked && autoCheck.isChecked()));
		autoCheck.setVisibility(owner.toVisibility(isChecked));
		// Focus goes to the time field after the visibility updates, on both checking and
		// unchecking.
		timeField.requestFocus();

		// The transcoding warning appears only when the box becomes checked, after the views are
		// updated.
		if (isChecked) {
			StreamingWizardPage.showTranscodingWarning(owner);
		}
	}
}
