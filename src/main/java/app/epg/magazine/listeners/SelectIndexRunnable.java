package app.epg.magazine.listeners;

public class SelectIndexRunnable implements Runnable {

    public SelectIndexRunnable(EpgMagazineFragment owner, Integer idx) {
        this.owner = owner;
        this.index = idx;
    }

    @Override
    public void run() {
        // Calls selectIndex, not selectItem as SelectItemRunnable does. The index is passed on
        // unchanged.
        EpgMagazineFragment.getMagazineView(owner).selectIndex(index);
    }
    
    public final Integer index;
    public final EpgMagazineFragment owner;
}
