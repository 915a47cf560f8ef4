/*
 * Supplies the rows of the now-playing list: the current service event or movie, then running
 * timers, then up to three upcoming timers. The constructor immediately starts a LoadTask. Its
 * background step queries the receiver, the local database and picons. Its UI-thread step replaces
 * the adapter contents and sets connectionLost. getView then builds each row from the item's
 * flags: path set means a movie, recording means a timer, and a missing name or time means an
 * invalid row. cancelLoadTask stops a load that is still pending.
 */
package nowplaying;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.enigma.web.Enigma2Client;
import app.listeners.Preferences;
import app.listeners2.TimerItem;
import app.model2.EpgEvent;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.FastDateFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter for now playing data.
 */
public class NowPlayingAdapter extends ArrayAdapter<EpgEvent> {

	/** Set by the load task; selects the standby / no connection message. */
	public boolean connectionLost = false;

	/** The task in order to load the event data. */
	public LoadTask loadTask;

	/** The activity. */
	public final Activity activity;

	/**
	 * Shown as the list's empty view; the load task writes the no-data message here, and it may be
	 * null.
	 */
	public final TextView statusView;
	/** The owner. */
	public final DreamFragment owner;
	/**
	 * Overwritten on every getView call, so it holds the row drawn last, not a selection.
	 */
	public EpgEvent currentItem;

	/**
	 * Constructs a new adapter.
	 *
	 * @param context
	 *            The context
	 * @param textViewResourceId
	 *            The layout resource id (not used)
	 * @param activity
	 *            The activity
	 * @param owner
	 *            The owning fragment
	 */
	public NowPlayingAdapter(Context context, int textViewResourceId, Activity activity, DreamFragment owner, ListView parent, TextView statusView) {
		// Resource id 0 is passed because getView inflates its own row layout; textViewResourceId
		// is not used.
		super(context, 0);
		this.statusView = statusView;
		this.owner = owner;
		this.activity = activity;

		// Loading starts in the constructor, so each new adapter queries the receiver again.
		loadTask = new LoadTask(this, getContext(), null);
		loadTask.execute();
	}

	/**
	 * Static accessors let the listener classes reach the activity and fragment.
	 */
	public static Activity getActivity(NowPlayingAdapter adapter) {
		return adapter.activity;
	}

	public static DreamFragment getOwner(NowPlayingAdapter adapter) {
		return adapter.owner;
	}

	/**
	 * Returns the view for the respective row in the adapter.
	 */
	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call, so no state carries over between rows.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.listitem_now_playing, parent, false);

		// Get views
		TextView categoryLabel = (TextView) rowView.findViewById(R.id.textViewTitleCategory);
		TextView eventTitle = (TextView) rowView.findViewById(R.id.eventNameLabel);
		TextView eventDateDuration = (TextView) rowView.findViewById(R.id.eventTimeLabel);
		TextView eventDescription = (TextView) rowView.findViewById(R.id.eventAfterlabel);
		ProgressBar eventProgress = (ProgressBar) rowView.findViewById(R.id.progressBarEvent);
		ImageButton buttonPicon = (ImageButton) rowView.findViewById(R.id.imageButtonLogo);
		ImageButton buttonTimer = (ImageButton) rowView.findViewById(R.id.imageButtonTimer);
		Button buttonText = (Button) rowView.findViewById(R.id.buttonLogo);

		boolean validEvent = false;
		this.currentItem = getItem(position);
		// A non-null path marks a recording entry, which is drawn as a movie.
		boolean isMovie = (currentItem.path != null);
		// The recording flag marks timer entries; they come from the running and upcoming timer
		// lists.
		boolean isTimer = currentItem.recording;

		// Hidden by default; only the running-timer branch shows it again.
		buttonTimer.setVisibility(View.GONE);
		String serviceRef = null;

		// Is this valid?
		validEvent = (currentItem != null && currentItem.getDisplayName() != null && currentItem.getDisplayName().length() > 0 && !currentItem.getDisplayName().equals("*****") && currentItem.startTime != null && currentItem.endTime != null);

		// Padding is reset first; only the invalid-row branches indent the title by 10dp.
		eventTitle.setPadding(0, 0, 0, 0);

		// Invalid rows show a status message and hide the detail widgets that do not apply.
		if (!validEvent) {
			// Adapt UI for no event
			if (isTimer) {
				categoryLabel.setText(R.string.current_timer);
				eventTitle.setText(R.string.no_timers_active);
				eventTitle.setPadding(EpgManager.dpToPx(10), 0, 0, 0);
				eventDateDuration.setVisibility(View.GONE);
				eventDescription.setVisibility(View.GONE);
				buttonPicon.setVisibility(View.GONE);
				buttonText.setVisibility(View.GONE);
				eventProgress.setVisibility(View.GONE);
			} else {
				categoryLabel.setText(R.string.current_service);
				// connectionLost comes from the load task's standby result; an empty service ref
				// also counts as standby there.
				if (connectionLost) {
					eventTitle.setPadding(EpgManager.dpToPx(10), 0, 0, 0);
					// Preferences.dirty picks between the no-connection message and the standby
					// message.
					if (Preferences.peekInstance().dirty)
						eventTitle.setText(R.string.no_connection);
					else
						eventTitle.setText(R.string.receiver_instandby);
					eventDateDuration.setVisibility(View.GONE);
					eventDescription.setVisibility(View.GONE);
					buttonPicon.setVisibility(View.GONE);
					buttonText.setVisibility(View.GONE);
					eventProgress.setVisibility(View.GONE);
				} else {
					// With no service ref, the name is shown as a movie title without time,
					// description or logo.
					boolean invalidServiceRef = (currentItem.getServiceRef() == null || currentItem.getServiceRef().length() == 0);
					eventTitle.setPadding(EpgManager.dpToPx(10), 0, 0, 0);
					if (invalidServiceRef) {
						categoryLabel.setText(R.string.current_movie);
						eventTitle.setText(currentItem.getDisplayName());
						eventDateDuration.setVisibility(View.GONE);
						eventDescription.setVisibility(View.GONE);
						buttonPicon.setVisibility(View.GONE);
						buttonText.setVisibility(View.GONE);
						eventProgress.setVisibility(View.GONE);
					} else if (currentItem.getServiceRef() != null && currentItem.getServiceRef().length() != 0) {
						// The service is known but no EPG event matched, so a waiting hint and the
						// service logo are shown.
						eventTitle.setText(R.string.no_epg_data2);
						eventDateDuration.setText(R.string.waiting_on_update);
						eventDateDuration.setVisibility(View.VISIBLE);
						eventDescription.setVisibility(View.GONE);
						eventProgress.setVisibility(View.GONE);
						serviceRef = currentItem.getServiceRef();
						showLogo(serviceRef, currentItem.getEventUrl(), buttonPicon, buttonText);
					} else {
						eventTitle.setText(R.string.no_service_active);
						eventDateDuration.setVisibility(View.GONE);
						eventDescription.setVisibility(View.GONE);
						buttonPicon.setVisibility(View.GONE);
						buttonText.setVisibility(View.GONE);
						eventProgress.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// Valid rows show time, description and progress, then narrow the layout by movie or
			// timer.
			serviceRef = currentItem.getServiceRef();

			// Counter view always visible
			eventDateDuration.setVisibility(View.VISIBLE);
			eventDescription.setVisibility(View.VISIBLE);
			eventProgress.setVisibility(View.VISIBLE);

			// Adapt UI for event
			eventTitle.setText(currentItem.getDisplayName());
			// Show buttons
			showLogo(serviceRef, currentItem.getEventUrl(), buttonPicon, buttonText);

			// Movie rows use startTime as the recording date and show no progress bar.
			if (isMovie) {
				categoryLabel.setText(R.string.current_movie);
				Date now = currentItem.startTime;

				String date = EpgManager.getInstance(getContext()).formatDate(now, false) + " " + EpgDatabase.localTimeFormat().format(now);
				// durationSeconds is divided by 60 and labelled as minutes. For example, 5400 shows
				// as 90.
				String duration = " (" + (currentItem.durationSeconds / 60) + " " + getContext().getString(R.string.minutes_short) + " / ";

				eventProgress.setVisibility(View.GONE);
				// The value in timerId is treated as a byte count and divided by 2^30, so
				// 1610612736 is shown as "1.5 GB".
				double filesizeGB = Double.valueOf(currentItem.timerId) / 1073741824;
				DecimalFormat subDecimalFormat = new DecimalFormat("#0.0");

				eventDateDuration.setText(date + duration + subDecimalFormat.format(filesizeGB) + " GB)");
				eventDescription.setText(EpgManager.formatText(currentItem.shortName, currentItem.subtitle, 200, false));
			} else if (isTimer) {
				// Check if timer is already running
				boolean timerFuture = (currentItem.startTime.getTime() > (new Date().getTime()));
				if (timerFuture) {
					categoryLabel.setText(R.string.next_timer);
					// Only the row at position 2 shows the "next timer" heading; other upcoming
					// timers hide it.
					if (position == 2)
						categoryLabel.setVisibility(View.VISIBLE);
					else
						categoryLabel.setVisibility(View.GONE);
					// Upcoming timers show the date as well as the time range, because they may
					// lie on a later day.
					eventDateDuration.setText(EpgManager.getInstance(getContext()).formatDate(currentItem.startTime, false) + " " + EpgDatabase.localTimeFormat().format(currentItem.startTime) + " - " + EpgDatabase.localTimeFormat().format(currentItem.endTime) + " " + getContext().getString(R.string.oclock));
					eventProgress.setVisibility(View.GONE);
					String desc = EpgManager.formatText(currentItem.shortName, currentItem.subtitle, 200, false);
					// An empty formatted description is replaced by the no-description text,
					// provided a context exists.
					if (desc.length() == 0 && getContext() != null) {
						desc = getContext().getResources().getString(R.string.no_desc);
					}
					eventDescription.setText(desc);
					buttonTimer.setVisibility(View.GONE);
				} else {
					// Timer is already recording
					categoryLabel.setText(R.string.current_timer);
					// Running timers show only the time range plus the duration in minutes, with
					// no date.
					eventDateDuration.setText(EpgDatabase.localTimeFormat().format(currentItem.startTime) + " - " + EpgDatabase.localTimeFormat().format(currentItem.endTime) + " " + getContext().getString(R.string.oclock) + " (" + (currentItem.durationSeconds / 60) + " "
							+ getContext().getString(R.string.minutes_short) + ")");
					// Progress counts whole minutes since the start against durationSeconds / 60.
					// For example, 45 minutes into an offset of 5400 gives 45 of 90.
					eventProgress.setMax(currentItem.durationSeconds / 60);
					// Elapsed time is truncated to whole minutes: started 30 minutes ago gives
					// 1800000 ms, /1000/60 = 30.
					eventProgress.setProgress((int) (((new Date().getTime()) - currentItem.startTime.getTime()) / 1000 / 60));
					String desc = EpgManager.formatText(currentItem.shortName, currentItem.subtitle, 200, false);
					if (desc.length() == 0 && getContext() != null) {
						desc = getContext().getResources().getString(R.string.no_desc);
					}
					eventDescription.setText(desc);
					// The timer button is shown only for a timer that is currently recording.
					buttonTimer.setVisibility(View.VISIBLE);
				}
			} else {
				// The plain service case shows the event's time range and live progress.
				categoryLabel.setText(R.string.current_service);
				FastDateFormat format = EpgDatabase.localTimeFormat();
				// If no time format is available, the date line keeps whatever text the layout
				// holds.
				if (format != null) {
					eventDateDuration.setText(format.format(currentItem.startTime) + " - " + format.format(currentItem.endTime) + " " + getContext().getString(R.string.oclock) + " (" + (currentItem.durationSeconds / 60) + " " + getContext().getString(R.string.minutes_short) + ")");
				}
				String desc = EpgManager.formatText(currentItem.shortName, currentItem.subtitle, 200, false);
				if (desc.length() == 0 && getContext() != null) {
					desc = getContext().getResources().getString(R.string.no_desc);
				}
				eventDescription.setText(desc);
				// Same progress scale as running timers: minutes elapsed against the duration in
				// minutes.
				eventProgress.setMax(currentItem.durationSeconds / 60);
				eventProgress.setProgress((int) (((new Date().getTime()) - currentItem.startTime.getTime()) / 1000 / 60));

			}
		}

		// Set the correct on click listener
		if (validEvent) {
			// Click listener showing the event details
			rowView.setOnClickListener(new ItemClickListener(this, currentItem));
			// Valid rows open the detail view on click; long clicks are not consumed.
			rowView.setOnLongClickListener(new ItemLongClickListener(this));
		} else {
			// Empty on click listener
			rowView.setOnClickListener(new EmptyClickListener(this));
			// Invalid rows get listeners that do nothing, so tapping a status message has no
			// effect.
			rowView.setOnLongClickListener(new EmptyLongClickListener(this));
		}

		// Every path returns a newly inflated row with its listeners attached.
		return rowView;
	}

	/**
	 * Show the logo.
	 *
	 * @param serviceRef
	 *            the service ref
	 * @param serviceName
	 *            the service name
	 * @param buttonPicon
	 *            the button picon
	 * @param buttonText
	 *            the button text
	 */
	public void showLogo(String serviceRef, String serviceName, ImageButton buttonPicon, Button buttonText) {
		// The picon is used when the "check_usepicons" profile preference (default true) is set
		// and a picon exists for the ref; otherwise the text button shows serviceName, which
		// callers fill with the event URL.
		if (Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("check_usepicons"), true) && EpgManager.getInstance(getContext()).hasPicon(serviceRef)) {
			buttonPicon.setImageBitmap(EpgManager.getInstance(getContext()).getPicon(serviceRef, false));
			buttonText.setVisibility(View.GONE);
			buttonPicon.setVisibility(View.VISIBLE);
		} else {
			buttonPicon.setVisibility(View.GONE);
			buttonText.setVisibility(View.VISIBLE);
			buttonText.setText(serviceName);
		}
	}

	/**
	 * Task to load the data in the background
	 */
	private static class LoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Context passed to EpgManager lookups and string resources from the background thread.
		 */
		public final Context context;

		public final NowPlayingAdapter adapter;

		public Service2 service;

		/**
		 * Stays false if an exception ends the background step early.
		 */
		public boolean inStandby = false;

		public String serviceRef;

		public EpgEvent currentEvent;

		/** The running timers and the next timers. */
		public List<EpgEvent> recentEvents, nextTimers;

		/**
		 * The third argument is not stored.
		 */
		public LoadTask(NowPlayingAdapter adapter, Context context, ItemClickListener owner) {
			this.context = context;
			this.adapter = adapter;
		}

		@Override
		public Void doInBackground(Void... arg0) {

			// Any exception stops the remaining steps silently. Later fields stay null and inStandby
			// stays false, and onPostExecute handles that.
			try {
				// Get the current channel
				serviceRef = Enigma2Client.getInstance().getCurrentServiceRef();
				// The ref from the receiver is resolved to a known service; a null ref or no match
				// leads to the movie lookup.
				service = EpgManager.getInstance(context).findServiceByRef(serviceRef);

				// Holds the matched service's ref; null means no service matched.
				String serviceMessage = (service != null) ? service.getServiceRef() : null;
				if (serviceMessage == null) {
					// May be playing movies
					currentEvent = EpgManager.getInstance(context).database.getMovieByTitle(serviceRef);
				} else {
					// Now playing event
					currentEvent = EpgManager.getInstance(context).database.getNowPlayingEvent(serviceMessage, serviceRef, context.getString(R.string.no_details));
				}

				// Running timers
				recentEvents = EpgManager.getInstance(context).database.getRunningTimers();

				// Next timers
				nextTimers = new ArrayList<EpgEvent>();
				// Only timers starting after now are kept, in the order returned, up to three; the
				// loop stops at the third.
				List<TimerItem> timers = EpgManager.getInstance(context).database.getCurrentTimers();
				for (TimerItem t : timers) {
					if (t.beginDate.getTime() > (new Date().getTime())) {
						nextTimers.add(t.toRecord());
						if (nextTimers.size() >= 3)
							break;
					}
				}

				// Collects the refs of every row that will be shown, so their picons can be loaded
				// in one batch before the rows are drawn; duplicates are possible.
				List<String> serviceRefs = new ArrayList<>();

				if (currentEvent != null && currentEvent.getServiceRef() != null && currentEvent.getServiceRef().length() > 0)
					serviceRefs.add(currentEvent.getServiceRef());

				for (EpgEvent ev : recentEvents) {
					if (ev.getServiceRef() != null && ev.getServiceRef().length() > 0)
						serviceRefs.add(ev.getServiceRef());
				}

				for (EpgEvent ev : nextTimers) {
					if (ev.getServiceRef() != null && ev.getServiceRef().length() > 0)
						serviceRefs.add(ev.getServiceRef());
				}

				// Runs on the background thread, keeping picon loading off the UI thread.
				EpgManager.getInstance(context).loadPicons(serviceRefs);

				// An empty service ref counts as standby, without asking for the power state.
				if (serviceRef == null || serviceRef.length() == 0) {
					// No active service
					inStandby = true;
				} else {
					// Asked only when a service ref exists; this is a separate query to the
					// receiver.
					inStandby = Enigma2Client.getInstance().isInStandby();
				}

			} catch (Exception e) {
				// Ignore exceptions in task
			}
			// Results are passed through fields, not the return value.
			return null;
		}

		/**
		 * Runs on the UI thread after the background step, so it can change the adapter directly.
		 */
		@Override
		public void onPostExecute(Void param) {
			NowPlayingAdapter adapter = this.adapter;
			// Clearing the reference makes a later cancelLoadTask a no-op.
			adapter.loadTask = null;

			// The no-data message is written only when there is no current event and the
			// running-timer list was loaded and is empty; a failed load leaves the list null and
			// skips the message.
			if (adapter.statusView != null && currentEvent == null && recentEvents != null && recentEvents.size() == 0)
				adapter.statusView.setText(adapter.getContext().getString(R.string.no_now));

			// Contents are replaced, not merged: current event first, then running timers, then
			// upcoming timers.
			adapter.clear();
			adapter.connectionLost = inStandby;
			if (currentEvent != null) {
				adapter.add(currentEvent);
			}
			if (recentEvents != null) {
				for (EpgEvent service : recentEvents) {
					adapter.add(service);
				}
			}
			if (nextTimers != null) {
				for (EpgEvent tr : nextTimers) {
					adapter.add(tr);
				}
			}
			// Redraws the list so getView runs against the new items and standby flag.
			adapter.notifyDataSetChanged();

		}

		/**
		 * Nothing to prepare before the background step.
		 */
		@Override
		public void onPreExecute() {
		}

	}

	/**
	 * Cancel the load task.
	 */
	public void cancelLoadTask() {
		try {
			if (loadTask != null && !loadTask.isCancelled()) {
				String className = this.getClass().toString();
				String info = "Cancelled AsyncTask: " + className;
				// cancel(true) may interrupt the background thread; a cancelled AsyncTask does not
				// run onPostExecute, so the list keeps its earlier items.
				loadTask.cancel(true);
			}
		} catch (Exception e) {
			// Ignore error during cancel
		}
	}

}
