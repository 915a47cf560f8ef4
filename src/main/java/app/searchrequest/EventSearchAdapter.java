/*
 * Lists the events that match one search request, one row per cursor row. The constructor reads
 * the profile's picon size and channel name and number settings and, when a request is given,
 * starts LoadSearchCursorTask. That task queries the database in the background, reports the row
 * count, loads picons, and then on the UI thread swaps in the cursor, restores the scroll position
 * and shows or hides the empty-result label. createViewHolder resolves column indexes once, and
 * both bindView and attachCursor use them to rebuild an EpgEvent from the current row. The static
 * position field is shared by every instance.
 */
package app.searchrequest;

import app.database.EpgDatabase;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.EpgCursorAdapter;
import app.epg.list.PagerHost;
import app.model2.EpgEvent;
import app.model2.Indexable;

import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the list of search request results
 *
 */
public class EventSearchAdapter  extends EpgCursorAdapter
{
	/**
	 * Context kept by this subclass; getTitle and getSubtitle read their strings from it, while
	 * the queries use the inherited context field.
	 */
	public final Context context7;

	/**
	 * View containing the text for an empty list
	 */
	public final View emptyView;

	/**
	 * Search request
	 */
	public final SearchQuery searchRequest;

	/**
	 * Event
	 */
	public final EpgEvent event;

	/**
	 * Selection state
	 */
	public final boolean enabled;

	/**
	 * Hide timer flag
	 */
	public final boolean hideTimer;

	/**
	 * Picon size
	 */
	public final Integer piconSize;

	/**
	 * Show channel names
	 */
	public final boolean showChannelName;

	/**
	 * Show channel numbers
	 */
	public final boolean showChannelNumber;

	/**
	 * Day offset
	 */
	public static int position;

	/**
	 * Constructor
	 */
	public EventSearchAdapter(Context pContext, int pLayout, Cursor pData, String[] pFrom, int[] pTo, int pFlags, Activity pActivity, DreamFragment pListener, View pListView, SearchQuery pSearchRequest, EpgEvent pEvent, boolean pEnabled, boolean pSearchView, boolean pHideTimer, boolean pUseSubselections, boolean pShowMovies, String pFilterText, PagerHost pHost, int pPosition, int pDayOffset, View pEmptyView){
		// The pager position goes to the base class here; the day offset passed separately is
		// stored in the static field below.
		super(pContext, pLayout, pData, pFrom, pTo, pFlags, pActivity, pListener, pListView, pHost, pPosition);

		// filterText is the key under which the scroll position is saved and later restored, so
		// each page needs its own value.
		this.filterText = pFilterText;
		this.context7 = pContext;
		// Static, so constructing any adapter overwrites the day offset seen by all of them;
		// scrollToPosition hands this value to the reload task.
		position = pDayOffset;
		this.emptyView = pEmptyView;
		this.searchRequest = pSearchRequest;
		this.event = pEvent;
		this.enabled = pEnabled;
		this.hideTimer = pHideTimer;

		int list = pListView.getId();
		// A missing profile value gives a picon size of 0.
		this.piconSize = Preferences.getInstance(pContext).getProfileInt("picon_size", 0);
		Preferences p = Preferences.getInstance(pContext);
		// The plain key is mapped to the active profile's key; both flags default to false, so
		// names and numbers stay hidden unless enabled.
		String key = p.toProfileKey("show_channel_name");
		this.showChannelName = p.getPrefs().getBoolean(key, false);
		p = Preferences.getInstance(pContext);
		key = p.toProfileKey("show_channel_number");
		this.showChannelNumber = p.getPrefs().getBoolean(key, false);

		// Without a search request no load starts, and the adapter keeps the cursor given to
		// super.
		if (pSearchRequest != null) {
			// The task is kept in loadTask until its onPostExecute sets the field back to null.
			this.loadTask = new LoadSearchCursorTask(this, this.context, pListView.getId(), pSearchRequest, pEvent, pSearchView, pUseSubselections, pDayOffset, null);
			((LoadSearchCursorTask) this.loadTask).execute();
		}
	}

	/**
	 * Any view field stays null when pView is null, but the column indexes are always filled in.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any named column,
	 * so the search query must return all of them.
	 */
	@Override
	public Indexable createViewHolder(Cursor pCursor, View pView) {
		SearchEventViewHolder holder = new SearchEventViewHolder();
		if (pView != null) {
			holder.nameLabel = ((TextView)pView.findViewById(R.id.eventNameLabel));
			holder.timeLabel = ((TextView)pView.findViewById(R.id.eventTimeLabel));
			holder.descriptionLabel = ((TextView)pView.findViewById(R.id.eventAfterlabel));
			TextView dateLabel = (TextView)pView.findViewById(R.id.eventDateLabel);
			holder.movieButton = ((ImageButton)pView.findViewById(R.id.imageButtonMovieMini));
			holder.logoImageButton = ((ImageButton)pView.findViewById(R.id.imageButtonLogo));
			holder.logoButton = ((Button)pView.findViewById(R.id.buttonLogo));
			holder.timerButton = ((ImageButton)pView.findViewById(R.id.imageButtonTimer));
			holder.leftLayout = ((LinearLayout)pView.findViewById(R.id.layoutLeft));
			holder.placeholderView = pView.findViewById(R.id.placeHolderView);
		}

		holder.titleColumn = pCursor.getColumnIndexOrThrow("title");
		holder.startColumn = pCursor.getColumnIndexOrThrow("start");
		holder.endColumn = pCursor.getColumnIndexOrThrow("end");
		holder.durationColumn = pCursor.getColumnIndexOrThrow("duration");

		holder.serviceRefColumn = pCursor.getColumnIndexOrThrow("serviceref");
		holder.serviceNameColumn = pCursor.getColumnIndexOrThrow("servicename");
		holder.descriptionColumn = pCursor.getColumnIndexOrThrow("description");
		holder.extendedDescriptionColumn = pCursor.getColumnIndexOrThrow("description_extended");
		holder.currentTimeColumn = pCursor.getColumnIndexOrThrow("currenttime");
		holder.eventIdColumn = pCursor.getColumnIndexOrThrow("eventid");

		holder.movieColumn = pCursor.getColumnIndexOrThrow("movie");

		holder.timerColumn = pCursor.getColumnIndexOrThrow("timer");

		return holder;
	}

	/**
	 * Returns whether the toggle was applied; when the adapter is not enabled, selection is left
	 * unchanged.
	 */
	@Override
	public boolean toggleSelection(View pView, EpgEvent pEvent) {
		if (this.enabled) {
			super.toggleSelection(pView, pEvent);
			return true;
		}
		return false;
	}

	@Override
	public void bindView(View pView, Context pContext, Cursor pCursor) {
		// The base binding runs first, and the holder is then fetched for this cursor.
		super.bindView(pView, pContext, pCursor);
		SearchEventViewHolder holder = (SearchEventViewHolder)getViewHolder(pView, pCursor);

		// Builds the row's event with the same column mapping as attachCursor, so the listeners
		// and the timer button work on an object equal to the one attachCursor produces.
		EpgEvent event = new EpgEvent();
		event.setChannelNumber(pCursor.getInt(holder.indexColumn));
		event.ref = pCursor.getString(holder.currentTimeColumn);
		event.setName(pCursor.getString(holder.titleColumn));
		event.setShortName(pCursor.getString(holder.descriptionColumn));
		event.setSubtitle(pCursor.getString(holder.extendedDescriptionColumn));
		event.title = pCursor.getString(holder.eventIdColumn);
		event.nextItem = null;
		event.setEventUrl(pCursor.getString(holder.serviceNameColumn));
		event.setServiceRef(pCursor.getString(holder.serviceRefColumn));
		// A start value that fails to parse leaves the start time unset instead of dropping the
		// row; the end time below is handled the same way.
		try {
			event.setStartTime(parseDate(pCursor.getString(holder.startColumn)));
		} catch (ParseException pe) {
		}
		// The duration column is passed as the raw string from the cursor.
		event.setDurationMinutes(pCursor.getString(holder.durationColumn));
		try {
			event.setEndTime(parseDate(pCursor.getString(holder.endColumn)));
		} catch (ParseException e1) {
		}

		this.bindRowListeners(pView, event);

		this.updateRowBackground(pView, event);

		this.applyLayoutBackground(holder.leftLayout);

		holder.nameLabel.setText(pCursor.getString(holder.titleColumn));

		// Both times must parse, or the whole label falls back to the unknown string. Otherwise it
		// reads as the formatted date, then the start time, a dash, the end time and the o'clock
		// suffix.
		try {
			Date start = parseDate(pCursor.getString(holder.startColumn));
			Date end = parseDate(pCursor.getString(holder.endColumn));

			holder.timeLabel.setText(EpgManager.getInstance(pContext).formatDate(start, false) + " " + EpgDatabase.localTimeFormat().format(start) + " - " + EpgDatabase.localTimeFormat().format(end) + " " + pContext.getString(R.string.oclock));
		}
		catch (ParseException pe)
		{
			holder.timeLabel.setText(R.string.unknown);
		}
		// The timer flag passed here is the inverse of hideTimer; the row position is passed as
		// well.
		this.bindPicon(pCursor.getString(holder.serviceRefColumn), pCursor.getString(holder.serviceNameColumn), holder.logoImageButton, holder.logoButton, pCursor.getPosition(), !this.hideTimer, holder.channelNumberView, this.showChannelNumber, this.showChannelName, this.piconSize, this.largeScreen);

		Integer movieInt = Integer.valueOf(pCursor.getInt(holder.movieColumn));

		// For example, movie = 1 with showMovies off gives false here, so the timer button is
		// bound as a non-movie event, while the movie button below still receives true.
		boolean movieEvent = (this.showMovies) && (movieInt != null) && (movieInt == 1);

		boolean timerSet = this.bindTimerButton(holder.timerButton, event, Integer.valueOf(pCursor.getInt(holder.timerColumn)), movieEvent);

		// The placeholder is removed when bindTimerButton reports a timer and shown otherwise.
		holder.placeholderView.setVisibility(timerSet ? View.GONE : View.VISIBLE);

		this.bindMovieButton(holder.movieButton, (movieInt != null) && (movieInt == 1), event);

		// The short and extended descriptions are combined by EpgManager.formatText with the
		// arguments 200 and false.
		holder.descriptionLabel.setText(EpgManager.formatText(pCursor.getString(holder.descriptionColumn), pCursor.getString(holder.extendedDescriptionColumn), 200, false));
	}

	@Override
	public String getTitle() {
		return this.context7.getString(R.string.prev_event);
	}

	@Override
	public String getSubtitle() {
		return this.context7.getString(R.string.next_event);
	}

	/**
	 * Runs the same query as the background task, but synchronously on the calling thread.
	 */
	@Override
	public Cursor queryCursor() {
		// The page index is read from SearchRequestDetailFragment's static field at call time.
		Cursor cursor = EpgManager.getInstance(this.context).database.getSearchRequestEvents(this.searchRequest, SearchRequestDetailFragment.pageIndex, false);

		return cursor;
	}

	/**
	 * Writes the static field, so the new offset applies to every instance.
	 */
	@Override
	public void setDayOffset(int pDayOffset) {
		position = pDayOffset;
	}

	/**
	 * Produces the same event as bindView without touching any view. The holder must come from
	 * createViewHolder on a cursor with the same column layout.
	 */
	@Override
	public EpgEvent attachCursor(Cursor pCursor, Indexable pViewHolder) {
		EpgEvent event = new EpgEvent();
		SearchEventViewHolder holder = (SearchEventViewHolder)pViewHolder;
		event.setChannelNumber(pCursor.getInt(holder.indexColumn));
		event.ref = pCursor.getString(holder.currentTimeColumn);
		event.setName(pCursor.getString(holder.titleColumn));
		event.setShortName(pCursor.getString(holder.descriptionColumn));
		event.setSubtitle(pCursor.getString(holder.extendedDescriptionColumn));
		event.title = pCursor.getString(holder.eventIdColumn);
		event.nextItem = null;
		event.setEventUrl(pCursor.getString(holder.serviceNameColumn));
		event.setServiceRef(pCursor.getString(holder.serviceRefColumn));
		try {
			event.setStartTime(parseDate(pCursor.getString(holder.startColumn)));
		} catch (ParseException pe) {
		}
		event.setDurationMinutes(pCursor.getString(holder.durationColumn));
		try {
			event.setEndTime(parseDate(pCursor.getString(holder.endColumn)));
		} catch (ParseException e1) {
		}

		return event;
	}

	@Override
	public void scrollToPosition(int pPosition) {
		// The scroll position is saved under filterText before the reload, so onPostExecute can
		// find it again.
		this.selectionListener.saveScrollPosition((ListView)this.listView, this.filterText);
		// pPosition fills the task's list-id parameter.
		this.loadTask = new LoadSearchCursorTask(this, this.context, pPosition, this.searchRequest, this.event, true, false, position, null);
		((LoadSearchCursorTask) this.loadTask).execute();
	}

	@Override
	public boolean isSelectionMode() {
		return true;
	}

	/**
	 * A static nested class, so it reaches the adapter only through its field. From the
	 * constructor arguments it keeps only the context and the adapter; the query inputs are read
	 * from the adapter when the task runs.
	 */
	private static class LoadSearchCursorTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Cursor with result entries
		 */
		public Cursor cursor;

		/**
		 * Context
		 */
		public final Context context;

		/**
		 * Cursor adapter
		 */
		public final EventSearchAdapter adapter;

		/**
		 * Constructor
		 */
		public LoadSearchCursorTask(EventSearchAdapter pAdapter, Context pContext, int pListId, SearchQuery pSearchRequest, EpgEvent pEvent, boolean pEnabled, boolean pSearchView, int pDayOffset, SearchPlaceholderA pAccess) {
			this.context = pContext;
			this.adapter = pAdapter;
		}

		@Override
		public Void doInBackground(Void[] pParams) {
			// Runs off the UI thread, using the adapter's current searchRequest and the static
			// page index.
			this.cursor = EpgManager.getInstance(this.adapter.context).database.getSearchRequestEvents(this.adapter.searchRequest, SearchRequestDetailFragment.pageIndex, false);

			if (this.cursor != null) {
				// Listeners receive the row count as an Integer; for example, 12 matches send 12
				// under EPG_SEARCHREQUEST_COUNT.
				EpgManager.getInstance(this.context).notifyListeners("EPG_SEARCHREQUEST_COUNT", Integer.valueOf(this.cursor.getCount()));
				// The serviceref value of each row is collected and passed to loadPicons while
				// still in the background, before the UI thread switches cursors.
				List<String> serviceRefs = EpgManager.getInstance(this.context).readColumnValues(this.cursor, "serviceref");
				EpgManager.getInstance(this.context).loadPicons(serviceRefs);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			EventSearchAdapter adapter = this.adapter;
			Cursor cursor = this.cursor;

			// Cleared first, so a later load can be started even if the cursor is null.
			adapter.loadTask = null;

			if (cursor != null) {
				adapter.changeCursor(cursor);
				// The lookup uses the list's id and filterText, the same key used when saving; a
				// negative result means there is nothing to restore.
				int position = adapter.selectionListener.getScrollPosition(((ListView)adapter.listView).getId(), adapter.filterText);

				if (position >= 0) {
					((ListView)adapter.listView).setSelectionFromTop(position, 0);
					adapter.selectionListener.updateRefreshState((ListView)adapter.listView);
				}
				// Uses the adapter's title view, and falls back to the empty view's text only when
				// that view is null.
				TextView view = adapter.getTitleView();

				if ((view == null) && (adapter.emptyView != null)) {
					view = (TextView)adapter.emptyView.findViewById(R.id.textViewSearchRequestEmpty);
				}

				// With zero rows the no-data text is shown, otherwise the label is hidden; a null
				// cursor leaves every view unchanged.
				if (view != null)
					if (cursor.getCount() == 0) {
						view.setText(adapter.activity.getString(R.string.sr_nodata));
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
			}
		}

		@Override
		public void onPreExecute() {
		}
	}
}
