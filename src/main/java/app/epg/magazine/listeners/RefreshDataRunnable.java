package app.epg.magazine.listeners;

public class RefreshDataRunnable implements Runnable {

    public RefreshDataRunnable(EpgMagazineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Events are cleared first, so reloaded entries never mix with stale ones.
        EpgMagazineFragment.getMagazineView(owner).clearEvents();
        EpgMagazineFragment.getMagazineView(owner).reloadEvents();
    }

    public final EpgMagazineFragment owner;
}
