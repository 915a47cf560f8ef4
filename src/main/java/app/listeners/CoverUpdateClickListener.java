/*
 * Handles the "yes" answer of the cover-update confirmation by resetting the stored covers and
 * queueing a background CoverUpdateTask.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.CoverUpdateTask;
import app.tasks.TaskManager;

public class CoverUpdateClickListener implements DialogInterface.OnClickListener
{
	public final CoverUpdatePreferenceListener owner;

	public CoverUpdateClickListener(CoverUpdatePreferenceListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Covers are reset before the task is queued, so the update starts from the reset state.
		EpgManager.getInstance((Context) owner.fragment.getActivity()).database.resetCovers();
		TaskManager.getInstance(owner.fragment.getActivity()).addTask(new CoverUpdateTask("Cover Update", BaseTask.TaskPriority.BACKGROUND));
	}
}
