/*
 * When run, asks the owner fragment's magazine view to redraw through requestRedraw.
 */
package app.epg.magazine.listeners;

public class UpdateRunnable implements Runnable {

    public UpdateRunnable(EpgMagazineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EpgMagazineFragment.getMagazineView(owner).requestRedraw();
    }

    public final EpgMagazineFragment owner;
}
