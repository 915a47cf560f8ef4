/*
 * Carries a remote key, either as a plain name or as a SearchHit with an optional flag and the
 * ImageButton that sent it. Whatever the outcome, execute resets that button's background to the
 * theme's remote_button drawable, then notifies CONTROL_REMOTE_FINISHED with an empty string.
 */
package app.tasks;

import android.app.Activity;
import android.widget.ImageButton;

import app.enigma.web.EpgManager;
import app.model2.SearchHit;

import de.zenrotec.dreamepg.free.R;

public class RemoteButtonTask extends BaseTask
{

	public String remoteName;
	public SearchHit remote;
	public boolean flagged;
	public ImageButton button;
	
	/**
	 * In the name-only form, remote and button stay null and flagged stays false, so execute skips
	 * the background reset.
	 */
	public RemoteButtonTask(String stamping, TaskPriority taskPriority, String remote)
	{
		super(stamping, taskPriority);
		this.remoteName = remote;
	}

	public RemoteButtonTask(String stamping, TaskPriority taskPriority, SearchHit remote, boolean flagged, ImageButton button)
	{
		super(stamping, taskPriority);
		this.remote = remote;
		this.flagged = flagged;
		this.button = button;
	}

	/**
	 * This form leaves flagged false and remoteName null.
	 */
	public RemoteButtonTask(String stamping, TaskPriority taskPriority, SearchHit remote, ImageButton button)
	{
		super(stamping, taskPriority);
		this.remote = remote;

		this.button = button;
	}

	@Override
	public void execute(Activity context)
	{
		boolean succ = isFinished();

		if (button != null)
		{
			button.setBackgroundDrawable(EpgManager.getInstance(context).getThemeDrawable(R.attr.remote_button));
		}

		EpgManager.getInstance(context).notifyListeners("CONTROL_REMOTE_FINISHED", "");
	}

	public SearchHit getRemote()
	{
		return remote;
	}

	public String getRemoteName()
	{
		return remoteName;
	}

	public boolean isFlagged()
	{
		return flagged;
	}
}
