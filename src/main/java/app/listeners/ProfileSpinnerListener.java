/*
 * Spinner selection handler that turns a chosen profile entry into EpgManager notifications.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

/**
 * Profile spinner selection listener.
 */
public class ProfileSpinnerListener implements AdapterView.OnItemSelectedListener
{
    private final MainActivity activity;

    public ProfileSpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // The offline entry is recognised by its localized title. For it, preferences are marked
        // dirty and PROFILE_CHANGED is sent with that title.
        if (MainActivity.getProfileSpinner(activity).getAdapter().getItem(pos).equals(activity.getString(R.string.offline_title)))
        {
            final Preferences prefs = Preferences
                    .peekInstance();
            // The dirty flag is set before listeners are notified.
            prefs.dirty = true;

            EpgManager.getInstance(activity).notifyListeners("PROFILE_CHANGED",
                    MainActivity.getProfileSpinner(activity).getAdapter().getItem(pos));
        }
        else if (pos != MainActivity.startCount)
        {
            EpgManager.getInstance(activity).notifyListeners("PROFILE_CHANGE_REQUESTED",
                    MainActivity.getProfileSpinner(activity).getAdapter().getItem(pos));
            EpgManager.getInstance(activity).notifyListeners("DRAWER_PROFILE_CLICKED", Integer.valueOf(pos));
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> arg0)
    {
    }
}
