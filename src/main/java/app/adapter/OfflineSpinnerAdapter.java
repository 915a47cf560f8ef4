/*
 * Spinner adapter listing the profile names from Preferences, followed by a localized offline
 * entry. When it builds drop-down rows, it picks the entry to highlight and hands the styling to
 * EpgManager.styleComboItem along with the spinner's current selection.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.enigma.web.EpgManager;
import app.listeners.Preferences;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class OfflineSpinnerAdapter extends ArrayAdapter<String>
{
    public final Spinner spinner;
    public final Context context;

    public OfflineSpinnerAdapter(Spinner spinner, Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        this.spinner = spinner;
        this.context = context;

        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<String> profileList = Preferences.getInstance(context).getProfileList(false);
        // Added after all the profiles, so the offline entry is the last item.
        profileList.add(context.getString(R.string.offline_title));
        addAll(profileList);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        String selectedItem = Preferences.getInstance(context).getActiveProfileName();
        // The dirty flag overrides the active profile, so the offline row is highlighted instead.
        if (Preferences.getInstance(context).dirty)
            selectedItem = context.getString(R.string.offline_title);

        View view = super.getDropDownView(position, convertView, parent);
        if (selectedItem != null && spinner != null)
            EpgManager.getInstance(getContext()).styleComboItem(view, selectedItem, position, this.spinner.getSelectedItemPosition(), false);
        return view;
    }
}
