/*
 * Shows, as a list, the EPG events that an AutoTimer matches, read from the local database as a
 * preview. The constructor reads channel display preferences and starts a PreviewLoadTask. That
 * task queries the cursor off the UI thread, posts the row count to listeners and loads picons,
 * then swaps the cursor in, restores the saved scroll position and sets the empty-list text.
 * createViewHolder resolves column indexes once per row view, and bindView and attachCursor use
 * them to build an EpgEvent from a row.
 */
package app.autotimer;

import app.database.EpgDatabase;
import app.listeners.Preferences;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.list.EpgCursorAdapter;
import app.model2.EpgEvent;
import app.model2.Indexable;
import app.searchrequest.EventViewHolder;

import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class AutoTimerCursorAdapter extends EpgCursorAdapter {

	public final AutoTimer autoTimer;
	public final TextView emptyView;
	public final boolean showChannelName;
	public final boolean showChannelNumber;

	public AutoTimerCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
			Activity activity, DreamFragment fragment, ListView listView, AutoTimer autoTimer, TextView emptyView, String sourceName, BasePagerAdapter pagerAdapter, int pagerIndex) {
		super(context, layout, c, from, to, flags, activity, fragment, listView, pagerAdapter, pagerIndex);
		// filterText keys the saved scroll position and selection for this list and is used again
		// in scrollToPosition and PreviewLoadTask.
		this.filterText = sourceName;
		this.autoTimer = autoTimer;
		this.emptyView = emptyView;

		Preferences.getInstance(context).getProfileInt("picon_size", 0);

		// Both flags are read once per adapter from profile-scoped keys and passed to bindPicon
		// for every row.
		showChannelName = Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("show_channel_name"), false);
		showChannelNumber = Preferences.getInstance(context).getPrefs().getBoolean(Preferences.getInstance(context).toProfileKey("show_channel_number"), false);

		// The cursor passed to super is replaced once this task finishes.
		new PreviewLoadTask(this, this.context, null).execute();
	}

	@Override
	public Cursor queryCursor() {
		// Runs the same query as PreviewLoadTask, but on the calling thread.
		return EpgManager.getInstance(context).database.getEventsCursor(this.autoTimer);
	}

	@Override
	public EpgEvent attachCursor(Cursor c, Indexable v) {
		// Uses the same column mapping as bindView, so a change to one must be mirrored in the
		// other. Start or end text that does not parse leaves that time unset.
		final EpgEvent epgEvent = new EpgEvent();

		final EventViewHolder holder = (EventViewHolder) v;
		epgEvent.ref = c.getString(holder.currentTimeIndex);
		epgEvent.setName(c.getString(holder.titleIndex));
		epgEvent.setShortName(c.getString(holder.descriptionIndex));
		epgEvent.setSubtitle(c.getString(holder.descriptionExtIndex));
		epgEvent.title = c.getString(holder.eventIdIndex);
		epgEvent.nextItem = null;

		epgEvent.setEventUrl(c.getString(holder.serviceNameIndex));
		epgEvent.setServiceReference(c.getString(holder.serviceRefIndex));

		try {
			epgEvent.setStart(parseDate(c.getString(holder.startIndex)));
		} catch (final ParseException e) {
		}
		epgEvent.setDurationMinutes(c.getString(holder.durationIndex));

		try {
			epgEvent.setEnd(parseDate(c.getString(holder.endIndex)));
		} catch (final ParseException e) {
		}

		return epgEvent;
	}

	@Override
	public void scrollToPosition(int position) {
		// Restores the selection first, then reloads with a new task, whose onPostExecute applies
		// the saved scroll position again.
		this.selectionListener.restoreSelection((ListView) this.listView, this.filterText);
		new PreviewLoadTask(this, this.context, null).execute();
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {

		super.bindView(view, context, cursor);

		final EventViewHolder holder = (EventViewHolder) getViewHolder(view, cursor);

		final EpgEvent epgEvent = new EpgEvent();
		epgEvent.ref = cursor.getString(holder.currentTimeIndex);
		epgEvent.setName(cursor.getString(holder.titleIndex));
		epgEvent.setShortName(cursor.getString(holder.descriptionIndex));
		epgEvent.setSubtitle(cursor.getString(holder.descriptionExtIndex));
		epgEvent.title = cursor.getString(holder.eventIdIndex);
		epgEvent.nextItem = null;

		epgEvent.setEventUrl(cursor.getString(holder.serviceNameIndex));
		epgEvent.setServiceReference(cursor.getString(holder.serviceRefIndex));

		try {
			epgEvent.setStart(parseDate(cursor.getString(holder.startIndex)));
		} catch (final ParseException e) {
		}
		epgEvent.setDurationMinutes(cursor.getString(holder.durationIndex));

		try {
			epgEvent.setEnd(parseDate(cursor.getString(holder.endIndex)));
		} catch (final ParseException e) {
		}

		// The row background depends on the event built above, so the event must be complete
		// before this call.
		updateRowBackground(view, epgEvent);

		holder.titleView.setText(cursor.getString(holder.titleIndex));

		try {
			// If either the start or the end text fails to parse, the whole time line shows the
			// unknown string instead.
			final Date dateStart = parseDate(cursor.getString(holder.startIndex));

			holder.timeView.setText(EpgManager.getInstance(context).formatDate(dateStart, false) + " "
					+ EpgDatabase.localTimeFormat().format(dateStart)
					+ " - "
					+ EpgDatabase.localTimeFormat().format(parseDate(cursor.getString(holder.endIndex)))
					+ " " + context.getString(R.string.oclock));

		} catch (final ParseException e) {
			holder.timeView.setText(R.string.unknown);
		}

		// Picon handling
		bindPicon(cursor.getString(holder.serviceRefIndex), cursor.getString(holder.serviceNameIndex), holder.logoImageButton, holder.logoButton, cursor.getPosition(), false, holder.channelNameView, showChannelNumber, showChannelName, -1, largeScreen);

		// Timer handling
		boolean hasTimer = bindTimerButton(holder.timerButton, epgEvent, Integer.valueOf(cursor.getInt(holder.timerIndex)), false);

		// bindTimerButton reports whether the event has a timer; the placeholder is hidden in that
		// case and shown otherwise.
		holder.placeHolderView.setVisibility(hasTimer ? View.GONE : View.VISIBLE);

		// Combines the short and extended descriptions, passing 200 as the length limit.
		final String text = EpgManager.formatText(cursor.getString(holder.descriptionIndex), cursor.getString(holder.descriptionExtIndex), 200, false);

		holder.afterView.setText(text);
	}

	@Override
	public Indexable createViewHolder(final Cursor cursor, final View view) {
		final EventViewHolder holder = new EventViewHolder();

		// Without a view, only the column indexes are resolved.
		if (view != null) {
			holder.titleView = (TextView) view.findViewById(R.id.eventNameLabel);
			holder.channelNameView = (TextView) view.findViewById(R.id.channelName);
			holder.timeView = (TextView) view.findViewById(R.id.eventTimeLabel);
			holder.afterView = (TextView) view.findViewById(R.id.eventAfterlabel);
			final TextView dateLabel = (TextView) view.findViewById(R.id.eventDateLabel);

			holder.logoImageButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
			holder.logoButton = (Button) view.findViewById(R.id.buttonLogo);
			
			holder.timerButton = (ImageButton) view.findViewById(R.id.imageButtonTimer);

			holder.placeHolderView = view.findViewById(R.id.placeHolderView);
		}

		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the query
		// must return all twelve of these names.
		holder.titleIndex = cursor.getColumnIndexOrThrow("title");
		holder.startIndex = cursor.getColumnIndexOrThrow("start");
		holder.endIndex = cursor.getColumnIndexOrThrow("end");
		holder.durationIndex = cursor.getColumnIndexOrThrow("duration");
		holder.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
		holder.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
		holder.descriptionIndex = cursor.getColumnIndexOrThrow("description");
		holder.descriptionExtIndex = cursor.getColumnIndexOrThrow("description_extended");
		holder.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
		holder.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
		holder.movieIndex = cursor.getColumnIndexOrThrow("movie");
		holder.timerIndex = cursor.getColumnIndexOrThrow("timer");

		return holder;
	}

	@Override
	public boolean isSelectionMode() {
		// This list offers no multi-selection; toggleSelection likewise reports false.
		return false;
	}

	@Override
	public boolean toggleSelection(View view, EpgEvent epgEvent) {
		return false;
	}

	/**
	 * Static, so it reaches the adapter only through its field. The cursor is written in
	 * doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	private static class PreviewLoadTask extends AsyncTask<Void, Void, Void> {
		public final AutoTimerCursorAdapter adapter;

		public Cursor cursor;
		public final Context context;

		public PreviewLoadTask(AutoTimerCursorAdapter adapter, Context context, EmptyMarker marker) {
			this.context = context;
			this.adapter = adapter;
		}

		@Override
		public void onPostExecute(Void v) {

			// changeCursor closes the previous cursor, including the one given to the constructor.
			this.adapter.changeCursor(this.cursor);
			int pos = this.adapter.selectionListener.getScrollPosition(((ListView) this.adapter.listView).getId(), this.adapter.filterText);
			// A negative position means none was saved, so the list stays where it is.
			if (pos >= 0) {
				((ListView) this.adapter.listView).setSelectionFromTop(pos, 0);
				this.adapter.selectionListener.updateRefreshState((ListView) this.adapter.listView);
			}

			// The empty text is set only when there are no rows; its wording depends on whether
			// EpgManager reports a single tuner.
			if (this.adapter.emptyView != null && (this.cursor == null || this.cursor.getCount() == 0)) {
				if (EpgManager.getInstance(this.adapter.activity).hasOneTuner()) {
					this.adapter.emptyView.setText(adapter.activity.getString(R.string.no_search_data_found_autotimer_demo));
				} else {
					this.adapter.emptyView.setText(adapter.activity.getString(R.string.no_search_data_found_autotimer));
				}
			}
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public Void doInBackground(Void... arg0) {
			this.cursor = EpgManager.getInstance(this.adapter.context).database.getEventsCursor(this.adapter.autoTimer);
			// Service references of the matched rows are collected so their picons are loaded
			// before the list binds.
			final List<String> services = EpgManager.getInstance(this.context).readColumnValues(cursor, "serviceref");
			
			// Listeners receive the match count under the AUTOTIMER_PREVIEW_COUNT event.
			EpgManager.getInstance(this.context).notifyListeners("AUTOTIMER_PREVIEW_COUNT", this.cursor.getCount());
			EpgManager.getInstance(this.context).loadPicons(services);
			return null;
		}

	}
}
