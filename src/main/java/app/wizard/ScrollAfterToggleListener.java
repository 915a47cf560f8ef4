/*
 * When the watched checkbox changes, shows or hides three spinners and then scrolls the page to
 * its bottom so that controls just shown come into view.
 */
package app.wizard;

import de.zenrotec.dreamepg.free.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Spinner;

public class ScrollAfterToggleListener implements CompoundButton.OnCheckedChangeListener {

	public final StreamingWizardPage owner;
	public final Spinner channelSpinner;
	public final CheckBox enableCheck;
	public final View rootView;
	public final Spinner intervalSpinner;
	public final Spinner zapSpinner;

	public ScrollAfterToggleListener(StreamingWizardPage owner, Spinner channelSpinner, CheckBox enableCheck, Spinner intervalSpinner, Spinner zapSpinner, View rootView) {
		this.owner = owner;
		this.channelSpinner = channelSpinner;
		this.enableCheck = enableCheck;
		this.intervalSpinner = intervalSpinner;
		this.zapSpinner = zapSpinner;
		this.rootView = rootView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The channel spinner also needs enableCheck to be checked, while the interval and zap
		// spinners follow the toggled state alone.
		channelSpinner.setVisibility(owner.toVisibility(isChecked && enableCheck.isChecked()));
		intervalSpinner.setVisibility(owner.toVisibility(isChecked));
		zapSpinner.setVisibility(owner.toVisibility(isChecked));

		// The scroll is posted rather than run at once, so it runs after the visibility changes
		// have been laid out and the scroll height includes them.
		final ScrollView sv =(ScrollView) rootView.findViewById(R.id.scrollView);
		sv.post(new ScrollToBottom(this, sv));
	}

}
