/*
 * Fragment screen with a message form: it inflates a type spinner, a duration field and a text
 * field, and wires the send button to SendClickListener. When that listener expects an answer, it
 * starts the inner SendTask, which waits in the background for an answer code, then dismisses the
 * progress dialog and calls showResultDialog. The event hooks inherited from DreamFragment return
 * an empty list or null here.
 */
package app.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends DreamFragment {

	public View view;

	public MessageFragment() {
	}

	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.actionbar_message);
	}

	@Override
	public View getContentView() {
		return view;
	}

	@Override
	public List<EpgEvent> getEvents() {
		// A new empty list on each call, since this screen shows no events.
		return new ArrayList<EpgEvent>();
	}

	@Override
	public EpgEvent getSelectedEvent() {
		return null;
	}

	@Override
	public void finishAction() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_control_messages, container, false);
		final Spinner sSpinner = (Spinner) view.findViewById(R.id.spinner_sms_type);
		// Preselects type index 1; SendClickListener waits for an answer only when type 0 is
		// chosen.
		sSpinner.setSelection(1);

		EditText messageDuration = (EditText) view.findViewById(R.id.editTextDuration);
		EditText messageDescription = (EditText) view.findViewById(R.id.editTextDescription);

		Button buttonSend = (Button) view.findViewById(R.id.buttonSendMessage);
		// The listener keeps the field views and reads their contents at click time, not now.
		buttonSend.setOnClickListener(new SendClickListener(this, messageDuration, sSpinner, messageDescription));


		return view;
	}

	@Override
	public void reloadBouquet() {
	}

	/**
	 * A non-static inner class, so it must be created through an instance, as SendClickListener
	 * does with messageFragment.new SendTask.
	 */
	class SendTask extends AsyncTask<String, Void, Boolean> {
		public final Activity activity;
		public final DialogInterface dialog;
		public final MessageFragment outerFragment;
		public final int timeoutSecs;
		/**
		 * Filled by doInBackground and read by onPostExecute, which uses it in place of the
		 * Boolean result.
		 */
		public int resultCode;

		public SendTask(Activity activity, MessageFragment outerFragment, DialogInterface dialog, int timeoutSecs) {
			this.activity = activity;
			this.outerFragment = outerFragment;
			this.dialog = dialog;
			this.timeoutSecs = timeoutSecs;
		}

		@Override
		public Boolean doInBackground(String... params) {
			// Blocks on the worker thread for up to the given timeout; the Boolean returned stays
			// null.
			resultCode = EpgManager.getInstance(activity).getMessageAnswer(timeoutSecs);
			return null;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Runs on the UI thread once the wait ends: the progress dialog is closed first, then
			// the answer is shown.
			this.dialog.dismiss();

			outerFragment.showResultDialog(resultCode);
		}
	}

	/**
	 * Builds the answer dialog with the theme from EpgManager on the shared main activity.
	 */
	public void showResultDialog(int result) {
		int theme = EpgManager.getInstance(mainActivity).getAlertDialogTheme();
		AlertDialog.Builder mAlertParams = new AlertDialog.Builder(mainActivity, theme);

		mAlertParams.setTitle(mainActivity.getString(R.string.send_sms_hint));

		// Negative codes mean a timeout, 0 means no and 1 means yes; any other value leaves the
		// dialog with only its title and close button.
		if (result < 0) {
			mAlertParams.setMessage(mainActivity.getString(R.string.answer_timeout));
		} else if (result == 0) {
			mAlertParams.setMessage(mainActivity.getString(R.string.answer_no));
		} else if (result == 1) {
			mAlertParams.setMessage(mainActivity.getString(R.string.answer_yes));
		}

		mAlertParams.setPositiveButton(mAlertParams.getContext().getText(R.string.close), null);

		AlertDialog dialog = mAlertParams.create();
		dialog.show();
	}
}
