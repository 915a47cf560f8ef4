/*
 * Maps a power popup menu choice to an action by the position of its title in menuTitles. Position
 * 5 opens the wake-on-LAN dialog, positions 2, 3 and 4 ask for confirmation with that same code,
 * and position 6 asks with code 5. Every other position, including menuTitles.length when no title
 * matches, queues a high-priority PowerCommandTask with the position as its command.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.tasks.BaseTask;
import app.tasks.PowerCommandTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.MainActivity;

public class PowerMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
	public final MainActivity activity;
	public final String[] menuTitles;

	public PowerMenuItemListener(MainActivity mainActivity, String[] menuTitles)
	{
		this.activity = mainActivity;
		this.menuTitles = menuTitles;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem)
	{
		int index = 0;
		// The loop stops at the first title equal to the clicked item's title, so duplicate titles
		// resolve to the earliest one.
		for (String title : menuTitles)
		{
			if (title.equals(menuItem.getTitle()))
			{
				break;
			}
			index++;
		}

		if (index == 5)
		{
			activity.showWakeOnLanDialog();
			return false;
		}
		else if (index == 2)
		{
			activity.confirmPowerAction(menuItem.getTitle().toString(), 2);
			return false;
		}
		else if (index == 3)
		{
			activity.confirmPowerAction(menuItem.getTitle().toString(), 3);
			return false;
		}
		else if (index == 4)
		{
			activity.confirmPowerAction(menuItem.getTitle().toString(), 4);
			return false;
		}
		else if (index == 6)
		{
			activity.confirmPowerAction(menuItem.getTitle().toString(), 5);
			return false;
		}

		TaskManager.getInstance(activity).addTask(new PowerCommandTask("Change power", BaseTask.TaskPriority.HIGH, index));
		// Always returns false, leaving the click unconsumed for other handlers.
		return false;
	}
}
