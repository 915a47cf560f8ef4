/*
 * When run, re-applies the owner fragment's bouquet by passing getBouquet() straight back into
 * setBouquet2.
 */
package app.epg.magazine.listeners;

public class RefreshOwnerRunnable implements Runnable {

    public RefreshOwnerRunnable(EpgMagazineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.setBouquet2(owner.getBouquet());
    }

    public final EpgMagazineFragment owner;
}
