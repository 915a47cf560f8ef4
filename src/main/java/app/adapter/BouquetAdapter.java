/*
 * Fills a list adapter with the services of one service group, fetched off the UI thread. The
 * constructor starts a background task that asks EpgManager for the group's services. When the
 * task finishes on the UI thread, the adapter is cleared and refilled, so it stays empty until
 * then.
 */
package app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;
import app.model2.Service2;

import java.util.List;

public class BouquetAdapter extends ArrayAdapter<Service2>
{
    public BouquetAdapter(Context context, int textViewResourceId, ServiceGroup parent)
    {
        super(context, textViewResourceId);

        BouquetLoadTask bouquetLoadTask = new BouquetLoadTask(this, getContext(), parent, null);
        bouquetLoadTask.execute();
    }

    private static class BouquetLoadTask extends AsyncTask
    {
        public final Context context;
        public final BouquetAdapter adapter;
        public List<Service2> loadedBouquets;
        public ServiceGroup bouquetGroup;

        public BouquetLoadTask(BouquetAdapter adapter, Context context, ServiceGroup bouquetGroup, EmptyMarker serviceChangeListener)
        {
            this.context = context;
            this.adapter = adapter;
            this.bouquetGroup = bouquetGroup;
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            // Runs on a worker thread, so the result is parked in a field for onPostExecute to
            // read on the UI thread.
            loadedBouquets = EpgManager.getInstance(context).getBouquetServices(bouquetGroup);
            return null;
        }

        @Override
        public void onPostExecute(Object o)
        {
            ArrayAdapter<Service2> currentAdapter = adapter;
            List<Service2> bouquetNames = this.loadedBouquets;
            // Clearing first means a null result leaves the adapter empty rather than keeping
            // earlier entries.
            currentAdapter.clear();
            if (bouquetNames != null)
            {
                currentAdapter.addAll(bouquetNames);
            }
            currentAdapter.notifyDataSetChanged();
        }
    }
}
