/*
 * Task posted to the UI thread after CONTROL_REMOTE_FINISHED; it calls refresh on the fragment's
 * current RemoteControlAdapter.
 */
package app.remote;

public class RemoteFinishedTask implements Runnable{
	public final RemoteControlFragment fragment;

	public RemoteFinishedTask(RemoteControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
        RemoteControlFragment.getRemoteController(this.fragment).refresh();
	}
}
