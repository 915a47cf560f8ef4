/*
 * Adds one signal reading to the fragment's line chart and keeps the spinners in step with the
 * tuned service. Each run appends an ACG, an SNR and a BER point, colours the SNR fill by its
 * value and scrolls to the newest ten points. It then looks up the service named by the reading's
 * message and notifies "SIGNAL_BOUQUET_SELECTED" and "SIGNAL_SERVICE_SELECTED" listeners. This
 * only happens while the spinners are enabled, that is, while no zap is in progress.
 */
package app.signal;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import app.enigma.web.EpgManager;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.model2.ProgressInfo;

import de.zenrotec.dreamepg.free.R;

public class SignalChartUpdater implements Runnable {
    final private SignalFragment fragment;
    final private ProgressInfo signal;

    public SignalChartUpdater(SignalFragment sf, ProgressInfo newSignal) {
        fragment = sf;
        signal = newSignal;
    }

    @Override
    public void run() {
        final LineData data = (LineData) fragment.getChart().getData();

        fragment.getChart().setDescription(signal.message);
        // Without chart data nothing is drawn or synced; only the description is updated.
        if (data != null) {
            // The data set order 0 ACG, 1 SNR, 2 BER must match the indexes passed to addEntry
            // below. Missing sets are created from the fragment.
            LineDataSet acgDataSet = (LineDataSet) data.getDataSetByIndex(0);
            LineDataSet snrDataSet = (LineDataSet) data.getDataSetByIndex(1);
            LineDataSet berDataSet = (LineDataSet) data.getDataSetByIndex(2);

            if (acgDataSet == null) {
                acgDataSet = fragment.getAcgDataSet();
                data.addDataSet(acgDataSet);
            }
            if (snrDataSet == null) {
                snrDataSet = fragment.getSnrDataSet();
                data.addDataSet(snrDataSet);
            }
            if (berDataSet == null) {
                berDataSet = fragment.getBerDataSet();
                data.addDataSet(berDataSet);
            }

            // Example: a total of 65 is at least 50 but below 70, so it gets the warning colour. A
            // total of 70 or more gets the ok colour.
            if (signal.total < 50)
                snrDataSet.setFillColor(EpgManager.getInstance((Context) fragment.getMainActivity()).getThemeAttrColor(R.attr.color_signal_error));
            else if (signal.total < 70)
                snrDataSet.setFillColor(EpgManager.getInstance((Context) fragment.getMainActivity()).getThemeAttrColor(R.attr.color_signal_warning));
            else
                snrDataSet.setFillColor(EpgManager.getInstance((Context) fragment.getMainActivity()).getThemeAttrColor(R.attr.color_signal_ok));

            snrDataSet.setLabel("SNR " + signal.total + " %");
            acgDataSet.setLabel("ACG " + signal.percent + " %");
            berDataSet.setLabel("BER " + signal.done + " %");
            // Each reading adds one x value and one entry per set. Each entry's x index is the
            // set's entry count before the add, so points stay consecutive.
            data.addXValue("");
            data.addEntry(new Entry(Float.valueOf(signal.percent), acgDataSet.getEntryCount()), 0);
            data.addEntry(new Entry(Float.valueOf(signal.total), snrDataSet.getEntryCount()), 1);
            data.addEntry(new Entry(Float.valueOf(signal.done), berDataSet.getEntryCount()), 2);

            fragment.getChart().notifyDataSetChanged();

            // This shows a window of 10 x values near the end. For example, with 25 values the
            // view moves to x 14.
            fragment.getChart().setVisibleXRange(10f, 10f);
            fragment.getChart().moveViewToX(data.getXValCount() - 11);

            fragment.getChart().invalidate();

            // search for the service and its bouquet
            Service2 s = EpgManager.getInstance((Context) fragment.getMainActivity()).findServiceByRef(signal.message);
            if (s != null) {
                final ServiceGroup sg = EpgManager.getInstance((Context) fragment.getMainActivity()).findBouquetOf(s);
                final int position = fragment.getBouquetAdapter().getPosition(sg.name3);
                // The bouquet is only re-announced when the spinner shows a different one and is
                // not disabled for a zap.
                if (fragment.getBouquetSpinner().getSelectedItemPosition() != position && fragment.getBouquetSpinner().isEnabled()) {
                    EpgManager.getInstance((Context) fragment.getMainActivity()).notifyListeners("SIGNAL_BOUQUET_SELECTED", sg);
                }
                if (fragment.getServiceSpinner().isEnabled()) {
                    EpgManager.getInstance((Context) fragment.getMainActivity()).notifyListeners("SIGNAL_SERVICE_SELECTED", s);
                }
            }
        }
    }
}
