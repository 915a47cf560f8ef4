/*
 * Binds the rows of an EPG event cursor into list rows and reloads that cursor off the UI thread.
 * The cursor covers one service, or a bouquet when no service is given. The constructor reads the
 * prime-time and progress preferences and, if asked, starts a CursorLoadTask. Its doInBackground
 * calls queryCursor, and its onPostExecute swaps the cursor in, restores the saved scroll position
 * and may queue a background EPG update. createViewHolder resolves column indexes once per row,
 * and bindView and attachCursor use them to build EpgEvent objects. The static
 * EpgSingleFragment.lastPosition picks the query mode and which row parts show, and now is the
 * reference time for progress bars.
 */
package app.epg.single;

import app.database.EpgDatabase;
import app.listeners.Preferences;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.DataUpdateClickListener;
import app.epg.list.EpgCursorAdapter;
import app.epg.list.NoOpClickListener;
import app.model2.EpgEvent;
import app.model2.Indexable;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.DataUpdateTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;



import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

public class EpgSingleListAdapter extends EpgCursorAdapter {

	/**
	 * Prime time in minutes after midnight, 20:15 by default (20 * 60 + 15 = 1215); the
	 * constructor replaces it when a prime_time preference is stored.
	 */
	public int primeTimeMinutes = (20 * 60) + 15;
	public String timeSuffix = " ";

	public final Service2 service;
	public final ServiceGroup bouquet;
	public final Context appContext;
	public final TextView emptyView;
	public boolean showProgress;

	/**
	 * Reference time for deciding which event is running; queryCursor and scrollToPosition reset
	 * it, so progress bars follow the last reload rather than each bind.
	 */
	public Date now;

	/**
	 * Minutes since local midnight from the Date hour and minute getters, e.g. 21:30 gives 1290;
	 * getRowBackground compares these with primeTimeMinutes.
	 */
	public final int minutesOfDay(final Date date) {
		return date.getHours() * 60 + date.getMinutes();
	}

	/**
	 * Tells whether the cursor row above the current one spans a day change, so bindView can print
	 * the new day on this row. It returns false for the first row, for a placeholder row and when
	 * a date fails to parse.
	 */
	private boolean previousRowEndsDay(final Cursor cursor, final EpgSingleViewHolder holder) {
		final int pos = cursor.getPosition();
		if (pos <= 0) {
			return false;
		}
		boolean endsDay = false;
		try {
			if (cursor.moveToPosition(pos - 1) && !"*****".equals(cursor.getString(holder.titleColumn))) {
				final Date start = EpgDatabase.dbDateTime().parse(cursor.getString(holder.startColumn));
				final Date end = EpgDatabase.dbDateTime().parse(cursor.getString(holder.endColumn));
				endsDay = EpgSingleAdapter.crossesDay(start, end);
			}
		} catch (ParseException ignored) {
		} finally {
			// The position must be restored in every case, because bindView keeps reading columns
			// of the current row after this call.
			cursor.moveToPosition(pos);
		}
		return endsDay;
	}

	public EpgSingleListAdapter(final Context context, final int layout, final Cursor c, final String[] from, final int[] to, final int flags, final Activity activity, final Service2 service,
								final ServiceGroup bouquet, final DreamFragment listener, final View containerView, final TextView emptyView, final boolean loadFromDB, final String filterText) {
		super(context, layout, c, from, to, flags, activity, listener, containerView, null, 0);

		this.filterText = filterText;
		this.service = service;
		this.bouquet = bouquet;
		this.emptyView = emptyView;
		appContext = context;
		timeSuffix = context.getString(R.string.oclock);
		// An empty oclock string leaves the suffix empty; otherwise a trailing space is added
		// before bindView appends the date after it.
		if (timeSuffix.length() != 0) {
			timeSuffix = String.valueOf(timeSuffix) + " ";
		}

		final Preferences appConfig = Preferences.getInstance(context);
		// Progress bars are on unless the profile-scoped check_show_progress preference turns them
		// off.
		showProgress = appConfig.getPrefs().getBoolean(appConfig.toProfileKey("check_show_progress"), true);
		now = new Date();

		// The stored prime time is epoch millis and only its local hour and minute are kept; the
		// default of zero keeps 20:15.
		final long primeTime = Preferences.getInstance(context).getPrefs().getLong(Preferences.getInstance(context).toProfileKey("prime_time"), 0);
		if (primeTime > 0) {
			final GregorianCalendar calTemp = new GregorianCalendar();
			calTemp.setTimeInMillis(primeTime);
			// Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so a stored 21:45 gives 21 *
			// 60 + 45 = 1305.
			primeTimeMinutes = calTemp.get(11) * 60 + calTemp.get(12);
		}
		// Without loadFromDB the adapter shows the cursor passed in until scrollToPosition starts
		// a load.
		if (loadFromDB) {
			loadTask = new CursorLoadTask(this, this.context, service, bouquet, null);
			((CursorLoadTask) loadTask).execute();
		}
	}

	@Override
	public void bindView(final View row, final Context context, final Cursor cursor) {
		super.bindView(row, context, cursor);

		final EpgSingleViewHolder holder = (EpgSingleViewHolder) getViewHolder(row, cursor);

		// Builds the same EpgEvent as attachCursor, field for field. The two must be kept in step,
		// since this copy drives the buttons, the row listeners and the row background.
		final EpgEvent tempItem = new EpgEvent();
		tempItem.setChannelNumber(cursor.getInt(holder.idColumn));
		tempItem.ref = (cursor.getString(holder.currentTimeColumn));
		tempItem.setName(cursor.getString(holder.titleColumn));
		tempItem.setShortName(cursor.getString(holder.descriptionColumn));
		tempItem.setSubtitle(cursor.getString(holder.extendedDescriptionColumn));
		tempItem.title = (cursor.getString(holder.eventIdColumn));
		tempItem.rating = cursor.getInt(holder.genreColumn);
		tempItem.nextItem = null;

		if (service != null) {
			tempItem.setEventUrl(service.serviceName);
			tempItem.setServiceRef(service.getServiceRef());
		}

		// A start or end that fails to parse stays unset, which makes getRowBackground return null
		// for this row.
		try {
			tempItem.setStartTime(parseDate(cursor.getString(holder.startColumn)));
		} catch (ParseException ignored) {
		}
		tempItem.setDurationMinutes(cursor.getString(holder.durationColumn));
		try {
			tempItem.setEndTime(parseDate(cursor.getString(holder.endColumn)));
		} catch (ParseException ignored) {
		}


		String eventName = cursor.getString(holder.titleColumn);
		// A null title becomes an empty name, so it can never match the placeholder title.
		if(eventName == null){
			eventName = "";
		}

		// Layouts without the left table show date and time in one label
		final boolean singleView = (holder.leftTable == null);

		// Placeholder entry shown while EPG data of the service is still missing
		boolean privateFlag = "*****".equals(eventName);

		if (privateFlag) {
			holder.dateLabel.setText("");
			if (holder.timeLabel != null)
				holder.timeLabel.setText("");
			holder.detailsLabel.setText(R.string.waiting_on_update);

			holder.movieButton.setVisibility(View.GONE);
			holder.nameLabel.setText(R.string.no_epg_data_dummy);

			// The placeholder row carries a service reference, which is used to look up the
			// channel that the refresh button updates.
			final String sref = cursor.getString(holder.serviceRefColumn);

			final ImageButton imageButton = holder.timerButton;
			final Activity myActivity = activity;
			final Service2 myService = EpgManager.getInstance(this.context).findChannel(sref);

			if (imageButton != null) {
				// Change Icon
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setImageDrawable(EpgManager.getInstance(this.context).getThemeDrawable(R.attr.icon_actionbar_refresh));
				imageButton.setColorFilter(EpgManager.getInstance(this.context).getThemeAttrColor(R.attr.colorListIconTimer));

				imageButton.setOnClickListener(new DataUpdateClickListener(this, myActivity, myService));
				imageButton.setVisibility(View.VISIBLE);
			}

			// Taps on a placeholder row do nothing; only the refresh button acts.
			row.setOnClickListener(new NoOpClickListener(this));
		} else {
			// Mode 3 hides the date and time column, and every other mode shows it again; the
			// reset matters because rows are recycled across modes.
			if (EpgSingleFragment.lastPosition == 3){
				if(!singleView) {
					holder.leftTable.setVisibility(View.GONE);
				} else {
					holder.dateLabel.setVisibility(View.GONE);
				}
			} else {
				if(!singleView) {
					holder.leftTable.setVisibility(View.VISIBLE);
				} else {
					holder.dateLabel.setVisibility(View.VISIBLE);
				}
			}

			holder.nameLabel.setText(eventName);

			// Descriptions are cut at 300 characters, or at 1500 in the single-label layout.
			int concatDescLength = 300;
			if(singleView){
				concatDescLength = 1500;
			}

			String desc = EpgManager.formatText(cursor.getString(holder.descriptionColumn), cursor.getString(holder.extendedDescriptionColumn), concatDescLength, false);
			if (desc.length() == 0) {
				desc = context.getString(R.string.no_desc);
			}
			// With no service set, the details line shows each row's service name instead of the
			// description.
			if (service == null) {
				holder.detailsLabel.setText(cursor.getString(holder.serviceNameColumn));
			} else {
				holder.detailsLabel.setText(desc);
			}

			Date da = null, da2 = null;
			try {
				da = EpgDatabase.dbDateTime().parse(cursor.getString(holder.startColumn));
				da2 = EpgDatabase.dbDateTime().parse(cursor.getString(holder.endColumn));

				String dateText;
				// The start time is formatted locally and followed by the suffix. In single view
				// the date follows in the same label; otherwise time and date go to separate
				// labels.
				dateText = EpgDatabase.localTimeFormat().format(da);

				dateText += " " + timeSuffix;

				if (singleView) {
					holder.dateLabel.setText(dateText + EpgManager.getInstance(context).formatDate(da, false, false, false, true, false));
				} else {
					holder.timeLabel.setText(dateText);
					holder.dateLabel.setText(EpgManager.getInstance(context).formatDate(da, true, false, true, false, false));
				}

				// Show a progress bar when showProgress is enabled in settings and event is currently running
				final Date current = now;
				// Only events running at now get a progress bar, and only in modes 0 and 1.
				if (showProgress && da.before(current) && da2.after(current) && (EpgSingleFragment.lastPosition <= 1)) {
					final String duration = cursor.getString(holder.durationColumn);
					Long currentDur = 0L;
					if (duration != null && da2 != null) {
						try {
							// The bar's maximum is the duration column and its progress is elapsed
							// minutes: an event that started 30 minutes ago with duration 90 shows
							// 30 of 90. A non-numeric duration throws, the exception is swallowed,
							// and the bar keeps its old values.
							holder.progressBar.setMax(Integer.parseInt(duration));
							currentDur = now.getTime() - da.getTime();
							holder.progressBar.setProgress(currentDur.intValue() / 1000 / 60);
						} catch (final Exception e) {
						}
					}

					// Rows with the left table toggle the whole progress row; single-view rows
					// toggle only the bar.
					if (!singleView)
						holder.progressRow.setVisibility(View.VISIBLE);
					else
						holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					if (!singleView)
						holder.progressRow.setVisibility(View.GONE);
					else
						holder.progressBar.setVisibility(View.GONE);
				}

				// Day label and separator exist only in rows with the left table
				if (!singleView) {
					// The day label is shown after a separator; the separator is shown
					// when the event ends on another day or at midnight
					if (EpgSingleFragment.lastPosition == 0 || EpgSingleFragment.lastPosition == 4) {

						// A row below one that crosses into a new day shows the new day. It is
						// decided from the previous cursor row, not the row bound before.
						if (previousRowEndsDay(cursor, holder) && da != null) {
							// Example: the row above runs 23:30–00:15 and crosses midnight, so
							// this row, starting at 00:15, shows the day of its own start.
							holder.dayLabel.setText(EpgManager.getInstance(context).formatDate(da, false, false, false, false, true));
							holder.dayLabel.setVisibility(View.VISIBLE);
						} else {
							holder.dayLabel.setVisibility(View.GONE);
						}

						if (da != null && da2 != null) {
							if (EpgSingleAdapter.crossesDay(da, da2)) {
								holder.daySeparator.setVisibility(View.VISIBLE);
							} else
								holder.daySeparator.setVisibility(View.GONE);
						} else
							holder.daySeparator.setVisibility(View.GONE);

					} else {
						holder.dayLabel.setVisibility(View.GONE);
						holder.daySeparator.setVisibility(View.GONE);
					}

				}
			} catch (ParseException ignored) {
				if (!singleView)
					holder.timeLabel.setText("");
				holder.dateLabel.setText("");
			}

			// The movie icon appears only when the row's movie column is 1 and the inherited
			// showMovies flag is set; the timer button also gets the row's timer column value.
			final boolean isMovieEvent = (cursor.getInt(holder.movieColumn) == 1) && showMovies;
			bindTimerButton(holder.timerButton, tempItem, cursor.getInt(holder.timerColumn), isMovieEvent);
			bindMovieButton(holder.movieButton, isMovieEvent, tempItem);

			bindRowListeners(row, tempItem);
		}
		// Applied to placeholder rows and event rows alike.
		updateRowBackground(row, tempItem);

	}

	@Override
	public Drawable getRowBackground(final EpgEvent epgEventItem) {
		// Highlights events running at prime time, and only in mode 0. The start must be at or
		// before prime time, and the end after it or in an earlier hour than the start, which
		// catches events that pass midnight. With 20:15, 20:00–21:30 is highlighted (1200 ≤ 1215,
		// 1290 > 1215), 19:00–00:30 is too because end hour 0 < 19, and 21:00–22:00 is not.
		if (epgEventItem != null) {
			final Date start = epgEventItem.startTime;
			final Date end = epgEventItem.endTime;
			if (start != null && end != null && minutesOfDay(start) <= primeTimeMinutes && (minutesOfDay(end) > primeTimeMinutes || end.getHours() < start.getHours())
					&& EpgSingleFragment.lastPosition == 0) {
				return EpgManager.getInstance(activity).getThemeDrawable(R.attr.list_prime);
			}
		}
		return null;
	}

	@Override
	public String getSubtitle() {
		return appContext.getString(R.string.next_event_epg);
	}

	@Override
	public Cursor queryCursor() {
		// Runs from CursorLoadTask.doInBackground, so now is reset on the worker thread just
		// before each query. Mode 0 gives the narrowest query; modes above 0 add all items, above
		// 1 details, and exactly 2 all channel data.
		now = new Date();
		boolean showAllItems = EpgSingleFragment.lastPosition > 0;
		boolean showDetails = EpgSingleFragment.lastPosition > 1;
		boolean showAllChannelData = EpgSingleFragment.lastPosition == 2;

		return EpgManager.getInstance(context).database.getEpgServiceCursor(service, bouquet, showAllItems, showDetails, showAllChannelData, false, false);
	}

	@Override
	public Indexable createViewHolder(final Cursor cursor, final View row) {
		// Views are looked up only when a row is given, and each lookup may return null when the
		// layout lacks that view; bindView reads a null leftTable as the single-label layout.
		final EpgSingleViewHolder holder = new EpgSingleViewHolder();
		// Initialise la ligne
		if (row != null) {
			holder.nameLabel = (TextView) row.findViewById(R.id.eventNameLabel);
			holder.timeLabel = (TextView) row.findViewById(R.id.eventTimeLabel);
			holder.dateLabel = (TextView) row.findViewById(R.id.eventDateLabel);
			holder.detailsLabel = (TextView) row.findViewById(R.id.eventDetailsLabel);
			holder.movieButton = (ImageButton) row.findViewById(R.id.imageButtonMovie);
			holder.timerButton = (ImageButton) row.findViewById(R.id.imageButtonTimer);
			holder.leftTable = (TableLayout) row.findViewById(R.id.tableLayoutLeft);
			holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBarEvent);
			holder.progressRow = (TableRow) row.findViewById(R.id.tableRowProgressList);
			holder.daySeparator = (View) row.findViewById(R.id.dayseparator);
			holder.dayLabel = (TextView) row.findViewById(R.id.textviewDay);
		}

		// Every named column must exist in the cursor; getColumnIndexOrThrow throws
		// IllegalArgumentException otherwise.
		holder.idColumn = cursor.getColumnIndexOrThrow("_id");
		holder.titleColumn = cursor.getColumnIndexOrThrow("title");
		holder.startColumn = cursor.getColumnIndexOrThrow("start");
		holder.endColumn = cursor.getColumnIndexOrThrow("end");
		holder.durationColumn = cursor.getColumnIndexOrThrow("duration");
		holder.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
		holder.descriptionColumn = cursor.getColumnIndexOrThrow("description");
		holder.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");
		holder.extendedDescriptionColumn = cursor.getColumnIndexOrThrow("description_extended");
		holder.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
		holder.eventIdColumn = cursor.getColumnIndexOrThrow("eventid");
		holder.movieColumn = cursor.getColumnIndexOrThrow("movie");
		holder.timerColumn = cursor.getColumnIndexOrThrow("timer");
		holder.genreColumn = cursor.getColumnIndexOrThrow("genre");

		return holder;
	}

	@Override
	public String getTitle() {
		return appContext.getString(R.string.prev_event_epg);
	}

	@Override
	public EpgEvent attachCursor(final Cursor cursor, final Indexable emhv) {
		// The title field gets the eventid column and ref gets the currenttime column; start and
		// end stay unset when they fail to parse.
		final EpgEvent tempItem = new EpgEvent();
		final EpgSingleViewHolder holder = (EpgSingleViewHolder) emhv;
		tempItem.setChannelNumber(cursor.getInt(holder.idColumn));
		tempItem.ref = (cursor.getString(holder.currentTimeColumn));
		tempItem.setName(cursor.getString(holder.titleColumn));
		tempItem.setShortName(cursor.getString(holder.descriptionColumn));
		tempItem.setSubtitle(cursor.getString(holder.extendedDescriptionColumn));
		tempItem.title = (cursor.getString(holder.eventIdColumn));
		tempItem.rating = cursor.getInt(holder.genreColumn);
		tempItem.nextItem = null;

		if (service != null) {
			tempItem.setEventUrl(service.serviceName);
			tempItem.setServiceRef(service.getServiceRef());
		}

		try {
			tempItem.setStartTime(parseDate(cursor.getString(holder.startColumn)));
		} catch (ParseException ignored) {
		}

		tempItem.setDurationMinutes(cursor.getString(holder.durationColumn));
		try {
			tempItem.setEndTime(parseDate(cursor.getString(holder.endColumn)));
		} catch (ParseException ignored) {
		}

		return tempItem;
	}

	@Override
	public void scrollToPosition(final int newIndex) {
		// newIndex is only logged. The method saves the list's scroll position under filterText
		// and reloads the cursor, and CursorLoadTask.onPostExecute restores that position once the
		// new cursor is in.
		EpgManager.log("RefreshCursor EPGSingleListView called for index " + newIndex, false, false, false);
		now = new Date();
		selectionListener.saveScrollPosition((ListView) listView, filterText);

		loadTask = new CursorLoadTask(this, context, service, bouquet, null);
		((CursorLoadTask) loadTask).execute();
	}

	@Override
	public int getMenuResId() {
		return R.menu.menu_actionbar_baseepg;
	}

	@Override
	public boolean isSelectionMode() {
		return true;
	}

	/**
	 * Queries on a worker thread and applies the result on the UI thread, holding its adapter
	 * until it finishes.
	 */
	private static class CursorLoadTask extends AsyncTask<Void, Void, Void> {

		public final EpgSingleListAdapter owner;
		public Cursor loadedCursor;

		public CursorLoadTask(final EpgSingleListAdapter owner, final Context context, final Service2 service, final ServiceGroup bouquet, final EpgEvent item) {
			this.owner = owner;
		}

		@Override
		public void onPreExecute() {
			// Nothing to do
		}

		@Override
		public Void doInBackground(final Void... params) {
			loadedCursor = owner.queryCursor();
			return null;
		}

		@Override
		public void onPostExecute(final Void data) {
			final EpgSingleListAdapter epgSingleListAdapter = owner;
			final Cursor cursor = loadedCursor;

			// Clearing loadTask first marks the adapter as no longer loading before the cursor is
			// swapped.
			epgSingleListAdapter.loadTask = null;
			if (cursor != null) {
				epgSingleListAdapter.changeCursor(cursor);
				final int listPos = epgSingleListAdapter.selectionListener.getScrollPosition(((ListView) epgSingleListAdapter.listView).getId(), epgSingleListAdapter.filterText);
				// Negative saved positions are not restored, so the list stays where changeCursor
				// left it.
				if (listPos >= 0) {
					((ListView) epgSingleListAdapter.listView).setSelectionFromTop(listPos, 0);

					epgSingleListAdapter.selectionListener.updateRefreshState((ListView) epgSingleListAdapter.listView);
				}

				if (epgSingleListAdapter.emptyView != null) {
					// The empty-state text is set after each load that returned a cursor, whether
					// or not it has rows.
					epgSingleListAdapter.emptyView.setText(epgSingleListAdapter.activity.getString(R.string.no_data_epgsingle));
				}

				// Queue a background EPG update when enabled and no data was loaded
				if (EpgManager.getInstance(epgSingleListAdapter.appContext).isFlagM() && cursor.getCount() == 0) {
					// An empty result with isFlagM set queues a background DataUpdateTask named
					// after the service; this dereferences service, so it needs a non-null
					// service.
					TaskManager.getInstance(epgSingleListAdapter.appContext).addTask(new DataUpdateTask("EPG Update " + epgSingleListAdapter.service.serviceName, BaseTask.TaskPriority.BACKGROUND, epgSingleListAdapter.service, false, false, false, true, false));
				}
			}
		}
	}
}
