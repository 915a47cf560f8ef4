/*
 * Wraps a call to the owner's populateTree so it can be passed wherever a Runnable is expected.
 */
package app.dialogs;

public class TreeDialogRunnable implements Runnable {

	public final RecordingPathDialog3 owner;

	public TreeDialogRunnable(final RecordingPathDialog3 _owner) {
		this.owner = _owner;
	}

	@Override
	public void run() {
		this.owner.populateTree();
	}

}
