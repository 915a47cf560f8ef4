/*
 * Spinner adapter whose first item is a label for the receiver's power state and whose other items
 * are the option strings for that state. The state comes from ProfileAutoSwitcher. The constructor
 * also sets the Preferences dirty flag: true for the offline states, false for standby or on.
 * Other adapters read that flag to show their offline entry.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.listeners.Preferences;
import app.listeners.ProfileAutoSwitcher;

import de.zenrotec.dreamepg.free.R;

import java.util.Arrays;

public class PowerStateSpinnerAdapter extends ArrayAdapter<String>
{
    /**
     * Static, so the last computed label outlives the instance. It only seeds the local label,
     * which every branch below then replaces.
     */
    public static String standbyLabel = null;
    /**
     * Set to the switcher's profile name only when the state is 1; otherwise it keeps its earlier
     * value.
     */
    public static String powerStateOption;
    public int powerState = -2;

    public PowerStateSpinnerAdapter(Spinner spinner, Context context, int textViewResourceId, Activity activity)
    {
        super(context, textViewResourceId);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        String[] powerStateOptions;

        if (standbyLabel == null)
        {
            standbyLabel = context.getString(R.string.powerstate_standby);
        }
        String label = standbyLabel;

        powerState = ProfileAutoSwitcher.getInstance(activity).powerState;

        if (powerState == 1)
            powerStateOption = ProfileAutoSwitcher.getInstance(activity).profileName;
        // An already dirty Preferences, or state -1, takes precedence over the switch and gives
        // the offline options.
        if (Preferences.peekInstance().dirty || powerState == -1)
        {
            powerStateOptions = getContext().getResources().getStringArray(R.array.powerstate_offline_values);
            label = getContext().getString(R.string.powerstate_offline);
            Preferences.getInstance(this.getContext()).dirty = true;
        } else
        {
            // Case 0 takes the standby strings, 1 the on strings, 2 the offline options with the
            // web-interface label, and any other value the plain offline strings.
            switch (powerState)
            {
                case 0:
                {
                    powerStateOptions = getContext().getResources().getStringArray(R.array.powerstate_standby_values);
                    label = getContext().getString(R.string.powerstate_standby);
                    Preferences.getInstance(this.getContext()).dirty = false;
                    break;
                }
                case 1:
                {
                    powerStateOptions = getContext().getResources().getStringArray(R.array.powerstate_on_values);
                    label = getContext().getString(R.string.powerstate_on);
                    Preferences.getInstance(this.getContext()).dirty = false;

                    break;
                }
                case 2:
                {
                    powerStateOptions = getContext().getResources().getStringArray(R.array.powerstate_offline_values);
                    label = getContext().getString(R.string.powerstate_webif_offline);
                    Preferences.getInstance(this.getContext()).dirty = true;
                    break;
                }
                default:
                {
                    powerStateOptions = getContext().getResources().getStringArray(R.array.powerstate_offline_values);
                    label = getContext().getString(R.string.powerstate_offline);
                    Preferences.getInstance(this.getContext()).dirty = true;
                    break;
                }
            }
        }

        standbyLabel = label;
        label = standbyLabel;

        addAll(Arrays.asList(powerStateOptions));
        // Inserted after the options have been added, so the label ends up at position 0, ahead of
        // them.
        insert(label, 0);

        notifyDataSetChanged();
    }

}
