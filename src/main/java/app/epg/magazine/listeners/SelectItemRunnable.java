/*
 * Defers a height change: when run, the captured index value is applied to the owner's magazine
 * view as its new height.
 */
package app.epg.magazine.listeners;

public class SelectItemRunnable implements Runnable {

    public SelectItemRunnable(EpgMagazineFragment owner, Integer idx) {
        this.owner = owner;
        this.index = idx;
    }

    @Override
    public void run() {
        EpgMagazineFragment.getMagazineView(owner).setMagazineHeight(index);
    }
    
    public final Integer index;
    public final EpgMagazineFragment owner;
}
