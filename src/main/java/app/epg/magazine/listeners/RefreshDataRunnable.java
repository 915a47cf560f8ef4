package app.epg.magazine.listeners;

public class RefreshDataRunnable implements Runnable {

    public RefreshDataRunnable(EpgMagazineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The timer rows are rebuilt first, so reloaded entries never mix with stale ones.
        EpgMagazineFragment.getMagazineView(owner).buildTimerChannels();
        EpgMagazineFragment.getMagazineView(owner).reloadCurrent();
    }

    public final EpgMagazineFragment owner;
}
