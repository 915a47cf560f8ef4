/*
 * Spinner adapter listing service names, kept in step with serviceRefs so a selected position maps
 * to its reference string. Construction adds a header item, and optionally an all-services item,
 * each paired with an empty reference. A background task then collects names and references from
 * every bouquet, or from the source fragment's bouquet, and appends both lists together. The
 * adapter listens to EpgManager; bouquet or favorites events reset it to the header and reload it
 * through ServiceRefreshRunnable.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ServiceSpinnerAdapter extends ArrayAdapter<String> implements PropertyChangeListener
{
    public final Activity activity;
    public final Spinner spinner;
    public final String headerLabel;
    public final DreamFragment source;
    /**
     * Index-aligned with the adapter's items; an empty string marks the header rows, which have no
     * service.
     */
    public List<String> serviceRefs = new ArrayList();

    public ServiceSpinnerAdapter(Spinner spinner, Activity activity, Context context, int textViewResourceId, DreamFragment source, boolean allServices)
    {
        this(spinner, activity, context, textViewResourceId, source, allServices, false, false);
    }

    public static DreamFragment getSource(ServiceSpinnerAdapter adapter)
    {
        return adapter.source;
    }

    public ServiceSpinnerAdapter(Spinner spinner, Activity activity, Context context, int textViewResourceId, DreamFragment source, boolean allServices, boolean last, boolean all)
    {
        super(context, textViewResourceId);

        // Registered before any items exist, so reload events can arrive from construction on.
        EpgManager.getInstance(context).addListener(this);

        this.activity = activity;
        this.source = source;
        this.spinner = spinner;

        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The last flag only chooses the header text; either way the header sits at position 0.
        if (last)
        {
            headerLabel = this.activity.getString(R.string.widget_stream_current_service);
            add(headerLabel);
        } else
        {

            headerLabel = this.activity.getString(R.string.service2);
            add(headerLabel);
        }

        if (all)
        {
            add(activity.getString(R.string.svcs_all));
            serviceRefs.add("");
        }

        // Reference for the header. With the all flag set, the reference for the all-services row
        // is added first, but both are empty, so the indexes still line up.
        serviceRefs.add("");
        ServiceLoadTask serviceLoadTask = new ServiceLoadTask(this, context, source, allServices, null);
        serviceLoadTask.execute();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getDropDownView(position, convertView, parent);
        if (this.headerLabel != null && this.spinner != null)
            EpgManager.getInstance(getContext()).styleComboItem(view, this.headerLabel, position, this.spinner.getSelectedItemPosition(), true);
        return view;
    }

    static class ServiceLoadTask extends AsyncTask
    {
        public final ServiceSpinnerAdapter adapter;
        public final List<String> names = new ArrayList<String>();
        public final List<String> refs = new ArrayList<String>();
        public final DreamFragment source;
        public final boolean allServices;
        public final Context context;

        public ServiceLoadTask(ServiceSpinnerAdapter adapter, Context context, DreamFragment source, boolean allServices, ServiceRefreshRunnable serviceChangeListener)
        {
            this.adapter = adapter;
            this.source = source;
            this.allServices = allServices;
            this.context = context;
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            // With allServices set, every bouquet is flattened in order, so a service that is in
            // two bouquets appears twice. Otherwise only the source's current bouquet is used, and
            // nothing when it has none.
            if (allServices)
            {
                List<ServiceGroup> groups = EpgManager.getInstance(context).getBouquets();
                for (ServiceGroup group : groups)
                    for (Service2 childService : group.services)
                    {
                        names.add(childService.serviceName);
                        refs.add(childService.getServiceRef());
                    }
            } else if (source != null && source.getBouquet() != null)
            {
                for (Service2 childService : source.getBouquet().services)
                {
                    names.add(childService.serviceName);
                    refs.add(childService.getServiceRef());
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o)
        {
            ServiceSpinnerAdapter adapter = this.adapter;
            List<String> currentNames = names;
            List<String> currentRefs = refs;
            // References and names are appended in the same order on the UI thread, so adapter
            // position n matches serviceRefs[n].
            adapter.serviceRefs.addAll(currentRefs);
            adapter.addAll(currentNames);
            EpgManager.getInstance(adapter.getContext()).notifyListeners("SPINNER_SERVICE_DATA_AVAILABLE", null);
        }
    }

    /**
     * A position past the end, such as before loading finishes, returns the empty string that
     * header rows also use.
     */
    public String getServiceRef(int pos)
    {
        if (serviceRefs.size() > pos)
            return serviceRefs.get(pos);
        else
            return "";
    }

    /**
     * Positions at or past the count are logged and return an empty string instead of delegating.
     */
    @Override
    public String getItem(int pos)
    {
        if (pos < getCount())
        {
            return super.getItem(pos);
        }

        EpgManager.log("ERROR: ServiceSpinnerAdapter position: " + pos + " size: " + getCount(), false, false, false);

        return "";
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce)
    {
        // The reset restores only the plain service header and drops any all-services row, however
        // the adapter was built, while the headerLabel field keeps its original text.
        if ("EPG_NOW_BOUQUET_SELECTED".equals(pce.getPropertyName()) || "EPG_SINGLE_BOUQUET_SELECTED".equals(pce.getPropertyName()) || "FAVORITES_REFRESHED".equals(pce.getPropertyName()))
        {
            this.clear();
            serviceRefs.clear();

            this.add(getContext().getString(R.string.service2));
            serviceRefs.add("");

            // The reload is posted to the UI thread, where AsyncTask.execute must be called; the
            // new task never loads all bouquets.
            activity.runOnUiThread(new ServiceRefreshRunnable(ServiceSpinnerAdapter.this));
        }
    }
}
