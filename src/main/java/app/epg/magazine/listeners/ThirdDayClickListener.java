/*
 * Moves the magazine view to the date of the third overview label and then closes the floating
 * action menu. EpgManager supplies the label list; the owner fragment supplies both the magazine
 * view and the root view that holds the menu.
 */
package app.epg.magazine.listeners;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import app.enigma.web.EpgManager;
import app.model2.DatedLabel;

import de.zenrotec.dreamepg.free.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ThirdDayClickListener implements View.OnClickListener {

    public ThirdDayClickListener(EpgMagazineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Calendar gc = GregorianCalendar.getInstance();

        List<DatedLabel> labels = EpgManager.getInstance(owner.getActivity()).getOverviewItems(false, true, 2, true, true);
        // Index 2 is the third entry, so a list with fewer than three labels makes get throw
        // IndexOutOfBoundsException before the date changes.
        DatedLabel thirdLabel = labels.get(2);

        gc.setTime(thirdLabel.date);

        EpgMagazineFragment.getMagazineView(owner).setCurrentDate(gc);

        FloatingActionMenu fafm = (FloatingActionMenu) EpgMagazineFragment.getRootView(owner).findViewById(R.id.fab_menu);
        // Passing true closes the menu with its animation after the jump, so the chosen day
        // becomes visible underneath.
        fafm.close(true);
    }


    public final EpgMagazineFragment owner;
}
