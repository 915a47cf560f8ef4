/*
 * Timer job for the signal screen's automatic refresh. Whenever the fragment is the current one,
 * each tick logs and queues a PlayerTask named "Signal". The selection listeners remove tasks by
 * that name before zapping.
 */
package app.signal;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.PlayerTask;
import app.tasks.TaskManager;

import java.util.TimerTask;

public class AutoRefreshTask extends TimerTask {
    private final SignalFragment fragment;

    public AutoRefreshTask(SignalFragment sf) {
        fragment = sf;
    }

    @Override
    public void run() {
        // Ticks that fire while another fragment is showing queue nothing.
        if (fragment.isCurrentFragment()) {
            EpgManager.log("Signal autorefresh triggered", false, false, false);
            TaskManager.getInstance(DreamFragment.mainActivity).addTask(new PlayerTask("Signal", BaseTask.TaskPriority.NORMAL));
        }
    }
}
