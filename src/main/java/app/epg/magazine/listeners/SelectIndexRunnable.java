package app.epg.magazine.listeners;

public class SelectIndexRunnable implements Runnable {

    public SelectIndexRunnable(EpgMagazineFragment owner, Integer idx) {
        this.owner = owner;
        this.index = idx;
    }

    @Override
    public void run() {
        // The value is the new font size (SelectItemRunnable passes the height).
        EpgMagazineFragment.getMagazineView(owner).setFontSize(index);
    }
    
    public final Integer index;
    public final EpgMagazineFragment owner;
}
