/*
 * Task posted to the UI thread after POWER_TASK_FINISHED; it reruns the fragment's reloadBouquet.
 */
package app.remote;

public class PowerTaskFinishedTask implements Runnable{
	public final RemoteControlFragment fragment;

	public PowerTaskFinishedTask(RemoteControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
        fragment.reloadBouquet();
	}

}
