/*
 * Fills an ArrayAdapter of ServiceGroup with the bouquets from EpgManager. The constructor starts
 * a background AsyncTask at once, and the adapter stays empty until onPostExecute runs on the UI
 * thread.
 */
package app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

import java.util.List;

public class BouquetArrayAdapter extends ArrayAdapter<ServiceGroup> {

    public BouquetArrayAdapter(Context context, int resource) {
        super(context, resource);

        new LoadBouquetsTask(this, getContext()).execute();

    }

    /**
     * A static nested class that holds the adapter through an explicit field rather than an
     * implicit outer reference.
     */
    private static class LoadBouquetsTask extends AsyncTask<Void, Void, Void> {

        public final BouquetArrayAdapter adapter;
        public final Context context;
        public List<ServiceGroup> bouquets;

        public LoadBouquetsTask(BouquetArrayAdapter adapter, Context appContext) {
            this.context = appContext;
            this.adapter = adapter;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs off the UI thread; the list is only stored here and handed to the adapter in
            // onPostExecute.
            bouquets = EpgManager.getInstance(context).getBouquets();
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            final BouquetArrayAdapter adapter = this.adapter;

            final List<ServiceGroup> bouquets = this.bouquets;
            // Clearing first replaces any earlier content; a null result leaves the adapter empty.
            adapter.clear();
            if (bouquets != null) {
                adapter.addAll(bouquets);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPreExecute() {
        }
    }
}
