/*
 * Dialog click handler that turns the clicked row into a profile number and asks the activity to
 * send a wake-on-LAN request for that profile.
 */
package app.listeners;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.MainActivity;

import java.util.List;

public class ChannelSelectListener implements DialogInterface.OnClickListener
{
    private final MainActivity activity;
    private final List<String> items;

    public ChannelSelectListener(MainActivity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id)
    {
        // Each item must hold a decimal integer, so an entry "3" gives profile 3. A non-numeric
        // entry throws NumberFormatException.
        final Integer profile = Integer.parseInt(items.get(id));

        activity.sendWakeOnLan(profile);
    }
}
