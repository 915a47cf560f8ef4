/*
 * Click handler for the message form: it reads the duration, type and text and queues a
 * SendMessageTask with the TaskManager. For type 0 on a device whose gateway name contains "open",
 * it also starts a SendTask that waits for the answer.
 */
package app.ui.message;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.backup.DreamFragment;
import app.enigma.web.Enigma2Client;
import app.model2.NetworkInfo2;
import app.tasks.BaseTask;
import app.tasks.SendMessageTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

public class SendClickListener implements View.OnClickListener {
	public final EditText durationField;
	public final Spinner typeSpinner;
	public final EditText descriptionField;
	public final MessageFragment messageFragment;

	public SendClickListener(MessageFragment outerFragment, EditText duration, Spinner type, EditText description) {
		this.messageFragment = outerFragment;
		this.durationField = duration;
		this.typeSpinner = type;
		this.descriptionField = description;
	}

	@Override
	public void onClick(View v) {
		int messageDuration;
		// A blank or non-numeric duration falls back to 10, so "abc" sends 10.
		try {
			messageDuration = Integer.valueOf(durationField.getText().toString());
		} catch (Exception e) {
			messageDuration = 10;
		}
		// The spinner position itself is sent as the message type.
		int messageType = typeSpinner.getSelectedItemPosition();

		TaskManager.getInstance(DreamFragment.mainActivity).addTask(new SendMessageTask("Send message", BaseTask.TaskPriority.NORMAL, descriptionField.getText().toString(), messageType, messageDuration));

		NetworkInfo2 deviceInfo = Enigma2Client.getInstance().deviceInfo;

		// Requires deviceInfo to be present; the gateway check ignores case, so "Open" also
		// matches.
		if (messageType == 0 && deviceInfo != null && deviceInfo.gateway.toLowerCase().contains("open")) {
			// The progress dialog opened here is handed to SendTask, which dismisses it when the
			// wait ends; the message duration also serves as the answer timeout.
			MessageFragment.SendTask sendTask = messageFragment.new SendTask(DreamFragment.mainActivity, messageFragment, ProgressDialog.show(DreamFragment.mainActivity, DreamFragment.mainActivity.getString(R.string.please_wait), DreamFragment.mainActivity.getString(R.string.waiting_for_answer)), messageDuration);
			sendTask.execute();
		}
	}
}
