/*
 * Defers a data refresh: when run, refreshData2 is called on the owner's magazine view with the
 * flag captured at construction.
 */
package app.epg.magazine.listeners;

public class SetFlagRunnable implements Runnable {

    public SetFlagRunnable(EpgMagazineFragment owner, Boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        EpgMagazineFragment.getMagazineView(owner).refreshData2(flag);
    }
    
    public final Boolean flag;
    public final EpgMagazineFragment owner;
}
