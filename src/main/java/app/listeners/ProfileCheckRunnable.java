package app.listeners;

/**
 * Runnable that runs its owner's checkAutoSwitch; ProfileAutoSwitcher posts it 5 seconds after a
 * WiFi change.
 */
public class ProfileCheckRunnable implements Runnable {
	
	/**
	 * Der Besitzer
	 */
	public final ProfileAutoSwitcher owner;
	
	/**
	 * Erzeugt das Runnable
	 */
	public ProfileCheckRunnable(ProfileAutoSwitcher owner) {
		this.owner = owner;
	}
	
	
	@Override
	public void run() {
        owner.checkAutoSwitch();
	}
}
