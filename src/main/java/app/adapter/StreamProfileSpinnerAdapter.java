/*
 * Spinner adapter for streaming profile names: an optional fixed default entry at position 0,
 * followed by the text of each StringHolder from Enigma2Client.createEmptyList, fetched in a
 * background task. When loading ends, the names are appended, profiles is replaced with the same
 * holders and an event is broadcast.
 */
package app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model.StringHolder;

import java.util.ArrayList;
import java.util.List;

public class StreamProfileSpinnerAdapter extends ArrayAdapter
{
    /**
     * Holds only the loaded holders, so when the default entry is present, profiles index n
     * matches adapter position n+1.
     */
    public ArrayList<StringHolder> profiles = new ArrayList();
    public final Context context;
    public final String defaultProfile;


    public StreamProfileSpinnerAdapter(Spinner spinner, Context context, int textViewResourceId, boolean addDefaultItem)
    {
        super(context, textViewResourceId);
        this.context = context;

        if (addDefaultItem)
        {
            defaultProfile = "htsp";
            add(defaultProfile);
        } else
        {
            defaultProfile = null;
        }

        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        StreamProfileLoadTask serviceLoadTask = new StreamProfileLoadTask(this, context, null);
        serviceLoadTask.execute();
    }

    private static class StreamProfileLoadTask extends AsyncTask
    {
        public final StreamProfileSpinnerAdapter adapter;
        public List<StringHolder> loaded;

        public StreamProfileLoadTask(StreamProfileSpinnerAdapter adapter, Context context, EmptyHelper helper)
        {
            this.adapter = adapter;
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            loaded = Enigma2Client.getInstance().createEmptyList();
            return null;
        }

        @Override
        public void onPostExecute(Object o)
        {
            this.adapter.onProfilesLoaded(this.loaded);
        }
    }

    /**
     * Names are appended after any existing entries, while profiles is cleared first, so it holds
     * only this batch.
     */
    public void onProfilesLoaded(List<StringHolder> streamingProfiles)
    {
        for (StringHolder holder : streamingProfiles)
            add(holder.text);

        profiles.clear();
        profiles.addAll(streamingProfiles);
        EpgManager.getInstance(this.context).notifyListeners("SPINNER_STREAMINGPROFILES_AVAILABLE", "");
    }

    /**
     * Out-of-range or negative positions return an empty string instead of throwing.
     */
    @Override
    public Object getItem(int pos)
    {
        if (pos < getCount() && pos >= 0)
            return (String) super.getItem(pos);
        else
        {
            return "";
        }
    }
}
