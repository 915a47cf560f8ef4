/*
 * Runs the remote-control screen: it inflates the layout, builds a RemoteControlAdapter over it,
 * and fills a now-playing row with the current event, a channel logo and a screenshot preview. The
 * fragment registers with EpgManager in onCreateView and is removed in onDestroyView. In between,
 * propertyChange turns each known event name into a small Runnable posted to the UI thread, and
 * those Runnables call back into the static helpers and accessors here. reloadBouquet runs on
 * resume and after power or view-settings changes; it hides the row and, when previews are on,
 * shows a spinner and queues a task, and EventInfoUpdate later hides the spinner and calls
 * bindEvent.
 */
package app.remote;

import app.database.EpgDatabase;
import app.listeners.Preferences;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.IndexedAction;
import app.tasks.NoopAction;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.FastDateFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemoteControlFragment extends DreamFragment implements PropertyChangeListener {

    /**
     * One-based index into EpgManager's bouquet list, shared by every instance because it is
     * static; getBouquet subtracts one before indexing.
     */
    public static int listIndex = 1;
	public View rootView;
	/**
	 * Adapter over rootView; ViewSettingsUpdate replaces it and RemoteFinishedTask refreshes it
	 * through the static accessors below.
	 */
	public RemoteControlAdapter remoteController;

	/**
	 * Hides the soft keyboard using the window token of the menu_search view, and does nothing if
	 * mainActivity or that view is absent; any exception is caught and dropped, so onPause and
	 * onDestroy carry on to their super calls.
	 */
	public final void hideKeyboard() {
		 // hide virtual keyboard
        try {
        	if (mainActivity != null){
				View view = mainActivity.findViewById(R.id.menu_search);
	           		
				if (view != null){
		           	EpgManager.log("Hide keyboard", false, false, false);
		           	InputMethodManager inputManager = (InputMethodManager)mainActivity
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
        	}
       }
       catch (Exception e){
       }
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public ServiceGroup getBouquet() {
		// Falls back to the first bouquet when listIndex is past the end, and returns null when
		// the list is null or empty. Example: listIndex 3 with two bouquets gives 2 > 2 false, so
		// bouquet 0 is returned.
		List<ServiceGroup> bouquets = EpgManager.getInstance(mainActivity).getBouquets();
		if (bouquets != null && bouquets.size() > listIndex-1){
			return bouquets.get(listIndex - 1);
		}
		else if (bouquets != null && bouquets.size() > 0)
			return bouquets.get(0);
		
		return null;
	}

	@Override
	public List<EpgEvent> getEvents() {
		// A fresh empty list on each call, since this screen shows no event list.
		return new ArrayList<EpgEvent>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered before inflation; onDestroyView removes the listener again, so it stays
		// registered for the lifetime of the view.
		EpgManager.getInstance(mainActivity).addListener(this);
        rootView = inflater.inflate(R.layout.fragment_control_remote, container, false);
		remoteController = new RemoteControlAdapter(mainActivity, rootView);
		// The row starts hidden until bindEvent or updateScreenshot shows it.
		rootView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.GONE);
        return rootView;
	}

	@Override
	public void onDestroy() {
		hideKeyboard();
		super.onDestroy();
	}

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onCreateView, so events stop reaching a fragment whose views
        // are gone.
        EpgManager.getInstance(mainActivity).propertyListeners.remove(this);
        super.onDestroyView();
    }

    @Override
	public void onPause() {
		hideKeyboard();
		super.onPause();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Runs after super.onResume, so each return to this screen resets the preview row and asks
		// for fresh data.
		reloadBouquet();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Each property name maps to one Runnable, and only while this fragment is current;
		// runOnUiThread makes the view changes run on the UI thread. Unknown names, and events
		// that arrive while another fragment is current, are ignored.
		if ("ACTIVE_EVENT_INFORMATION".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new EventInfoUpdate(this, event));
		} else if ("CONTROL_REMOTE_FINISHED".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new RemoteFinishedTask(this));
		} else if ("ACTIVE_SCREENSHOT".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new ScreenshotUpdate(this, event));
		} else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new ViewSettingsUpdate(this));
		} else if ("POWER_TASK_FINISHED".equals(event.getPropertyName()) && isCurrentFragment()) {
			mainActivity.runOnUiThread(new PowerTaskFinishedTask(this));
		}
	}

	@Override
	public void reloadBouquet() {	
		// Hides the row first, so old event data is not shown while new data is awaited.
		rootView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.GONE);
		if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_remote"), true)) {
			// EventInfoUpdate hides this spinner again when an ACTIVE_EVENT_INFORMATION event
			// arrives.
			rootView.findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);
			TaskManager.getInstance(mainActivity).addTask(new NoopAction("Active service info", BaseTask.TaskPriority.NORMAL));
		}
	
		// Sent whether or not previews are enabled, with this class's toString as the value.
		EpgManager.getInstance(mainActivity).notifyListeners("REFRESH_FINISHED", (Object) RemoteControlFragment.class.toString());
	}

	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.actionbar_remote_control);
	}

	@Override
	public EpgEvent getSelectedEvent() {
		return null;
	}

	@Override
	public void finishAction() {
		
	}

	/**
	 * Shows the screenshot preview, or clears and hides it when showOnError is set.
	 */
	public static void updateScreenshot(Bitmap epgScreen, boolean useVideo, View rootView, boolean showOnError) {
		
        // Shows the image and the row when the remote preview preference is on (default true) and
        // either useVideo is set or a bitmap is given; with useVideo and no bitmap, the previous
        // image stays. Example: ViewSettingsUpdate passes null, true, true, so with previews on
        // the views are shown unchanged, and with previews off they are cleared and hidden.
        if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_remote"), true) && 
        		( useVideo || epgScreen != null) ) {
        	
			rootView.findViewById(R.id.imageViewScreenshot).setVisibility(View.VISIBLE);
	        rootView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.VISIBLE);
	        if (epgScreen != null)
	        	 ((ImageView) rootView.findViewById(R.id.imageViewScreenshot)).setImageBitmap(epgScreen);
		}
		else {
			if (showOnError){
				 ((ImageView) rootView.findViewById(R.id.imageViewScreenshot)).setImageBitmap(null);
				 ((ImageView) rootView.findViewById(R.id.imageViewScreenshot)).setVisibility(View.GONE);
				 ((TableRow) rootView.findViewById(R.id.tableRowNowPlaying)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the now-playing row from the event and queues a screenshot task. hasProgram needs a
	 * non-empty display name plus start and end times; without it the labels show a status text.
	 * onZap picks the zap preference keys for the screenshot task, otherwise the remote keys, and
	 * fromReload is passed on to that task. The row's click listeners are replaced on every call.
	 */
	public static void bindEvent(EpgEvent event, View rootView, Activity act, DreamFragment owner, boolean fromReload, boolean onZap) {

		TextView eventName = (TextView) rootView.findViewById(R.id.eventNameLabel);
		TextView eventTime = (TextView) rootView.findViewById(R.id.eventTimeLabel);
		TextView eventAfter = (TextView) rootView.findViewById(R.id.eventAfterlabel);
		TextView eventAfter2 = (TextView) rootView.findViewById(R.id.eventAfterlabel2);
        // The second follow-up label is hidden on every bind and never shown here.
        eventAfter2.setVisibility(View.GONE);
		ProgressBar percent = (ProgressBar) rootView.findViewById(R.id.progressBarEvent);
		ImageButton button = (ImageButton) rootView.findViewById(R.id.imageButtonLogo);
		ImageButton buttonTimer =  (ImageButton)  rootView.findViewById(R.id.imageButtonTimer);
		Button buttonLogo = (Button) rootView.findViewById(R.id.buttonLogo);
		// A non-null path marks a timer entry, which switches the time line to start date, length
		// and size.
		boolean isTimer = event != null && event.path != null;

		// The timer button is hidden on every bind.
		buttonTimer.setVisibility(View.GONE);
		boolean hasProgram = event != null && event.getDisplayName() != null && event.getDisplayName().length() > 0 && event.startTime != null && event.endTime != null;

		boolean hasEventData = true;
		if (!hasProgram) {
			// With no bitmap and showOnError false, this call changes neither the image nor the
			// row.
			updateScreenshot(null, false, rootView, false);
			// No name at all: the Preferences dirty flag chooses between the no-connection text
			// and the standby text.
			if (event == null || event.getDisplayName() == null || event.getDisplayName().length() == 0) {
				if (Preferences.peekInstance().dirty) {
					eventName.setText(R.string.no_connection);
					eventTime.setVisibility(View.GONE);
					eventAfter.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					buttonLogo.setVisibility(View.GONE);
					percent.setVisibility(View.GONE);
				} else {
					eventName.setText(R.string.receiver_instandby);
					eventTime.setVisibility(View.GONE);
					eventAfter.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					buttonLogo.setVisibility(View.GONE);
					percent.setVisibility(View.GONE);
				}
			} else {

				// A name without a service reference shows the name alone. With a reference, the
				// no-EPG text and a waiting note are shown along with the picon or the logo text.
				if (event.getServiceRef() == null || event.getServiceRef().length() == 0) {
					eventName.setText(event.getDisplayName());
					eventTime.setVisibility(View.GONE);
					eventAfter.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					buttonLogo.setVisibility(View.GONE);
					percent.setVisibility(View.GONE);
				} else if (event.getServiceRef() != null && event.getServiceRef().length() != 0) {
					eventName.setText(R.string.no_epg_data);
					eventTime.setText(R.string.waiting_on_update);
					eventTime.setVisibility(View.VISIBLE);
					eventAfter.setVisibility(View.GONE);
					percent.setVisibility(View.GONE);
					loadPicon(event.getServiceRef(), event.getEventUrl(), button, buttonLogo, act);
				} else {
					eventName.setText(R.string.no_service_active);
					eventTime.setVisibility(View.GONE);
					eventAfter.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					buttonLogo.setVisibility(View.GONE);
					percent.setVisibility(View.GONE);
				}

				// A screenshot is still queued here even though no program times are known.
				if (onZap) {
					if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_zap"), true)) {
						TaskManager.getInstance(act).addTask(new IndexedAction("Screenshot", BaseTask.TaskPriority.NORMAL, EpgManager.getInstance(act).getScreenWidth(), fromReload,
								Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_video_zap"), true), Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_osd_zap"), true)));
					}
				} else {
					if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_remote"), true)) {
						TaskManager.getInstance(act).addTask(new IndexedAction("Screenshot", BaseTask.TaskPriority.NORMAL, EpgManager.getInstance(act).getScreenWidth(), fromReload,
								Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_video_remote"), true), Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_osd_remote"), true)));
					}
				}
			}
		} else {
			// Requests picon loading for this single service reference before loadPicon checks for
			// a picon below.
			List<String> services = new ArrayList<String>();
			services.add(event.getServiceRef());
			EpgManager.getInstance(act).loadPicons(services);
			eventTime.setVisibility(View.VISIBLE);
			eventAfter.setVisibility(View.VISIBLE);
			percent.setVisibility(View.VISIBLE);

            // A display name of five asterisks counts as no EPG data. The time label shows the
            // waiting note, the progress bar and follow-up text are hidden, and hasEventData skips
            // the time fill below.
            if (event.getDisplayName() == null || event.getDisplayName().equals("*****")) {
				hasEventData = false;
				eventName.setText(act.getResources().getString(R.string.no_epg_data2));
				eventTime.setText(R.string.waiting_on_update);
				eventAfter.setVisibility(View.GONE);
				percent.setVisibility(View.GONE);
			} else {
				eventName.setText(event.getDisplayName());
			}
			loadPicon(event.getServiceRef(), event.getEventUrl(), button, buttonLogo, act);
		
			// Same preference choice as in the no-program branch: zap keys when onZap, remote keys
			// otherwise, each defaulting to true.
			if (onZap) {
				if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_zap"), true)) {
					TaskManager.getInstance(act).addTask(new IndexedAction("Screenshot", BaseTask.TaskPriority.NORMAL, EpgManager.getInstance(act).getScreenWidth(), fromReload,
							Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_video_zap"), true), Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_osd_zap"), true)));
				}
			} else {
				if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_showpreview_remote"), true)) {
					TaskManager.getInstance(act).addTask(new IndexedAction("Screenshot", BaseTask.TaskPriority.NORMAL, EpgManager.getInstance(act).getScreenWidth(), fromReload,
							Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_video_remote"), true), Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_screen_osd_remote"), true)));
				}
			}
			
			if (isTimer) {
				
				// Timer entries show a start date and time instead of a time range, and no
				// progress bar.
				Date now = event.startTime;
				String dateString = EpgManager.getInstance(act).formatDate(now, false) + " " + EpgDatabase.localTimeFormat().format(now);
				percent.setVisibility(View.GONE);
				// timerId divided by 2^30 and formatted with one decimal; for example, 1610612736
				// gives "1.5 GB".
				double gb = event.timerId.doubleValue() / 1073741824;
				java.text.DecimalFormat df = new java.text.DecimalFormat("#0.0");
				// durationSeconds is divided by 60 and shown as minutes. Example: 5400 shows as
				// "90".
				eventTime.setText(dateString + " (" + event.durationSeconds / 60 + " " + act.getString(R.string.minutes_short) + " / " + df.format(gb) + " GB)");
				
				eventAfter.setText(EpgManager.formatText(event.shortName, event.subtitle, 200, false));
			} else {
                if (hasEventData) {
                    FastDateFormat timeFormat = EpgDatabase.localTimeFormat();
                    // If localTimeFormat returns null, the time label keeps its previous text.
                    if (timeFormat != null) {
                        eventTime.setText(timeFormat.format(event.startTime) + " - " + timeFormat.format(event.endTime) + " " + act.getString(R.string.oclock) + " (" + event.durationSeconds / 60 + " " + act.getString(R.string.minutes_short) + ")");
                    }

                    eventAfter.setText(EpgManager.formatText(event.shortName, event.subtitle, 200, false));

					// Progress in whole minutes since the start, measured against the duration in
					// minutes. Example: 5400 seconds started 20 minutes ago gives max 90 and
					// progress 20; integer division drops partial minutes.
					percent.setMax(event.durationSeconds / 60);
					percent.setProgress((int)((new Date().getTime() - event.startTime.getTime()) / 1000 / 60));
				}
            }
		}

        // Only rows with a program open the detail view on click; in both cases the long-click
        // listener returns false.
        if (hasProgram) {
            View row = rootView.findViewById(R.id.tableRowNowPlaying);
            row.setOnClickListener(new EventClickListener(owner, act, event));
            row.setOnLongClickListener(new NoOpLongClickListener());

        } else {
            View row = rootView.findViewById(R.id.tableRowNowPlaying);
            row.setOnClickListener(new EmptyClickListener());
            row.setOnLongClickListener(new BlankLongClickListener());

        }
		
		
	}

	/**
	 * Shows the picon image button when the picon preference is on (default true) and EpgManager
	 * has a picon for serviceRef. Otherwise it shows the text button labelled with the second
	 * argument. Exactly one of the two buttons is left visible.
	 */
	public static void loadPicon(String serviceRef, String serviceName, ImageButton button, Button buttonLogo, Activity activity) {
		if ( Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_usepicons"), true) && EpgManager.getInstance(activity).hasPicon(serviceRef)) {
			button.setImageBitmap(EpgManager.getInstance(activity).getPicon(serviceRef, false));
			buttonLogo.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);
			
		} else {
			button.setVisibility(View.GONE);
			buttonLogo.setVisibility(View.VISIBLE);
			buttonLogo.setText(serviceName);
		}
	}

	/**
	 * These static accessors let the Runnables in this package reach the fragment's view and
	 * adapter.
	 */
	public static View getRootView(RemoteControlFragment fragment) {
		return fragment.rootView;
	}

	public static RemoteControlAdapter getRemoteController(RemoteControlFragment fragment) {
		return fragment.remoteController;
	}

	/**
	 * Returns the adapter it stored, so the caller can chain the result.
	 */
	public static RemoteControlAdapter setRemoteController(RemoteControlFragment fragment, RemoteControlAdapter remoteController) {
		fragment.remoteController = remoteController;
		return remoteController;
	}

}
