/*
 * Timer task that runs the owner's auto-switch check once and then cancels the timer it was
 * scheduled on, so it never fires again.
 */
package app.listeners;

import java.util.Timer;
import java.util.TimerTask;

public class CancelTimerTask extends TimerTask {
  public final ProfileAutoSwitcher owner;
  public final Timer timer;

  public CancelTimerTask(ProfileAutoSwitcher outer, Timer timer) {
    this.owner = outer;
    this.timer = timer;
  }

  @Override
  public void run() {
    owner.checkAutoSwitch();
    timer.cancel();
  }
}
