/*
 * Preference change handler for the profile setting max_services. When EpgManager reports a single
 * tuner, the change is refused and a premium-limit alert is shown. Otherwise the value is parsed:
 * a count below 1, or input that cannot be parsed, writes 1000 to the profile. A value that
 * differs from the stored one queues a high-priority bouquet update. In that branch the change is
 * accepted.
 */
package app.listeners;

import android.app.Activity;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.BouquetDataTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.free.R;

public class MaxServicesPreferenceListener implements Preference.OnPreferenceChangeListener
{
    private final SettingsActivity.EPGPreferenceFragment fragment;

    public MaxServicesPreferenceListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference arg0, final Object arg1)
    {
        // The single-tuner case shows the premium-limit strings, and returning false below keeps
        // the old value.
        if (EpgManager.getInstance(fragment.getActivity()).hasOneTuner() == true)
        {
            final Activity activity = fragment.getActivity();
            final int theme = EpgManager.getInstance(fragment.getActivity()).getThemeResource();

            final AlertDialog.Builder AP = new AlertDialog.Builder(activity, theme);
            AP.setTitle(AP.getContext().getText(R.string.only_premium_title));
            AP.setMessage(AP.getContext().getText(R.string.premium_limit_msg));
            AP.setPositiveButton(AP.getContext().getText(R.string.close), null);
            final AlertDialog dialog = AP.create();

            dialog.show();

            return false;

        }
        else
        {
            try
            {

                // The value is cast to String and parsed. A non-String value, null or non-numeric
                // text such as "abc" throws, and the catch below handles it.
                final int i = Integer.valueOf((String) arg1).intValue();
                // Zero or negative counts such as "0" are replaced in the profile by the default
                // 1000.
                if (i < 1)
                {
                    Preferences.peekInstance()
                            .putProfileString("max_services", "1000");
                }

                final Preferences p = Preferences.peekInstance();
                final String key = p.toProfileKey("max_services");
                // The stored value is read under the profile-specific key and defaults to "1000"
                // when nothing is stored.
                final String oldV = p.getPrefs().getString(key, "1000");

                // Compares the new string with the stored one. Equal strings skip the bouquet
                // reload, so "500" to "500" queues nothing.
                if ((arg1 != null) && (!arg1.equals(oldV)))
                {
                    // Update needed
                    final BouquetDataTask bt = new BouquetDataTask(
                            "Bouquet update",
                            BaseTask.TaskPriority.HIGH, false);
                    TaskManager.getInstance(fragment.getActivity()).addTask(bt);
                }

            } catch (final Exception e)
            {
                // Any cast or parse failure also writes the default 1000.
                Preferences.peekInstance()
                        .putProfileString("max_services", "1000");

            }
            // Every case that is not single-tuner is accepted here, including those where 1000 was
            // written above.
            return true;
        }
    }
}
