/*
 * Shows live signal readings for a chosen bouquet and service as a line chart, with two spinners
 * to pick them. onCreateView builds the spinners and chart, registers the fragment as an
 * EpgManager listener and starts a Timer that runs AutoRefreshTask every second. propertyChange
 * then receives readings and spinner events, and each view change is posted to the UI thread
 * through a small Runnable class. A SIGNAL_INFO_AVAILABLE reading marked complete stops the timer,
 * and POWER_TASK_FINISHED starts it again. onDestroyView undoes the listener registration and
 * cancels the timer that onCreateView set up.
 */
package app.signal;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import app.adapter.BouquetSpinnerAdapter;
import app.adapter.ServiceSpinnerAdapter;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.ProgressInfo;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.PlayerTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SignalFragment extends DreamFragment implements PropertyChangeListener {

	/**
	 * One-based position of the bouquet in EpgManager's list. It is static, so every instance of
	 * this fragment shares the choice. getBouquet maps 1 to the first entry and falls back to the
	 * first entry when the value is out of range.
	 */
	public static int bouquetIndex = 1;

	public View rootView;

	/**
	 * Null whenever polling is stopped. propertyChange relies on that to decide whether
	 * POWER_TASK_FINISHED should restart polling.
	 */
	public Timer refreshTimer;

	public Spinner bouquetSpinner;

	public Spinner serviceSpinner;

	public LineChart chart;

	public BouquetSpinnerAdapter bouquetAdapter;
	public ServiceSpinnerAdapter serviceAdapter;

	/**
	 * True from view creation until SPINNER_SERVICE_DATA_AVAILABLE arrives, and set true again
	 * before a SIGNAL_SERVICE_SELECTED sync is posted. Other code reads and writes it through the
	 * accessors below.
	 */
	public boolean ignoreServiceSelection;

	public SignalFragment() {
		super();
	}

	// Accessors for the fields and data set builders
	public Timer getRefreshTimer() {
		return refreshTimer;
	}

	public Spinner getBouquetSpinner() {
		return bouquetSpinner;
	}

	public Spinner getServiceSpinner() {
		return serviceSpinner;
	}

	public boolean isIgnoringServiceSelection() {
		return ignoreServiceSelection;
	}

	public ServiceSpinnerAdapter getServiceAdapter() {
		return serviceAdapter;
	}

	public BouquetSpinnerAdapter getBouquetAdapter() {
		return bouquetAdapter;
	}

	public LineChart getChart() {
		return chart;
	}

	/**
	 * Each get*DataSet call builds a new series through its create method; none of them returns a
	 * stored instance.
	 */
	public LineDataSet getAcgDataSet() {
		return createAcgDataSet();
	}

	public LineDataSet getSnrDataSet() {
		return createSnrDataSet();
	}

	public LineDataSet getBerDataSet() {
		return createBerDataSet();
	}

	/**
	 * Returns the value it was given, so the call can be used inside an expression.
	 */
	public boolean setIgnoreServiceSelection(boolean ignore) {
		ignoreServiceSelection = ignore;
		return ignore;
	}

	public ServiceSpinnerAdapter setServiceAdapter(ServiceSpinnerAdapter adapter) {
		serviceAdapter = adapter;
		return adapter;
	}

	/**
	 * Builds an empty, styled ACG series on the left axis: a smoothed line of width 2 with no
	 * fill, point circles or value labels, coloured from a theme attribute.
	 */
	public final LineDataSet createAcgDataSet() {
		LineDataSet set1 = new LineDataSet(null, "ACG");
		set1.setAxisDependency(AxisDependency.LEFT);
		set1.setDrawCubic(true);
		set1.setDrawFilled(false);
		set1.setCubicIntensity(0.2f);
		set1.setDrawCircles(false);
		set1.setColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.color_timeline_divider));
		set1.setLineWidth(2f);
		set1.setFillAlpha(65);
		set1.setValueTextColor(Color.BLACK);
		set1.setValueTextSize(9f);
		set1.setDrawValues(false);

		return set1;
	}

	/**
	 * Same styling as the ACG series, but coloured from a different theme attribute so the two
	 * lines can be told apart.
	 */
	public final LineDataSet createBerDataSet() {
		LineDataSet set1 = new LineDataSet(null, "BER");
		set1.setAxisDependency(AxisDependency.LEFT);
		set1.setDrawCubic(true);
		set1.setDrawFilled(false);
		set1.setCubicIntensity(0.2f);
		set1.setDrawCircles(false);
		set1.setColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.color_timeline_current));
		set1.setLineWidth(2f);
		set1.setFillAlpha(65);
		set1.setValueTextColor(Color.BLACK);
		set1.setValueTextSize(9f);
		set1.setDrawValues(false);

		return set1;

	}

	/**
	 * Unlike the other two series, SNR is drawn filled and thicker (width 3), and it keeps the
	 * library's default axis dependency instead of setting one.
	 */
	public final LineDataSet createSnrDataSet() {
		LineDataSet set1 = new LineDataSet(null, "SNR");
		set1.setDrawCubic(true);
		set1.setDrawFilled(true);
		set1.setCubicIntensity(0.2f);
		set1.setDrawCircles(false);
		set1.setColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.color_timeline_fav));
		set1.setLineWidth(3f);
		set1.setCircleSize(5f);
		set1.setFillAlpha(65);
		set1.setValueTextColor(Color.BLACK);
		set1.setValueTextSize(9f);
		set1.setDrawValues(false);
		return set1;
	}

	@Override
	public void finishAction() {

	}

	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.actionbar_signal);
	}

	/**
	 * Resolves bouquetIndex against the current list. Index 2 with three bouquets gives the
	 * second. Index 5 with three bouquets, or index 0, gives the first. A null or empty list gives
	 * null.
	 */
	@Override
	public ServiceGroup getBouquet() {
		List<ServiceGroup> bouquets = EpgManager.getInstance(mainActivity).getBouquets();
		if (bouquets != null && bouquets.size() > bouquetIndex - 1 && bouquetIndex > 0) {
			return bouquets.get(bouquetIndex - 1);
		} else if (bouquets != null && bouquets.size() > 0)
			return bouquets.get(0);

		return null;
	}

	/**
	 * The signal screen has no programme events, so it reports no selection and hands out a fresh
	 * empty list each time.
	 */
	@Override
	public EpgEvent getSelectedEvent() {
		return null;
	}

	@Override
	public List<EpgEvent> getEvents() {
		return new ArrayList<EpgEvent>();
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the removal in onDestroyView; without that removal, events would keep
		// reaching a fragment whose view is gone.
		EpgManager.getInstance(mainActivity).addListener(this);
		rootView = inflater.inflate(R.layout.fragment_signal, container, false);

		bouquetSpinner = (Spinner) rootView.findViewById(R.id.spinner_bouquet);
		bouquetSpinner.setOnItemSelectedListener(new BouquetSelectedListener(this));
		// Set before the service spinner gets its listener and adapter, so the flag is already
		// true when the spinner starts reporting selections.
		ignoreServiceSelection = true;
		serviceSpinner = (Spinner) rootView.findViewById(R.id.spinner_services);
		serviceSpinner.setOnItemSelectedListener(new ServiceSelectedListener(this));
		bouquetAdapter = new BouquetSpinnerAdapter(bouquetSpinner, mainActivity, R.layout.custom_spinner, true);
		serviceAdapter = new ServiceSpinnerAdapter(serviceSpinner, mainActivity, mainActivity, R.layout.custom_spinner, this, false);

		if (bouquetAdapter != null)
			bouquetSpinner.setAdapter(bouquetAdapter);

		if (serviceAdapter != null)
			serviceSpinner.setAdapter(serviceAdapter);
		
		chart = (LineChart) rootView.findViewById(R.id.chart_signal);

		// no description text
		chart.setDescription("");
		chart.setDescriptionTextSize(20);
		chart.setDescriptionColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorTextMain));

		// enable value highlighting
		chart.setHighlightEnabled(true);

		// disable touch gestures
		chart.setTouchEnabled(false);

		// enable/disable drag and drop
		chart.setDragEnabled(false);

		// enable scaling
		chart.setScaleEnabled(true);

		// no grid background, no pinch zoom
		chart.setDrawGridBackground(false);
		chart.setPinchZoom(false);
		int themeColor = EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.color_background_signal);
		chart.setBackgroundColor(themeColor);

		// no data text
		chart.setNoDataText("");

		// create empty line data
		LineData data = new LineData();
		data.setValueTextColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorTextMain));

		// add empty data
		chart.setData(data);

		// One asset typeface is shared by the legend, the X axis and the left axis labels.
		Typeface tf = Typeface.createFromAsset(EpgManager.getInstance(mainActivity).activity.getAssets(), "fonts/OpenSans-Semibold.ttf");

		// get the legend
		Legend l = chart.getLegend();

		// modify the legend ...
		l.setPosition(LegendPosition.BELOW_CHART_CENTER);
		l.setForm(LegendForm.LINE);
		l.setTypeface(tf);
		l.setTextColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorTextMain));

		XAxis xAxis = chart.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setTextColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorTextMain));
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setSpaceBetweenLabels(5);
		xAxis.setEnabled(true);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorTextMain));
		// The left axis is fixed to the range 0 to 100, so every series drawn on it shares that
		// scale. The right axis is turned off below.
		leftAxis.setAxisMaxValue(100f);
		leftAxis.setAxisMinValue(0f);
		leftAxis.setStartAtZero(true);
		leftAxis.setDrawGridLines(true);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		// Initial value
		ProgressInfo pi = new ProgressInfo();
		pi.setTotal("0");
		pi.setDone("0");
		pi.setPercent("0");
		updateSignalInfo(pi);
		updateSignalInfo(pi);

		// The first poll runs after 3000 ms, then one runs every 1000 ms (see startPolling).
		startPolling(3000);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The timer must be cancelled here because java.util.Timer runs on its own thread and
		// would keep firing AutoRefreshTask after the view is gone.
		EpgManager.getInstance(mainActivity).propertyListeners.remove(this);
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen comes back, a PlayerTask named Signal is queued at normal priority
		// and REFRESH_FINISHED is broadcast with this class's name. reloadBouquet repeats the same
		// two steps.
		TaskManager.getInstance(mainActivity).addTask(new PlayerTask("Signal", BaseTask.TaskPriority.NORMAL));
		EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", SignalFragment.class.toString());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events may come from any thread, so every branch posts its view work to the UI thread.
		// Any exception, such as a ClassCastException from an unexpected new value or a null
		// reading, is caught and only logged.
		try {
			if ("SPINNER_SERVICE_DATA_AVAILABLE".equals(event.getPropertyName())) {
				ignoreServiceSelection = false;
				mainActivity.runOnUiThread(new EnableControlsRunnable(this));
			} else if ("SIGNAL_BOUQUET_SELECTED".equals(event.getPropertyName())) {
				ServiceGroup service2 = (ServiceGroup) event.getNewValue();
				setBouquet(service2);
				mainActivity.runOnUiThread(new BouquetSpinnerUpdater(this, service2));
			} else if ("SIGNAL_SERVICE_SELECTED".equals(event.getPropertyName())) {
				// The flag goes up before the sync is posted, so the spinner change made by
				// ServiceSpinnerSync happens while the flag is true.
				ignoreServiceSelection = true;
				mainActivity.runOnUiThread(new ServiceSpinnerSync(this, event));
			} else if ("SPINNER_BQ_AVAILABLE".equals(event.getPropertyName())) {
				mainActivity.runOnUiThread(new SelectedBouquetRestorer(this));
			} else if ("POWER_TASK_FINISHED".equals(event.getPropertyName())) {
				// Restart updates
				if (refreshTimer == null)
					startPolling(1000);
			} else if ("SIGNAL_INFO_AVAILABLE".equals(event.getPropertyName())) {
				ProgressInfo pi = (ProgressInfo) event.getNewValue();

				// A complete reading stops polling and posts StandbyDialogRunnable instead of
				// charting the value. The timer is nulled so that a later POWER_TASK_FINISHED can
				// restart it.
				if (pi.complete) {
					if (refreshTimer != null) {
						refreshTimer.cancel();
						refreshTimer = null;
					}
					mainActivity.runOnUiThread(new StandbyDialogRunnable(this));
				} else
					updateSignalInfo((ProgressInfo) event.getNewValue());
			}
			// Posted after every event, including names that no branch matches.
			mainActivity.runOnUiThread(new ReenableControlsRunnable(this));
		} catch (Exception e) {
			EpgManager.log("Exception in propertyChange FragmentSignal", false, false, false);
		}
	}

	@Override
	public void reloadBouquet() {
		TaskManager.getInstance(mainActivity).addTask(new PlayerTask("Signal", BaseTask.TaskPriority.NORMAL));
		EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", SignalFragment.class.toString());
	}

	/**
	 * Cancels any existing timer before creating a new one, because a cancelled java.util.Timer
	 * cannot be scheduled again and a second live timer would double the polling. AutoRefreshTask
	 * runs on the timer's own thread after delay ms and then every 1000 ms; for example,
	 * startPolling(3000) fires at 3 s, 4 s, 5 s and so on.
	 */
	public void startPolling(int delay) {
		if (refreshTimer != null)
			refreshTimer.cancel();

		refreshTimer = new Timer();
		AutoRefreshTask reloadTask = new AutoRefreshTask(this);
		refreshTimer.schedule(reloadTask, delay, 1000);
	}

	/**
	 * Can be called from the timer or listener threads, because the chart work itself runs in
	 * SignalChartUpdater on the UI thread.
	 */
	public void updateSignalInfo(ProgressInfo s) {
		mainActivity.runOnUiThread(new SignalChartUpdater(this, s));
	}

}
