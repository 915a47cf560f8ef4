/*
 * Runnable that applies the ServiceGroup carried as the event's new value to the fragment on
 * screen. It dismisses the activity's bouquet sheet and finds the current fragment, from
 * MainActivity.currentFragment or by the activity's fragment tag. It then sets the bouquet on that
 * fragment and calls the loading method that fits the fragment's type.
 */
package app.listeners;

import app.backup.DreamFragment;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.epg.timeline.TimelineFragment;
import app.model2.ServiceGroup;
import app.stream.StreamFragment;
import app.stream.StreamListFragment;
import app.zapper.ZapFragment;
import app.zapper.ZapProviderFragment;

import de.zenrotec.dreamepg.MainActivity;

import java.beans.PropertyChangeEvent;

/**
 * Applies a changed bouquet to the current fragment.
 */
public class PropertyChangeRunnable implements Runnable
{
    private final MainActivity activity;
    private final PropertyChangeEvent event;

    public PropertyChangeRunnable(MainActivity activity, PropertyChangeEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run()
    {
        boolean forceUpdate = false;

        // The bouquet sheet is dismissed first, whatever fragment is showing.
        if (MainActivity.getBouquetSheet(activity) != null)
        {
            MainActivity.getBouquetSheet(activity).dismiss();
        }

        DreamFragment df = MainActivity.currentFragment;
        // When no current fragment is recorded, the fragment is looked up by the activity's
        // fragment tag.
        if (df == null)
        {
            df = (DreamFragment) activity.getFragmentManager().findFragmentByTag(
                    activity.getFragmentTag());
        }

        // The event's new value must be a ServiceGroup, or the cast throws ClassCastException.
        final ServiceGroup g = (ServiceGroup) event.getNewValue();
        df.setBouquet(g);

        // forceUpdate becomes true only for a group titled ALL_RADIO.
        if ("ALL_RADIO".equals(g.title)
                || "ALL_RADIO".equals(g.title))
        {
            forceUpdate = true;
        }

        ServiceGroup newGroup = null;
        // The ALL_RADIO and ALL_TV groups are passed on as null. A group titled ALL_TV gives a
        // null newGroup with forceUpdate false, while a named bouquet is passed as itself.
        if ((!"ALL_RADIO".equals(g.title))
                && (!"ALL_TV".equals(g.title)))
        {
            newGroup = g;
        }
        // Only the six listed fragment types reload, and the timeline and magazine fragments get
        // no forceUpdate flag. Any other fragment gets only the setBouquet call above.
        if (df instanceof ZapFragment)
        {
            ((ZapFragment) df).selectBouquet(newGroup,
                    forceUpdate);
        } else if (df instanceof StreamFragment)
        {
            ((StreamFragment) df).showStreamFragment(newGroup,
                    forceUpdate);
        } else if (df instanceof StreamListFragment)
        {
            ((StreamListFragment) df).replaceFragment(newGroup,
                    forceUpdate);
        } else if (df instanceof ZapProviderFragment)
        {
            ((ZapProviderFragment) df).replaceFragment(newGroup,
                    forceUpdate);
        } else if (df instanceof TimelineFragment)
        {
            ((TimelineFragment) df).loadBouquet(newGroup);
        } else if (df instanceof EpgMagazineFragment)
        {
            ((EpgMagazineFragment) df).setBouquet2(newGroup);
        }
    }
}
