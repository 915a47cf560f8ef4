/*
 * Base list adapter that binds EPG events from a database cursor into rows and tracks which events
 * the user has picked. It drives a contextual action bar whose menu items are shown or hidden by
 * the state of the event, its timer, preferences and how many events are picked. Selection state
 * lives in selectedEvents, currentEvent and actionMode: toggleSelection and reload fill it, and
 * refresh clears it. The static selectionActive and selectedView are shared by every instance.
 * Subclasses supply createViewHolder, queryCursor and attachCursor; the navigation methods open a
 * fresh cursor through queryCursor, scan it for one row, build the event with attachCursor, link
 * its neighbours and close that cursor.
 */
package app.epg.list;

import app.database.EpgDatabase;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.listeners.Preferences;
import app.autotimer.AutoTimer;
import app.backup.DreamFragment;
import app.ui.detail.EventDetailFragment;
import app.enigma.web.EpgManager;
import app.listeners2.TimerItem;
import app.model2.EpgEvent;
import app.model2.IndexedItem;
import app.model2.Indexable;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.epg.pager.EventAdapter;
import app.searchrequest.EpgSearchAdapter;
import app.searchrequest.EventSearchAdapter;
import app.searchrequest.SearchRequestAdapter;
import app.searchrequest.SearchRequestDetailFragment;
import app.epg.single.EpgSingleAdapter;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import org.apache.commons.lang3.time.DateUtils;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Base cursor adapter for EPG event lists.
 * Selected events are handled through a contextual action bar.
 */
public abstract class EpgCursorAdapter extends SimpleCursorAdapter implements MagazineCallbacks
{
	/**
	 * Row views highlighted by toggleSelection. refresh clears their backgrounds only in selection
	 * mode, but it always empties the list.
	 */
	public List<View>	selectedViews			= new ArrayList<>();
	/**
	 * Events of a multi-selection. getPrograms adds currentEvent to this list when it is empty, so
	 * merely reading the programs can change its contents.
	 */
	public final List<EpgEvent>	selectedEvents		= new ArrayList<>();

	public final Context			context;
	public final Activity		activity;
	
	/**
	 * May be null; every use in this class checks it before calling it.
	 */
	public final DreamFragment					selectionListener;
	public final View					listView;
	public final PagerHost viewProvider;
	/**
	 * Null while no contextual bar is shown. It is set only when the activity is a MainActivity,
	 * and it is nulled again when the last selected event is removed.
	 */
	public ActionMode			actionMode;
	public final ActionMode.Callback actionCallback = new SelectionActionCallback(this);
	public final boolean usePicons;
	public final boolean				largeScreen;
	public int piconBackground;
	public final int titleViewId;
	/**
	 * The single focused event. It is set by toggleSelection, addProgram and assignCurrentEvent,
	 * and cleared by refresh.
	 */
	public EpgEvent currentEvent = null;
	/**
	 * Returned as the current date text and passed as the filter when opening the single-service
	 * EPG from a picon click.
	 */
	public String filterText		= "";
	public boolean showMovies;
	/**
	 * Cancelled with interruption by setShowing.
	 */
	public AsyncTask<?, ?, ?> loadTask;
	/**
	 * Static, so it is shared by all adapters: reload sets it in selection mode and refresh resets
	 * it.
	 */
	public static boolean selectionActive;
	public static View selectedView;
	public final int piconWidth;
	public int colorLight;
	public int colorDark;
	public boolean wideLayout;
	public int textColorDark;
	public final int bottomPadding;

	public EpgCursorAdapter(final Context context, final int layout, final Cursor c, final String[] from, final int[] to, final int flags, final Activity activity, final DreamFragment selectionListener, final View listView, final PagerHost viewProvider, final int titleViewId)
	{
		super(context, layout, c, from, to, flags);
		this.activity = activity;
		this.context = context;
		this.selectionListener = selectionListener;
		this.listView = listView;
		this.titleViewId = titleViewId;

		this.viewProvider = viewProvider;
		// Picons default to on when the profile preference is unset.
		final Preferences pref = Preferences.peekInstance();
		this.usePicons = pref.getPrefs().getBoolean(pref.toProfileKey("check_usepicons"), true);

		final Preferences epgPref = Preferences.getInstance(context);
		this.showMovies = epgPref.getPrefs().getBoolean(epgPref.toProfileKey("check_show_movie"), true);

		// 1 selects the light theme colour, 2 the dark one, and any other value gives no
		// background (see getBackgroundColor).
		this.piconBackground = Preferences.getInstance(context).getProfileInt("picon_background", 0);
		this.colorLight = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.colorPiconBackgroundLight);
		this.colorDark = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.colorPiconBackgroundDark);
		
		this.wideLayout = EpgManager.getInstance(activity).usePiconsWide();
		EpgManager.getInstance(activity).getThemeAttrColor(R.attr.colorActionbarText);
		this.textColorDark = EpgManager.getInstance(activity).getThemeAttrColor(R.attr.color_picon_text_dark);
		// Fixed 20 dp in pixels, added to the per-text-size widths from getPiconWidthFor in
		// bindPicon.
		this.piconWidth = EpgManager.dpToPx(20);

		// True for screens with a diagonal of 7 inches or more.
		this.largeScreen = EpgManager.getDefaultInstance().getScreenSizeInch(activity) >= 7.0;
		this.bottomPadding = EpgManager.dpToPx(10);
	}

	/**
	 * Static accessors that read the adapter's selection state from outside the instance.
	 */
	public static List<EpgEvent> getSelectedEvents(EpgCursorAdapter epgCursorAdapter)
	{
		return epgCursorAdapter.selectedEvents;
	}

	public static EpgEvent getCurrentEvent(EpgCursorAdapter epgCursorAdapter)
	{
		return epgCursorAdapter.currentEvent;
	}

	public static DreamFragment getSelectionListener(EpgCursorAdapter epgCursorAdapter)
	{
		return epgCursorAdapter.selectionListener;
	}

	@Override
	public void changeCursor(final Cursor cursor)
	{
		super.changeCursor(cursor);
	}

	public int getMenuResId()
	{
		return R.menu.menu_actionbar_baseepg;
	}

	@Override
	public EpgEvent getSelectedProgram()
	{
		return currentEvent;
	}

	@Override
	public String getCurrentDateText()
	{
		return this.filterText;
	}

	/**
	 * If the cursor lookup throws, the error is logged and 0 is returned, so the list keeps
	 * working; such a row cannot be told apart from a real id of 0.
	 */
	@Override
	public long getItemId(final int position)
	{
		try
		{
			return super.getItemId(position);
		}
		catch (final Exception e)
		{
			EpgManager.logError("Cursoradapter getItemId() " + this.getClass().toString(), e);
		}
		return 0;
	}

	@Override
	public View getListView()
	{
		return (ListView) this.listView;
	}

	/**
	 * Caches the holder in the view's tag, so a recycled row reuses it instead of creating a new
	 * one. The tag of a row view must therefore hold only an Indexable.
	 */
	public Indexable getViewHolder(final View view, final Cursor cursor)
	{
		Indexable eventHolder;

		if (view.getTag() == null)
		{
			eventHolder = createViewHolder(cursor, view);
			view.setTag(eventHolder);
		}
		else
			eventHolder = (Indexable) view.getTag();

		return eventHolder;
	}

	/**
	 * On a binding failure the error is logged and convertView is returned, which can be null when
	 * there is no recycled view.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		try
		{
			return super.getView(position, convertView, parent);
		}
		catch (final Exception e)
		{
			EpgManager.logError("Cursoradapter getView " + this.getClass().toString(), e);
		}
		return convertView;
	}

	/**
	 * Example: with nothing selected and currentEvent E, the list becomes [E] and keeps E after
	 * this call.
	 */
	@Override
	public List<EpgEvent> getPrograms()
	{
		if (selectedEvents.size() == 0 && currentEvent != null)
			selectedEvents.add(currentEvent);

		return selectedEvents;
	}

	/**
	 * Selects every row of the bound cursor, but only when a subclass enables selection mode,
	 * because the base isSelectionMode returns false. Example: a cursor with 5 rows gives 5
	 * selected events and the title "5" plus the selected string, and the last row becomes the
	 * event that decides the menu items.
	 */
	@Override
	public void reload()
	{
		if (this.isSelectionMode())
		{
			selectionActive = true;
			
			if (selectionListener != null)
				selectionListener.setRefreshEnabled(false, "X");
			
			final Cursor cursor = getCursor();
			// On an empty cursor the loop does not run, the event stays null and updateMenuItems
			// returns before touching any item.
			cursor.moveToFirst();
			EpgEvent event = null;
		
			// One holder is created without a row view and reused to read every row.
			Indexable holder = createViewHolder(cursor, null);
			selectedEvents.clear();
				
			while (!cursor.isAfterLast())
			{
				event = attachCursor(cursor, holder);
				selectedEvents.add(event);
				cursor.moveToNext();
			}

			// Starts the bar only if none is showing, so repeated reloads reuse the same action
			// mode.
			if (actionMode == null && activity instanceof MainActivity)
				actionMode = ((MainActivity) activity).startSupportActionMode(actionCallback);

			final String selectedText = activity.getResources().getString(R.string.selected);
			actionMode.setTitle(selectedEvents.size() + " " + selectedText);
			EpgCursorAdapter.updateMenuItems(this, event, getActionMenu(), context, selectedEvents);
		}
	}

	/**
	 * Returns null when no bar is active; updateMenuItems then returns early.
	 */
	public Menu getActionMenu()
	{
		if (actionMode == null)
			return null;
		
		return actionMode.getMenu();
	}

	/**
	 * viewProvider is cast to BasePagerAdapter, so a non-null provider must be of that type.
	 */
	public final TextView getTitleView()
	{
		if (viewProvider != null)
			return ((BasePagerAdapter) viewProvider).titleViewAt(this.titleViewId);

		return null;
	}

	public int getBackgroundColor()
	{
		if (piconBackground == 1)
			return colorLight;
		else if (piconBackground == 2)
			return colorDark;
		else
			return 0;
	}

	/**
	 * Null or empty text is rejected with a ParseException at offset 0 before parsing with the
	 * database date-time pattern.
	 */
	public Date parseDate(final String stringDate) throws ParseException
	{
		if(stringDate == null || stringDate.length() <= 0)
			throw new ParseException("Null value", 0);
			
		return DateUtils.parseDate(stringDate, EpgDatabase.dbDateTime().getPattern());
	}

	/**
	 * In selection mode the row is highlighted if any picked event matches by isSameEvent;
	 * getPrograms may add currentEvent first. Otherwise only the row equal to currentEvent is
	 * highlighted. Every other row gets getRowBackground, which is null in this base class.
	 */
	public void updateRowBackground(final View view, final EpgEvent event)
	{
		if (this.isSelectionMode())
		{
			boolean found = false;
			
			for (final EpgEvent currEvent : getPrograms())
				if (currEvent.isSameEvent(event))
					found = true;
			
			if (found)
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_activated_holo));
			else
				view.setBackgroundDrawable(getRowBackground(event));
		}
		else
			if (event != null && event.equals(currentEvent))
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_activated_holo));
			else
				view.setBackgroundDrawable(getRowBackground(event));
	}
	
	/**
	 * Always returns true. In selection mode it adds or removes the event; otherwise it replaces
	 * the single focus and starts a fresh action bar.
	 */
	public boolean toggleSelection(final View view, final EpgEvent event)
	{
		if (selectionListener != null)
			selectionListener.setRefreshEnabled(false, "K");
		
		if (isSelectionMode())
		{
			EpgManager.getInstance(activity).notifyListeners("EVENT_SELECTED", event);
			
			// Check for actual event behind this view
			EpgEvent existingEvent = null;

			// The loop variable hides the currentEvent field only inside this loop; the later
			// assignments set the field.
			for (final EpgEvent currentEvent : getPrograms())
				if (currentEvent.isSameEvent(event))
				{
					existingEvent = currentEvent;
					break;
				}
			
			// Removes the stored instance found by isSameEvent rather than the argument. Example:
			// with [A, B] selected, toggling A leaves [B], makes B current and sets the title to
			// "1" plus the selected string. Removing the last event closes the bar and returns
			// before the title is updated.
			if (existingEvent != null)
			{
				selectedEvents.remove(selectedEvents.indexOf(existingEvent));
				view.setBackgroundDrawable(getRowBackground(event));
				
				if (selectedEvents.size() == 0)
				{
					actionMode.finish();
					actionMode = null;
					return true;
				}
				else
					currentEvent = selectedEvents.get(0);
			}
			else
			{
				currentEvent = event;
				selectedEvents.add(event);
				EpgManager.log("Showing contextual actionbar for event: " + event.getDisplayName() + " and view " + view.getId() + " and list " + toString(), false, false, false);
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_activated_holo));
				selectedView = view;
				selectedViews.add(view);
				
				if (actionMode == null && activity instanceof MainActivity)
					actionMode = ((MainActivity) activity).startSupportActionMode(actionCallback);
			}
			
			
			final String selectedText = activity.getResources().getString(R.string.selected);
			actionMode.setTitle(selectedEvents.size() + " " + selectedText);
			EpgCursorAdapter.updateMenuItems(this, event, getActionMenu(), context, selectedEvents);
			
			return true;
		}
		
		// Menu is shown, hide menu first
		if (actionMode != null)
			actionMode.finish();
		
		currentEvent = event;
		EpgManager.getInstance(activity).notifyListeners("EVENT_SELECTED", event);
		EpgManager.log("Showing contextual actionbar for event: " + event.getDisplayName() + " and view " + view.getId() + " and list " + toString(), false, false, false);

		view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_activated_holo));
		view.setActivated(true);
		selectedView = view;
		selectedViews.add(view);
		
		if (activity instanceof MainActivity)
			actionMode = ((MainActivity) activity).startSupportActionMode(actionCallback);
		
		EpgCursorAdapter.updateMenuItems(this, event, getActionMenu(), context, selectedEvents);
		
		return true;
	}
	
	/**
	 * Static setters that return their argument, so a caller can assign the value and use it in
	 * one expression.
	 */
	public static EpgEvent assignCurrentEvent(EpgCursorAdapter epgCursorAdapter, EpgEvent event)
	{
		epgCursorAdapter.currentEvent = event;
		return event;
	}
	
	public static ActionMode setActionMode(EpgCursorAdapter epgCursorAdapter, ActionMode startSupportActionMode)
	{
		epgCursorAdapter.actionMode = startSupportActionMode;
		return startSupportActionMode;
	}
	
	/**
	 * Static so that any owner object can refresh a menu; the runtime type of obj decides a few
	 * items, such as the list, sort, details and record entries. Every item is checked for null
	 * because different menus hold different subsets of these ids.
	 */
	public static void updateMenuItems(Object obj, EpgEvent event, Menu menu, final Context c, List<EpgEvent> selectedEvents)
	{
		// Multi-selection means more than one event. Example: 3 picked events, of which 2 have a
		// stream, give someSt reamable true and allStreamable false.
		boolean multiSelection = selectedEvents != null && selectedEvents.size() > 1;
		boolean multiSelectionAllStreamable = true;
		boolean multiSelectionSomeStreamable = false;
		
		if (multiSelection)
		{
			for (final EpgEvent currentEvent : selectedEvents)
				if (EpgManager.getInstance(c).hasStream(currentEvent))
					multiSelectionSomeStreamable = true;
				else
					multiSelectionAllStreamable = false;
		}
		
		// The streamable scan runs first, but nothing is changed when there is no menu or no
		// event.
		if (menu == null || event == null)
			return;

		final boolean watched = event.watched;

		final MenuItem zapButton = menu.findItem(R.id.menu_zap);
		final MenuItem streamButton = menu.findItem(R.id.menu_stream);
		final MenuItem playMovieButton = menu.findItem(R.id.menu_movie_play);
		final MenuItem streamMovieButton = menu.findItem(R.id.menu_movie_stream);
		final MenuItem deleteMovieButton = menu.findItem(R.id.menu_movie_delete);
		final MenuItem downloadMovieButton = menu.findItem(R.id.menu_movie_download);
		final MenuItem recordButton = menu.findItem(R.id.menu_record);
		final MenuItem deleteTimerButton = menu.findItem(R.id.menu_timer_delete);
		final MenuItem enableTimerButton = menu.findItem(R.id.menu_timer_enable);
		final MenuItem disableTimerButton = menu.findItem(R.id.menu_timer_disable);
		final MenuItem listButton = menu.findItem(R.id.menu_list);
		final MenuItem detailsButton = menu.findItem(R.id.menu_details);
		final MenuItem editTimerButton = menu.findItem(R.id.menu_timer_edit);
		final MenuItem moveMovieButton = menu.findItem(R.id.menu_movie_move);
		final MenuItem copyMovieButton = menu.findItem(R.id.menu_movie_copy);
		final MenuItem trashMovieButton = menu.findItem(R.id.menu_movie_trash);

		final MenuItem shareButton = menu.findItem(R.id.menu_share);
		final MenuItem imdbButton = menu.findItem(R.id.menu_imdb);
		final MenuItem trailerButton = menu.findItem(R.id.menu_trailer);
		final MenuItem calendarButton = menu.findItem(R.id.menu_calendar);
		final MenuItem searchEventButton = menu.findItem(R.id.menu_searchevent);
		final MenuItem movieMateButton = menu.findItem(R.id.menu_moviemate);
		final MenuItem seriesMateButton = menu.findItem(R.id.menu_seriesmate);
		final MenuItem updateDataButton = menu.findItem(R.id.menu_updatedata);

		final MenuItem buyButton = menu.findItem(R.id.menu_buy);
		final MenuItem newAutoTimerButton = menu.findItem(R.id.menu_new_autotimer);
		final MenuItem newSearchRequestButton = menu.findItem(R.id.menu_new_searchrequest);
		final MenuItem renameMovieButton = menu.findItem(R.id.menu_movie_rename);
		final MenuItem editMovieTagsButton = menu.findItem(R.id.menu_movie_tags);
		final MenuItem editMovieListTagsButton = menu.findItem(R.id.menu_movie_tags_multi);
		final MenuItem settingsButton = menu.findItem(R.id.options_settings);
		final MenuItem aboutButton = menu.findItem(R.id.menu_about);
		final MenuItem sortSearchRequestsButton = menu.findItem(R.id.menu_sort_sr);
		final MenuItem renameBouquetButton = menu.findItem(R.id.menu_bouquet_rename);
		
		final MenuItem toggleSearchButton = menu.findItem(R.id.menu_searchweb);

		final MenuItem editAutoTimerButton = menu.findItem(R.id.menu_autotimer_edit);
		final MenuItem disableAutoTimerButton = menu.findItem(R.id.menu_autotimer_disable);
		final MenuItem enableAutoTimerButton = menu.findItem(R.id.menu_autotimer_enable);
		final MenuItem deleteAutoTimerButton = menu.findItem(R.id.menu_autotimer_delete);

		final MenuItem editSearchRequestButton = menu.findItem(R.id.menu_searchrequest_edit);
		menu.findItem(R.id.menu_searchrequest_delete);

		final MenuItem streamAndroidTvButton = menu.findItem(R.id.menu_stream_androidtv);
		
		final MenuItem zapSvcButton = menu.findItem(R.id.menu_zap_svc);
		final MenuItem streamSvcButton = menu.findItem(R.id.menu_stream_svc);
		final MenuItem listSvcButton = menu.findItem(R.id.menu_list_svc);
	
		// Favourite events and watched events hide most of the informational actions below.
		final boolean notFavorite = !event.favorite;

		// While the preferences are marked dirty, most actions that act on the receiver are
		// hidden.
		final boolean dirty = Preferences.getInstance(c).dirty;

		final Preferences pref = Preferences.getInstance(c);
		final boolean disableStreaming = pref.getPrefs().getBoolean(pref.toProfileKey("streaming_disabled"), false);

		if (listButton != null)
		{
			final boolean parent = obj instanceof EventAdapter;
			listButton.setVisible(parent && !multiSelection);
		}
		
		// First pass over the timer toggles. The timer lookup further down sets the disable button
		// again in both of its branches, so only its value from there takes effect.
		if (disableTimerButton != null && enableTimerButton != null)
			if (event.isFinished())
			{
				disableTimerButton.setVisible(false);
				enableTimerButton.setVisible(false);
			}
			else if (event.isRecording())
			{
				disableTimerButton.setVisible(false);
				enableTimerButton.setVisible(!dirty);
			}
			else
			{
				disableTimerButton.setVisible(!dirty);
				enableTimerButton.setVisible(false);
			}

		if (movieMateButton != null)
			movieMateButton.setVisible(!multiSelection && !watched);

		if (seriesMateButton != null)
			seriesMateButton.setVisible(!multiSelection && !watched);
		
		if (zapSvcButton != null)
			zapSvcButton.setVisible(!multiSelection);
		if (streamSvcButton != null)
			streamSvcButton.setVisible(!disableStreaming && !dirty && !multiSelection);
		if (listSvcButton != null)
			listSvcButton.setVisible(!multiSelection);

		if (toggleSearchButton != null)
			toggleSearchButton.setVisible(!multiSelection && notFavorite && !watched);

		if (renameBouquetButton != null)
			renameBouquetButton.setVisible(!multiSelection);

		if (playMovieButton != null)
			playMovieButton.setVisible(!dirty && !multiSelection);

		if (editMovieTagsButton != null)
			editMovieTagsButton.setVisible(!dirty && !multiSelection);
		
		if (renameMovieButton != null)
			renameMovieButton.setVisible(!dirty && !multiSelection);
		
		if (editMovieListTagsButton != null)
			editMovieListTagsButton.setVisible(!dirty && multiSelection);

		if (downloadMovieButton != null)
			downloadMovieButton.setVisible(!dirty && !multiSelection);
		
		if (streamMovieButton != null)
			streamMovieButton.setVisible(!dirty && !disableStreaming && !multiSelection);
		
		if (deleteMovieButton != null)
			deleteMovieButton.setVisible(!dirty);

		if (settingsButton != null)
			settingsButton.setVisible(!multiSelection);

		if (sortSearchRequestsButton != null)
			sortSearchRequestsButton.setVisible(obj instanceof SearchRequestDetailFragment);
		
		if (aboutButton != null)
			aboutButton.setVisible(!multiSelection);
		
		if (editAutoTimerButton != null)
			editAutoTimerButton.setVisible(!multiSelection && !watched);
		
		if (disableAutoTimerButton != null)
			disableAutoTimerButton.setVisible(false);
		
		if (enableAutoTimerButton != null)
			enableAutoTimerButton.setVisible(false);
		
		// Offered only for AutoTimer entries that have a non-empty name.
		if (deleteAutoTimerButton != null)
		{
			if (event instanceof AutoTimer && ((AutoTimer)event).name != null && ((AutoTimer)event).name.length() > 0)
				deleteAutoTimerButton.setVisible(true);
			else
				deleteAutoTimerButton.setVisible(false);
		}
		
		final TimerItem t = EpgManager.getInstance(c).findTimerForEvent(event);

		if (t != null)
		{
			if (deleteTimerButton != null)
			{
				TimerItem timer = EpgManager.getInstance(c).findTimerForEvent(event);
				
				// A disabled timer can be deleted even while the preferences are dirty, as long as
				// the event has not finished.
				if (timer != null && timer.isDisabled())
					deleteTimerButton.setVisible(!event.isFinished() && multiSelectionAllStreamable);
				else
					deleteTimerButton.setVisible(!dirty && !event.isFinished() && multiSelectionAllStreamable);
			}

			if (editTimerButton != null)
				editTimerButton.setVisible(!dirty && !event.isFinished() && !multiSelection && !watched);

			if (disableTimerButton != null)
				disableTimerButton.setVisible(!dirty && !event.isFinished() && multiSelectionAllStreamable);

			if (recordButton != null)
				recordButton.setVisible(false);
		}
		else
		{
			if (deleteTimerButton != null)
			{
				if (event.isRecording())
					deleteTimerButton.setVisible(true);
				else
					deleteTimerButton.setVisible(false);
			}

			if (disableTimerButton != null)
				disableTimerButton.setVisible(false);

			if (editTimerButton != null)
				editTimerButton.setVisible(false);

			// Hidden once the event's end lies before the recent date. In a multi-selection,
			// record is offered only for the listed adapter types and only when none of the picked
			// events has a stream.
			if (recordButton != null)
			{
				final Date eventEnd = event.endTime;
				final boolean finished = eventEnd != null && eventEnd.before(EpgManager.getRecentDate());
				recordButton.setVisible(!event.isRecording() && !finished && !watched && (!multiSelection || 
				(obj instanceof EpgSearchAdapter && !multiSelectionSomeStreamable) ||
				(obj instanceof SearchRequestAdapter && !multiSelectionSomeStreamable) ||
				(obj instanceof EventSearchAdapter && !multiSelectionSomeStreamable) ||
				(obj instanceof EpgSingleAdapter && !multiSelectionSomeStreamable) ||
				(obj instanceof EventAdapter && !multiSelectionSomeStreamable)));
			}
		}
		
		// Also needs the autotimer preference, which defaults to on, and a non-favourite event.
		if (newAutoTimerButton != null)
		{
			boolean showAutoTimer = false;

			if (!multiSelection && !dirty && !watched)
			{
				final Preferences prefAutoTimer = Preferences.peekInstance();
				showAutoTimer = prefAutoTimer.getPrefs().getBoolean(prefAutoTimer.toProfileKey("check_autotimer"), true) && notFavorite;
			}

			newAutoTimerButton.setVisible(showAutoTimer);
		}
		
		if (newSearchRequestButton != null)
			newSearchRequestButton.setVisible(!multiSelection && notFavorite && !watched);
		
		if (shareButton != null)
			shareButton.setVisible(!multiSelection && notFavorite && !watched);

		if (imdbButton != null)
			imdbButton.setVisible(!multiSelection && notFavorite && !watched);
		
		if (trailerButton != null)
			trailerButton.setVisible(!multiSelection && notFavorite && !watched);

		if (calendarButton != null)
			calendarButton.setVisible(!multiSelection && notFavorite && !watched);

		if (searchEventButton != null)
			searchEventButton.setVisible(!multiSelection && notFavorite && !watched);

		if (detailsButton != null)
			detailsButton.setVisible(!multiSelection && !(obj instanceof EventDetailFragment) && notFavorite && !watched);

		if (editSearchRequestButton != null)
			editSearchRequestButton.setVisible(!multiSelection && notFavorite);
		
		// Running means now is strictly between start and end. Example: 20:00 to 21:00 at 20:30 is
		// running. Zap and stream are shown only for running or watched events and never when
		// isVersionGroupA is true.
		if (zapButton != null && streamButton != null)
		{
			final Date now = EpgManager.getRecentDate();
			final boolean running = event.startTime != null && event.endTime != null && now.after(event.startTime) && now.before(event.endTime);

			if ((running || watched) && !EpgManager.getInstance(c).isVersionGroupA())
			{
				zapButton.setVisible(!dirty && !multiSelection);
				streamButton.setVisible(!disableStreaming && !dirty && !multiSelection);
			}
			else
			{
				zapButton.setVisible(false);
				streamButton.setVisible(false);
			}
		}

		final Preferences r = Preferences.getInstance(c);
		final boolean disableFtp = r.getPrefs().getBoolean(r.toProfileKey("ftp_disabled"), false);
		
		if (moveMovieButton != null)
			moveMovieButton.setVisible(!disableFtp && !dirty);
		if (copyMovieButton != null)
			copyMovieButton.setVisible(!disableFtp && !dirty);
		if (trashMovieButton != null)
			trashMovieButton.setVisible(!disableFtp && !dirty);
		
		if (updateDataButton != null)
			updateDataButton.setVisible(!dirty);
		
		if (buyButton != null)
			if (EpgManager.getInstance(c).hasOneTuner())
				buyButton.setVisible(true);
			else
				buyButton.setVisible(false);
		
		// Device names are stored separated by ';'. An empty preference splits to [""], which
		// shows the single generic item. Otherwise the generic item is hidden and one item per
		// device is added with ids counting up from 4000. Example: "Living;Bedroom" gives ids 4000
		// and 4001, each titled with the stream string where "Android TV" is replaced by the
		// device name.
		if (streamAndroidTvButton != null)
		{
			if (dirty || multiSelection)
			{
				streamAndroidTvButton.setVisible(false);
				
				int i = 0;
				
				// Dynamic device items are only hidden here, not removed, so they reappear when
				// the next single selection rebuilds them.
				while (menu.findItem(i + 4000) != null)
				{
					menu.findItem(i + 4000).setVisible(false);
					i++;
				}
			}
			else
			{
				final Preferences p = Preferences.peekInstance();
				final String deviceNames = p.getPrefs().getString(p.toProfileKey("DEVICES_INSTALLED_NAMES"), "");
				
				final String[] list = deviceNames.split(";");
				
				if (list == null || list.length == 0 || (list.length == 1 && list[0].trim().length() == 0))
				{
					streamAndroidTvButton.setVisible(true);
				}
				else
				{
					streamAndroidTvButton.setVisible(false);
					int i = 0;
					
					// Removes earlier device items so that a repeated call does not duplicate
					// them; the scan stops at the first id that is missing.
					while (menu.findItem(i + 4000) != null)
					{
						menu.removeItem(i + 4000);
						i++;
					}
					
					i = 0;
					
					for (int index = 0; index < list.length; index++)
					{
						menu.add(0, i + 4000, 0, c.getString(R.string.stream_to_android).replace("Android TV", list[index]));
						i++;
					}
				}
			}
		}
	}

	/**
	 * Ends the action bar, clears both the focus and the multi-selection, and asks the listener to
	 * re-evaluate pull-to-refresh.
	 */
	@Override
	public void refresh()
	{
		if (actionMode != null)
			actionMode.finish();
		
		currentEvent = null;
		selectedEvents.clear();
		
		// Highlights are removed only in selection mode; the list of views is cleared in every
		// mode.
		if (this.isSelectionMode())
			for (View view : selectedViews)
				view.setBackgroundDrawable(null);
		
		selectedViews.clear();

		if (selectionListener != null && listView != null)
			selectionListener.updateRefreshState((ListView) listView);
		else if (selectionListener != null)
			selectionListener.setRefreshEnabled(false, "D");
		
		if (selectionActive)
		{
			selectionActive = false;
		}
	}

	/**
	 * Builds a holder without a row view, for reading rows that are not on screen.
	 */
	@Override
	public Indexable createLoader(final Cursor cursor)
	{
		return createViewHolder(cursor, null);
	}

	/**
	 * Sets only the focus; selectedEvents is not changed.
	 */
	@Override
	public void addProgram(EpgEvent event)
	{
		currentEvent = event;
	}
	
	/**
	 * Finds the row whose "start" column parses to the event's start in milliseconds and rebuilds
	 * the event from it together with its neighbours. It returns null when no row matches, when
	 * the holder is not an IndexedItem, or when a start value cannot be parsed, which ends the
	 * scan.
	 */
	@Override
	public EpgEvent replaceProgram(final EpgEvent event)
	{
		final Cursor cursor = queryCursor();
		final Indexable holder = createLoader(cursor);
		EpgEvent newEvent = null;
		
		if (holder instanceof IndexedItem)
		{
			try
			{
				cursor.moveToFirst();
				final int indexTime = cursor.getColumnIndexOrThrow("start");

				while (!cursor.isAfterLast())
				{
					final Date curTime = parseDate(cursor.getString(indexTime));
	
					if (curTime != null && curTime.getTime() == event.getStartMillis())
					{
						newEvent = attachCursor(cursor, holder);
						linkNeighbours(cursor, newEvent, holder);
						break;
					}
					
					cursor.moveToNext();
				}
			}
			catch (final ParseException e)
			{
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		
		return newEvent;
	}

	@Override
	public void setDayOffset(int day)
	{
	}

	/**
	 * Looks up the row with _id equal to index and returns the event of the row after it. Example:
	 * for ids 7, 8 and 9, index 8 gives the event of 9 with 8 as its previous event, and index 9
	 * gives null because the cursor moves past the end and the loop stops.
	 */
	@Override
	public EpgEvent getNextEvent(final Integer index)
	{
		final Cursor cursor = queryCursor();
		final Indexable holder = createLoader(cursor);
		EpgEvent newEvent = null;

		if (holder instanceof IndexedItem && index != null)
		{
			try
			{
				cursor.moveToFirst();
				final int indexId = cursor.getColumnIndexOrThrow("_id");

				while (!cursor.isAfterLast())
				{
					final int id = cursor.getInt(indexId);

					if (id == index)
					{
						cursor.moveToNext();
						
						if (!cursor.isAfterLast())
						{
							newEvent = attachCursor(cursor, holder);
							linkNeighbours(cursor, newEvent, holder);
							break;
						}
					}
					
					cursor.moveToNext();
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		
		return newEvent;
	}

	/**
	 * Returns the event of the row before the one with this _id. The loop always stops at the
	 * match, so the first row yields null.
	 */
	@Override
	public EpgEvent getPreviousEvent(final Integer index)
	{
		final Cursor cursor = queryCursor();
		final Indexable holder = createLoader(cursor);
		EpgEvent newEvent = null;

		if (holder instanceof IndexedItem && index != null)
		{
			try
			{
				cursor.moveToFirst();
				final int indexId = cursor.getColumnIndexOrThrow("_id");

				while (!cursor.isAfterLast())
				{
					final int id = cursor.getInt(indexId);

					if (id == index)
					{
						cursor.moveToPrevious();
						
						if (!cursor.isBeforeFirst())
						{
							newEvent = attachCursor(cursor, holder);
							linkNeighbours(cursor, newEvent, holder);
						}

						// The first row has no previous event
						break;
					}
					
					cursor.moveToNext();
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		
		return newEvent;
	}

	/**
	 * Returns the event of the row with this _id, with its next and previous events linked, or
	 * null when no row matches.
	 */
	@Override
	public EpgEvent getItemAt(final Integer index)
	{
		final Cursor cursor = queryCursor();
		final Indexable holder = createLoader(cursor);
		EpgEvent newEvent = null;

		if (holder instanceof IndexedItem && index != null)
		{
			try
			{
				cursor.moveToFirst();
				final int indexId = cursor.getColumnIndexOrThrow("_id");

				while (!cursor.isAfterLast())
				{
					final int id = cursor.getInt(indexId);

					if (id == index)
					{
						newEvent = attachCursor(cursor, holder);
						linkNeighbours(cursor, newEvent, holder);
						break;
					}
					
					cursor.moveToNext();
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		
		return newEvent;
	}

	/**
	 * The cursor must be on newEvent's row. It steps forward to attach the next event, then back
	 * twice to attach the previous one, and leaves the cursor one row before newEvent's row.
	 * Example: at 8 among rows 7, 8 and 9, next becomes 9, previous becomes 7, and the cursor ends
	 * on 7.
	 */
	public final void linkNeighbours(final Cursor cursor, EpgEvent newEvent, final Indexable holder)
	{
		cursor.moveToNext();
		
		if (!cursor.isAfterLast())
			newEvent.nextEvent = attachCursor(cursor, holder);
		
		cursor.moveToPrevious();
		cursor.moveToPrevious();
		
		if (!cursor.isBeforeFirst())
			newEvent.previousEvent = attachCursor(cursor, holder);
	}

	/**
	 * Subclasses return true to enable the multi-selection paths in reload, toggleSelection,
	 * updateRowBackground and refresh.
	 */
	public boolean isSelectionMode()
	{
		return false;
	}
	
	public void onDataRefresh()
	{
	}
	
	/**
	 * Returns true and shows the button when the event has a timer; otherwise it hides the button
	 * and returns false. The icon is chosen in order: disabled timer, startOffset 1, running
	 * event, repeatType 1, and the default timer icon. The running case only sets a colour filter
	 * and leaves the current drawable in place.
	 */
	public boolean bindTimerButton(final ImageButton timer, EpgEvent event, Integer searchId, boolean useDarkBackground)
	{
		if (timer != null)
		{
			final TimerItem timerItem = EpgManager.getInstance(context).findTimerForEvent(event);
			
			if (timerItem != null)
			{
				timer.setVisibility(View.VISIBLE);
				timer.setOnClickListener(new DetailsClickListener(this, event));

				if (timerItem.isDisabled())
					timer.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_timer_offline));
				else if (timerItem.startOffset == 1)
					timer.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_list_fav));
				else
				{
					final Date now = EpgManager.getRecentDate();
					final Date start = event.startTime;
					final Date end = event.endTime;
					final boolean running = start != null && end != null && start.getTime() < now.getTime() && end.getTime() > now.getTime();

					if (running)
						timer.setColorFilter(EpgManager.getInstance(context).getThemeAttrColor(R.attr.colorListIconTimerActive));
					else if (timerItem.repeatType == 1)
						timer.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_list_timer_zap));
					else
					{
						timer.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_list_timer));
						timer.setColorFilter(EpgManager.getInstance(context).getThemeAttrColor(R.attr.colorListIconTimer));
					}
				}

				return true;
			}
			
			timer.setVisibility(View.GONE);
		}
		
		return false;
	}

	public boolean isBusy()
 	{
 		return false;
 	}
	
	/**
	 * Shows the movie icon with a record click listener when isMovie is true; otherwise it hides
	 * the button. Returns true only when the icon is shown.
	 */
	public boolean bindMovieButton(final ImageButton movie, boolean isMovie, EpgEvent event)
	{
		if (movie != null)
		{
			if (isMovie)
			{
				movie.setVisibility(View.VISIBLE);
				movie.setImageDrawable(EpgManager.getInstance(context).getThemeDrawable(R.attr.icon_list_movie));
				movie.setOnClickListener(new RecordClickListener(this, event));
				return true;
			}
			else
				movie.setVisibility(View.GONE);
		}
		
		return false;
	}
	
	/**
	 * Only values 1 and 2 set a colour; other values leave the container's existing background in
	 * place.
	 */
	public void applyLayoutBackground(LinearLayout container) 
	{
		if (container != null)
			if (piconBackground == 1)
				container.setBackgroundColor(getBackgroundColor());
			else if (piconBackground == 2)
				container.setBackgroundColor(getBackgroundColor());
	}

	/**
	 * Fills the channel column with either a picon image or a text label plus an optional position
	 * number. It returns false only when no picon is available and there is no label to fall back
	 * to.
	 */
	public boolean bindPicon(String service, String serviceName, ImageButton serviceImage, Button serviceLabel, int index, boolean clickable, TextView position, boolean useIndex, boolean groupIndex, int textSize, boolean smallScreen)
	{
		int narrowWidth = BaseEventAdapter.getPiconWidthFor(textSize, false, smallScreen);
		int wideWidth = BaseEventAdapter.getPiconWidthFor(textSize, true, smallScreen);
		
		// Service references that contain "FROM BOUQUET" are replaced by the channel name looked
		// up from serviceName before the picon lookup.
		if (service != null && service.contains("FROM BOUQUET"))
			service = EpgManager.getInstance(context).getChannelName(serviceName);

		if (position != null)
		{
			if (groupIndex || useIndex)
			{
				// The addition runs before the concatenation, so index 4 gives "5 - " when both
				// flags are set, "" with only groupIndex, and "5" with only useIndex.
				position.setText((useIndex && groupIndex) ? index + 1 + " - " : ((groupIndex) ? "" : "" + (index + 1)));
				position.setVisibility(View.VISIBLE);
				serviceImage.setPadding(0, 0, 0, bottomPadding);

				if (serviceLabel != null)
					serviceLabel.setPadding(0, 0, 0, bottomPadding);
			}
			else
			{
				position.setVisibility(View.GONE);
				serviceImage.setPadding(0, 0, 0, 0);
				
				if (serviceLabel != null)
					serviceLabel.setPadding(0, 0, 0, 0);
			}
		}

		// Widths here follow the live usePiconsWide setting, while the fallbacks below use
		// wideLayout, which was read once in the constructor.
		if (usePicons && EpgManager.getInstance(context).hasPicon(service))
		{
			serviceImage.setImageBitmap(EpgManager.getInstance(context).loadPicon(service));
			
			if (serviceLabel != null)
				serviceLabel.setVisibility(View.GONE);
			
			serviceImage.setVisibility(View.VISIBLE);
			
			if (clickable)
			{
				serviceImage.setOnClickListener(new ChannelClickListener(this, service, null, false));
				serviceImage.setOnLongClickListener(new ChannelLongClickListener(this, service, null, false));
			}

			if (position != null && piconBackground == 2)
				position.setTextColor(this.textColorDark);
			
			if (EpgManager.getInstance(context).usePiconsWide())
			{
				serviceImage.getLayoutParams().width = piconWidth + wideWidth;
				
				if (position != null)
					position.getLayoutParams().width = wideWidth + piconWidth;
			}
			else 
			{
				serviceImage.getLayoutParams().width = piconWidth + narrowWidth;
				
				if (position != null)
					position.getLayoutParams().width = narrowWidth + piconWidth;
			}
			
			return true;
		}
		else
		{
			// Without a label the image view is shown with no bitmap set, which keeps the column
			// at its width.
			if (serviceLabel == null)
			{
				serviceImage.setVisibility(View.VISIBLE);
				
				if (wideLayout)
					serviceImage.getLayoutParams().width = wideWidth + piconWidth;
				else			
					serviceImage.getLayoutParams().width = narrowWidth + piconWidth;

				return false;
			}
			else
			{
				serviceImage.setVisibility(View.GONE);
				
				if (usePicons)
				{
					if (wideLayout)
						serviceLabel.getLayoutParams().width = wideWidth + piconWidth;
					else			
						serviceLabel.getLayoutParams().width = narrowWidth + piconWidth;
				}
				
				if (piconBackground == 2)
					serviceLabel.setTextColor(this.textColorDark);

				serviceLabel.setVisibility(View.VISIBLE);
				
				if (position != null && piconBackground == 2)
					position.setTextColor(this.textColorDark);
				
				// This overwrites the position text set above and ignores groupIndex: it shows "N"
				// only with useIndex and is empty otherwise.
				if (position != null)
					if (useIndex)
						position.setText("" + (index + 1));
					else
						position.setText("");

				serviceLabel.setText(serviceName);
				
				if (clickable)
				{
					serviceLabel.setOnClickListener(new ProgramClickListener(this, service, null, false));
					serviceLabel.setOnLongClickListener(new ProgramLongClickListener(this, service, null, false));
				}
			}
		}
		
		return true;
	}

	public void bindRowListeners(final View eventView, EpgEvent event)
	{
		eventView.setOnClickListener(new SelectClickListener(this, event));
		eventView.setOnLongClickListener(new SelectLongClickListener(this, event));
	}

	/**
	 * Called with rowView null for off-screen loading. queryCursor must return a cursor that the
	 * caller may close, since the navigation methods close it after the scan. attachCursor builds
	 * the event from the current row.
	 */
	public abstract Indexable createViewHolder(final Cursor cursor, final View rowView);
	
	public abstract Cursor queryCursor();
	
	@Override
	public abstract EpgEvent attachCursor(final Cursor cursor, final Indexable holder);
	
	/**
	 * Null means the row has no background of its own.
	 */
	public Drawable getRowBackground(final EpgEvent event)
	{
		return null;
	}

	/**
	 * Cancels a running load with interruption, and when f is true it also closes the bound
	 * cursor. Any exception thrown here is ignored.
	 */
	@Override
	public void setShowing(boolean f)
	{
		try
		{
			if (loadTask != null && !loadTask.isCancelled())
			{
				final String message = "Cancelled AsyncTask: " + this.getClass().toString();
				loadTask.cancel(true);
			}
			
			if (f && getCursor() != null && !getCursor().isClosed())
				getCursor().close();
		}
		catch (final Exception e)
		{
			
		}
	}

	@Override
	public String getTitle()
	{
		return "";
	}

	@Override
	public String getSubtitle()
	{
		return "";
	}

	/**
	 * toTop is ignored; scrollToPosition does nothing in this base class, so only subclasses that
	 * override it move the list.
	 */
	@Override
	public void setSelection(int index, boolean toTop)
	{
		scrollToPosition(index);
	}

	@Override
	public void setHeaderVisible(boolean b)
	{
	}

	@Override
	public void closeCursor()
	{
	}

	@Override
	public void scrollToPosition(int index)
	{
	}

	@Override
	public void showMessage(String string)
	{
	}

	/**
	 * Forwards the item to the activity's options handling. It returns false when there is no
	 * activity or when that call throws.
	 */
	public boolean handleMenuItem(final MenuItem item)
	{
		try
		{
			if (activity != null)
				return activity.onOptionsItemSelected(item);
		}
		catch (Exception e)
		{
		}

		return false;
	}
	
	/**
	 * The picon preference picks the action: "1" opens the single-service EPG, "2" queues a
	 * high-priority zap, and "3" starts a scan. Long clicks default to "2" and short clicks to
	 * "1"; a path that matches no service does nothing.
	 */
	public void handlePiconClick(String path, boolean showDetails, EpgEvent event, boolean useAlternateMethods)
	{
		String actionImage = "";
		
		if (showDetails)
		{
			final Preferences pref = Preferences.getInstance(activity);
			actionImage = pref.getPrefs().getString(pref.toProfileKey("picon_long_click"), "2");
		}
		else
		{
			final Preferences pref = Preferences.getInstance(activity);
			actionImage = pref.getPrefs().getString(pref.toProfileKey("picon_short_click"), "1");
		}
		
		if ("1".equals(actionImage))
		{
			Service2 service = EpgManager.getInstance(context).findServiceInBouquet(null, path);
			
			if (service != null)
			{
				ServiceGroup group = null;

				if (selectionListener != null)
					group = selectionListener.getBouquet();
				
				// Keeps the listener's current bouquet when it holds the service, and otherwise
				// uses the bouquet that contains the service.
				if (group == null || !group.contains(service))
					group = EpgManager.getInstance(context).findBouquetOf(service);
				
				if (selectionListener != null)
					selectionListener.showSingleEpgView(activity, group, service, (ListView) listView, filterText);
			}
		}
		else if ("2".equals(actionImage))
		{
			Service2 service = EpgManager.getInstance(context).findServiceInBouquet(null, path);
			
			if (service != null)
				TaskManager.getInstance(activity).addTask(
						new ZapAction("Zap to " + service.serviceName, BaseTask.TaskPriority.HIGH, service));
		}
		else if ("3".equals(actionImage))
		{
			Service2 service = EpgManager.getInstance(context).findServiceInBouquet(null, path);
			
			if (service != null)
				EpgManager.getInstance(activity).startScan(service, activity);
		}
	}
}
