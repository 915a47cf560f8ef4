/*
 * Supplies bouquet names to a Spinner, loading them from EpgManager on a background task that the
 * constructor starts, and appending them when it finishes. In web mode the first entry is the
 * localized bouquets label. That label is also kept as selectedName and drives drop-down styling
 * through EpgManager.styleComboItem. When loading completes, SPINNER_BQ_AVAILABLE is sent to
 * EpgManager's listeners with an empty-string payload.
 */
package app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class BouquetSpinnerAdapter extends ArrayAdapter<String> {
    public final Context context;
    public final Spinner spinner;
    public final String selectedName;

    public BouquetSpinnerAdapter(Spinner spinner, Context context,
                                 int textViewResourceId, boolean isWeb) {
        super(context, textViewResourceId);
        this.context = context;
        this.spinner = spinner;

        // Web mode adds the label entry before the task's names, so bouquet names start at index
        // 1; otherwise they start at index 0.
        if (isWeb) {
            this.selectedName = context.getString(R.string.bouquets);
            this.add(this.selectedName);
        } else
            this.selectedName = null;

        this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final LoadBouquetNamesTask task = new LoadBouquetNamesTask(this, context);
        task.execute();
    }

    /**
     * Returns the first exact match, or 0 when nothing matches or bouquetName is null; e.g. items
     * [label, A, B] give 2 for "B" and 0 for "C", which is the label entry.
     */
    public int indexOfItem(String bouquetName) {

        for (int i = 0; i < this.getCount(); i++) {
            final String c = this.getItem(i);
            if (c.equals(bouquetName))
                return i;
        }

        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View v = super.getDropDownView(position, convertView, parent);

        // Styling needs both the label entry and the spinner's current selection position, so
        // neither web mode nor a spinner may be missing.
        if (this.selectedName != null)
            if (this.spinner != null)
                EpgManager.getInstance(this.getContext()).styleComboItem(v, this.selectedName, position, this.spinner.getSelectedItemPosition(), true);

        return v;
    }

    @Override
    public String getItem(int position) {
        // Out-of-range positions are logged and answered with an empty string instead of reaching
        // super.getItem.
        if (position >= this.getCount() || position < 0) {
            EpgManager.log("ERROR: BouquetSpinnerAdapter position: " + position + " size: " + this.getCount(), false, false, false);
            return "";
        } else
            return super.getItem(position);
    }

    private static class LoadBouquetNamesTask extends
            AsyncTask<Void, Void, Void> {

        public final BouquetSpinnerAdapter adapter;
        public final Context context;
        public final List<String> names = new ArrayList<>();

        public LoadBouquetNamesTask(BouquetSpinnerAdapter adapter, Context appContext) {
            this.adapter = adapter;
            this.context = appContext;
        }

        @Override
        public Void doInBackground(Void... params) {

            // getBouquets is called twice, once for the null check and once to iterate; a null
            // result leaves names empty.
            if (EpgManager.getInstance(this.context).getBouquets() != null)
                for (ServiceGroup b : EpgManager.getInstance(this.context).getBouquets()) {
                    names.add(b.name3);
                }

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            final BouquetSpinnerAdapter adapter = this.adapter;
            // Runs on the UI thread and appends after any label entry already added.
            adapter.addAll(names);

            EpgManager.getInstance(adapter.context).notifyListeners("SPINNER_BQ_AVAILABLE", (Object) "");
        }

        @Override
        public void onPreExecute() {
        }
    }
}
