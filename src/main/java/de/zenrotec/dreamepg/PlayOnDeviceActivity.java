/*
 * Takes a shared text or a viewed link, queues it as a high-priority PlayUrlTask and closes
 * without showing any UI. ACTION_SEND takes the URL from the text extra and the title from the
 * subject; ACTION_VIEW uses the data URI with the default title.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.PlayUrlTask;
import app.tasks.TaskManager;

public class PlayOnDeviceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EpgManager.log("PlayOnDreamActivity", false, false, false);
		String url = null;
		String title = "dream EPG";

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			url = extras.getString(Intent.EXTRA_TEXT);
			// A share without a subject leaves title null rather than the default.
			title = extras.getString(Intent.EXTRA_SUBJECT);
		}

		else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			url = intent.getDataString();
		}

		if (url != null) {
			TaskManager.getInstance(PlayOnDeviceActivity.this).addTask(
					new PlayUrlTask("Play on device",
							BaseTask.TaskPriority.HIGH, url, title));
			finish();

		} else {
			finish();
		}

	}

}
