/*
 * Turns stored recordings into list rows: a database cursor is chosen by the id of the hosting
 * RecyclerView, and each row is read into an EpgEvent and then bound to a row view. queryCursor
 * picks the source from viewType: trash, all movies, the default movie directory, a search, or one
 * recent location. It also publishes the row count and total size to listeners. createColumnMap
 * must run on a cursor before readEvent can use the indices it returns. Several EpgEvent fields
 * carry movie columns, for example timerId holds the file size and flags holds the seen value. The
 * static sortMode is shared by every instance.
 */
package app.movies.adapter;

import app.database.EpgDatabase;
import app.listeners.Preferences;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.list.BaseEventAdapter;
import app.epg.list.BasePagerAdapter;
import app.epg.list.ItemMarker;
import app.epg.list.MagazineCallbacks;
import app.epg.list.ViewClickListener;
import app.epg.list.ViewLongClickListener;
import app.model2.EpgEvent;
import app.model2.Rating;
import app.model2.RecentList;
import app.searchrequest.EpgSearchAdapter;
import de.zenrotec.dreamepg.free.R;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * The base class supplies paging, cursor handling, picon binding and the shared fields context,
 * tag, largeLayout and piconWidth; this subclass adds the movie-specific query, row parsing and
 * binding.
 */
public class MovieRecyclerViewAdapter extends BaseEventAdapter<MovieRecyclerViewAdapter.MovieViewHolder> implements MagazineCallbacks {

	/**
	 * Holds the views of one inflated row; progressBar and movieLocationLabel are null-checked
	 * during binding because some row layouts lack them.
	 */
	class MovieViewHolder extends RecyclerView.ViewHolder {
		private TextView eventAfterLabel;

		private View placeHolderView;

		private Button logoButton;
		private ImageButton logoImageButton;
		private TextView eventNameLabel;
		private TextView eventTimeLabel;
		private TextView movieLocationLabel;
		private LinearLayout leftLayout;
		private ProgressBar progressBar;
		private final TextView channelNameLabel;
		private TableRow infoRow;

		public MovieViewHolder(View itemView) {
			super(itemView);

			eventNameLabel = (TextView) itemView.findViewById(R.id.eventNameLabel);
			eventTimeLabel = (TextView) itemView.findViewById(R.id.eventTimeLabel);
			movieLocationLabel = (TextView) itemView.findViewById(R.id.movieLocation);
			eventAfterLabel = (TextView) itemView.findViewById(R.id.eventAfterlabel);
			logoImageButton = (ImageButton) itemView.findViewById(R.id.imageButtonLogo);
			logoButton = (Button) itemView.findViewById(R.id.buttonLogo);
			leftLayout = (LinearLayout) itemView.findViewById(R.id.layoutLeft);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarMovie);
			infoRow = (TableRow) itemView.findViewById(R.id.tableRowInfoText);
			placeHolderView = (View) itemView.findViewById(R.id.placeHolderView);
			channelNameLabel = (TextView) itemView.findViewById(R.id.channelName);
		}
	}

	/**
	 * Id of the RecyclerView passed in; queryCursor treats it as a tab selector (0 trash, 1 all, 2
	 * default or search, higher values index recent locations).
	 */
	int viewType;
	/**
	 * Width given to placeHolderView while a progress bar is visible, and reset to 0 when it is
	 * hidden.
	 */
	int progressWidthPx;

	final Context context6;
	String searchQuery = null;

	private final boolean showChannelName;
	private boolean showCoverList;

	private final boolean locked;
	private final int layoutResId;
	private final Integer piconSize;
	private final boolean showProgress;
	private EpgEvent referenceEvent;
	private boolean searchAllFields;
	private boolean compactLayout;
	private Bitmap placeholderBitmap;

	/**
	 * Static, so one sort order is shared by every movie list; -1 means it has not yet been loaded
	 * from preferences.
	 */
	static int sortMode = -1;
	String locationFilter;
	private final String noDescriptionText;

	/**
	 * Reads the display preferences once, so later preference changes only take effect in a newly
	 * built adapter; changeCursor starts the first load right away.
	 */
	public MovieRecyclerViewAdapter(Context context, int layoutResId, Activity activity, DreamFragment fragment, View view, String searchQuery, EpgEvent referenceEvent, boolean searchAllFields,
									boolean compactLayout, String tag, boolean changeCursor, DiffUtil.ItemCallback<EpgEvent> itemCallback, boolean mode, boolean locked, BasePagerAdapter basePagerAdapter, int pageSize) {
		super(activity, fragment, (RecyclerView) view, itemCallback, basePagerAdapter, pageSize);

		this.tag = tag;
		this.searchQuery = searchQuery;
		this.layoutResId = layoutResId;
		this.referenceEvent = referenceEvent;
		this.searchAllFields = searchAllFields;
		this.compactLayout = compactLayout;
		context6 = context;
		viewType = view.getId();
		this.locked = locked;
		progressWidthPx = EpgManager.dpToPx(30);
		noDescriptionText = context.getString(R.string.no_desc);

		Preferences appConfig = Preferences.getInstance(context);
		String progressKey = appConfig.getProfileKey("check_show_progress");
		showProgress = appConfig.getPreferences().getBoolean(progressKey, true);
		piconSize = Preferences.getInstance(context).getProfileInt("picon_size", 0);
		Preferences channelConfig = Preferences.getInstance(context);
		String channelNameKey = channelConfig.getProfileKey("show_channel_name");
		showChannelName = channelConfig.getPreferences().getBoolean(channelNameKey, false);

		// Builds the filmstrip image once, tinted with the theme colour; rows with neither a cover
		// nor a picon reuse it.
		int filmstripId = EpgManager.getInstance(context).usePiconsWide() ? R.attr.filmstrip_large : R.attr.filmstrip;
		placeholderBitmap = EpgManager.getInstance(DreamFragment.mainActivity).tintBitmap(BitmapFactory.decodeResource(this.context.getResources(), EpgManager.getInstance(this.context).getThemeResourceId(filmstripId)),
				EpgManager.getInstance(this.context).getColorFromAttr(R.attr.colorFilmstrip, DreamFragment.mainActivity), Color.WHITE);

		Preferences coverConfig = Preferences.peekInstance();
		String coverKey = coverConfig.getProfileKey("check_show_cover_list");
		showCoverList = coverConfig.getPreferences().getBoolean(coverKey, false);

		// Only the first instance loads the sort order; a stored value that is not a number falls
		// back to 3, as does any other failure.
		if (sortMode == -1) {
			try {
				Preferences sortConfig = Preferences.getInstance(context);
				String sortKey = sortConfig.getProfileKey("movie_sort");
				sortMode = Integer.valueOf(sortConfig.getPreferences().getString(sortKey, "3"));

			} catch (Exception e) {
				sortMode = 3;
			}
		}

		this.viewType = view.getId();

		// With changeCursor false, nothing is queried here and the caller must trigger the first
		// refresh itself.
		if (changeCursor) {
			refreshAtFirstVisible(null, null, mode);
		}
	}

	public String getLocationFilter() {
		return locationFilter;
	}

	@Override
	public EpgEvent readEvent(Cursor cursor, ItemMarker indices) {
		EpgEvent movie = new EpgEvent();
		MovieColumns columns = (MovieColumns) indices;

		try {
			movie.setStartTime(parseDate(cursor.getString(columns.timeColumn)));
		} catch (ParseException e) {
		}
		movie.setChannelNumber(cursor.getInt(columns.idColumn));
		movie.setName(cursor.getString(columns.titleColumn));
		movie.setShortName(cursor.getString(columns.descriptionColumn));
		movie.setSubtitle(cursor.getString(columns.descriptionExtColumn));
		movie.nextItem = null;
		movie.setEventUrl(cursor.getString(columns.serviceNameColumn));
		movie.setServiceRef(cursor.getString(columns.serviceRefColumn));
		try {
			movie.setStartTime(parseDate(cursor.getString(columns.timeColumn)));
		} catch (ParseException e) {
		}
		// The end time is derived from the start time and durationSeconds, so both must be set
		// before updateEndTime.
		movie.durationSeconds = cursor.getInt(columns.lengthColumn);
		movie.updateEndTime();
		movie.setStreamUrl(cursor.getString(columns.locationColumn));
		movie.imageUrl = cursor.getString(columns.fileColumn);
		movie.path = cursor.getString(columns.serviceRefFileColumn);
		movie.timerId = cursor.getLong(columns.sizeColumn);
		movie.genre = cursor.getString(columns.tagsColumn);

		// The seen value goes into flags, and onBindViewHolder later shows it as the progress
		// against the length in minutes.
		Integer seen = cursor.getInt(columns.seenColumn);

		if (seen != null) {
			movie.flags = seen;
		}

		// The pid column goes into position; onBindViewHolder treats the value 1 as a movie that
		// is still being moved.
		movie.position = cursor.getInt(columns.pidColumn);

		// Covers are decoded only when the cover list is enabled, and an empty or null blob leaves
		// poster null, so binding falls back to the picon.
		if (showCoverList) {
			byte[] coverData = cursor.getBlob(columns.coverColumn);
			if (coverData != null && coverData.length > 0) {
				movie.poster = BitmapFactory.decodeStream(new ByteArrayInputStream(coverData));
			}
		}

		return movie;
	}

	@Override
	public ItemMarker createColumnMap(Cursor cursor) {
		MovieColumns indices = new MovieColumns();

		indices.idColumn = cursor.getColumnIndexOrThrow("_id");
		indices.titleColumn = cursor.getColumnIndexOrThrow("title");
		indices.fileColumn = cursor.getColumnIndexOrThrow("file");
		indices.sizeColumn = cursor.getColumnIndexOrThrow("size");
		indices.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
		indices.serviceRefFileColumn = cursor.getColumnIndexOrThrow("servicereffile");
		indices.lengthColumn = cursor.getColumnIndexOrThrow("length");
		indices.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");
		indices.descriptionColumn = cursor.getColumnIndexOrThrow("description");
		indices.descriptionExtColumn = cursor.getColumnIndexOrThrow("descriptionext");
		indices.locationColumn = cursor.getColumnIndexOrThrow("location");
		indices.timeColumn = cursor.getColumnIndexOrThrow("time");
		indices.coverColumn = cursor.getColumnIndexOrThrow("cover");
		indices.pidColumn = cursor.getColumnIndexOrThrow("pid");
		indices.seenColumn = cursor.getColumnIndexOrThrow("seen");
		indices.tagsColumn = cursor.getColumnIndexOrThrow("tags");

		return indices;
	}

	@Override
	public int getEmptyTextResId() {
		return R.string.no_movies_found;
	}

	@Override
	public String getTitle() {
		return context6.getString(R.string.prev_event_movie);
	}

	@Override
	public String getSubtitle() {
		return context6.getString(R.string.next_event_movie);
	}

	@Override
	public boolean keepCursorOpen() {
		return !locked;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		MovieViewHolder movieViewHolder = (MovieViewHolder) vh;

		EpgEvent movie = getEventAtPosition(position, true);

		// Hidden rows are blanked and their icons and labels collapsed; the early return skips
		// listeners and background.
		if (movie.hidden) {
			movieViewHolder.eventNameLabel.setText("");
			movieViewHolder.eventTimeLabel.setText("");
			movieViewHolder.eventAfterLabel.setText("");
			if (movieViewHolder.progressBar != null)
				movieViewHolder.progressBar.setVisibility(View.GONE);
			movieViewHolder.logoImageButton.setVisibility(View.GONE);
			movieViewHolder.logoButton.setVisibility(View.GONE);
			movieViewHolder.channelNameLabel.setVisibility(View.GONE);
			if (movieViewHolder.movieLocationLabel != null) {
				movieViewHolder.movieLocationLabel.setVisibility(View.GONE);
			}

			return;
		}

		// A value of -1 from getPiconSizeLarge keeps the layout's own text sizes.
		if (getPiconSizeLarge() != -1) {
			movieViewHolder.eventNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeLarge());
			movieViewHolder.eventAfterLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());
			movieViewHolder.eventTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPiconSizeSmall());
		}

		// A pid value of 1 marks a movie that is still being moved
		boolean moveMode = movie.position == 1;

		// Moving rows get no new click listeners, though bindRowListeners below still runs for
		// them.
		if (!moveMode) {
			movieViewHolder.itemView.setOnClickListener(new ViewClickListener(this, false, movieViewHolder.itemView, movie));
			movieViewHolder.itemView.setOnLongClickListener(new ViewLongClickListener(this, movieViewHolder.itemView, movie));
		}

		bindRowListeners(movieViewHolder.itemView, movie, true);
		String displayName = movie.getDisplayName();
		movieViewHolder.eventNameLabel.setText(displayName == null ? "" : displayName);

		Date timeDate = null;
		String detailText = "";
		try {
			timeDate = movie.startTime;

			String dateText = EpgManager.getInstance(context6).formatDate(timeDate, false, false, false, true, false) + " " + EpgDatabase.localTimeFormat().format(timeDate);
			// timerId holds the size in bytes; for example, 1610612736 / 1073741824 gives 1.5,
			// shown as "1.5 GB".
			double size = Double.valueOf(movie.timerId) / (1024d * 1024d * 1024d);
			DecimalFormat decimalFormat = new DecimalFormat("#0.0");
			int length = movie.durationSeconds / 60;
			// For example, a durationSeconds of 5400 gives 90 and a detail of "90 <min> / 1.5 GB";
			// anything under 60 seconds gives 0, and only the size is shown.
			if (length > 0) {
				detailText = length + " " + context6.getString(R.string.minutes_short) + " / " + decimalFormat.format(size) + " GB";
				movieViewHolder.eventTimeLabel.setText(dateText + " (" + detailText + ")");
			} else {
				detailText = decimalFormat.format(size) + " GB";
				movieViewHolder.eventTimeLabel.setText(dateText + " (" + detailText + ")");
			}

			try {
				// The seen value is the progress and the length in minutes is the maximum, so a
				// bar appears only when progress is enabled and the value is non-zero.
				int position2 = movie.flags;

				if (movieViewHolder.progressBar != null) {
					if (showProgress && position2 != 0) {
						movieViewHolder.progressBar.setMax(length);
						movieViewHolder.progressBar.setProgress(position2);
						movieViewHolder.progressBar.setVisibility(View.VISIBLE);
						movieViewHolder.placeHolderView.getLayoutParams().width = progressWidthPx;

					} else {
						movieViewHolder.progressBar.setVisibility(View.GONE);
						movieViewHolder.placeHolderView.getLayoutParams().width = 0;
					}
				}
			} catch (Exception e) {
			}

		} catch (Exception e) {
			// Any failure while formatting the time or size line shows the "unknown" string, and
			// the progress bar is left as it was.
			movieViewHolder.eventTimeLabel.setText(R.string.unknown);
		}


		// The cover takes the place of the picon and the channel name; in a search list with no
		// location label, its height is fixed at 135 for wide picons and 60 otherwise.
		if (showCoverList && movie.poster != null) {
			movieViewHolder.channelNameLabel.setVisibility(View.GONE);
			movieViewHolder.logoImageButton.setImageBitmap(movie.poster);
			movieViewHolder.logoButton.setVisibility(View.GONE);
			movieViewHolder.logoImageButton.setVisibility(View.VISIBLE);
			movieViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

			if (EpgManager.getInstance(context6).usePiconsWide()) {
				movieViewHolder.logoImageButton.getLayoutParams().width = getPiconWidthFor(piconSize, true, largeLayout) + piconWidth;
				if (viewType == 2 && searchQuery != null) {
					movieViewHolder.logoImageButton.getLayoutParams().height = 135;
				}
			} else {
				movieViewHolder.logoImageButton.getLayoutParams().width = getPiconWidthFor(piconSize, false, largeLayout) + piconWidth;
				if (viewType == 2 && searchQuery != null) {
					movieViewHolder.logoImageButton.getLayoutParams().height = 60;
				}
			}
			movieViewHolder.logoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {


			// Picons are looked up by service reference first, then by the channel name found for
			// the stored service name.
			String iconUrl = movie.getServiceRef();
			if (iconUrl == null) {
				iconUrl = EpgManager.getInstance(context6).getChannelName(movie.getEventUrl());
			}

			boolean loadIcon = true;
			if (iconUrl == null || iconUrl.length() == 0 || !EpgManager.getInstance(context6).hasPicon(iconUrl)) {
				loadIcon = false;
			}

			if (loadIcon) {
				if (EpgManager.getInstance(context6).usePiconsWide()) {
					movieViewHolder.logoImageButton.getLayoutParams().width = getPiconWidthFor(piconSize, true, largeLayout) + piconWidth;
				} else {
					movieViewHolder.logoImageButton.getLayoutParams().width = getPiconWidthFor(piconSize, false, largeLayout) + piconWidth;
				}

				movieViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

				bindPicon(movie.getServiceRef(), movie.getEventUrl(), movieViewHolder.logoImageButton, movieViewHolder.logoButton, position, !compactLayout, movie, false,
						movieViewHolder.channelNameLabel, false, showChannelName, piconSize, largeLayout);
			} else {
				// Without a picon the tinted filmstrip is shown at picon size, so rows stay
				// aligned.
				movieViewHolder.logoImageButton.setImageBitmap(placeholderBitmap);
				if (EpgManager.getInstance(context6).usePiconsWide()) {
					movieViewHolder.logoImageButton.getLayoutParams().width = getPiconWidthFor(piconSize, true, largeLayout) + piconWidth;
					movieViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					movieViewHolder.logoImageButton.getLayoutParams().width = getPiconWidthFor(piconSize, false, largeLayout) + piconWidth;
					movieViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				movieViewHolder.logoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				movieViewHolder.logoButton.setVisibility(View.GONE);
				movieViewHolder.logoImageButton.setVisibility(View.VISIBLE);
				movieViewHolder.channelNameLabel.setVisibility(View.GONE);
			}
		}

		// Merges the description and extended description with a limit of 200; an empty result
		// shows the "no description" text.
		String text = EpgManager.formatText(movie.shortName, movie.subtitle, 200, false);

		if (text == null || text.length() == 0) {
			text = noDescriptionText;
		}

		movieViewHolder.eventAfterLabel.setText(text);

		movieViewHolder.infoRow.setVisibility(View.VISIBLE);

		applyBackground(movieViewHolder.leftLayout);

		// A moving movie gets the disabled title colour, and its time line is replaced by the
		// waiting message.
		if (moveMode) {
			movieViewHolder.eventNameLabel.setTextColor(EpgManager.getInstance(DreamFragment.mainActivity).getThemeAttrColor(R.attr.color_text_title_disabled));
			movieViewHolder.eventTimeLabel.setText(R.string.wait_movie_move);
			movieViewHolder.eventAfterLabel.setTextColor(EpgManager.getInstance(DreamFragment.mainActivity).getThemeAttrColor(R.attr.color_text_title_disabled));

		} else {
			movieViewHolder.eventNameLabel.setTextColor(EpgManager.getInstance(DreamFragment.mainActivity).getThemeAttrColor(R.attr.colorTextMain));
			movieViewHolder.eventAfterLabel.setTextColor(EpgManager.getInstance(DreamFragment.mainActivity).getThemeAttrColor(R.attr.colorTextDescription));
		}

		// The location label is used when the layout has one; otherwise, in search results only,
		// the date, location and size are combined into the time label.
		if (movieViewHolder.movieLocationLabel != null) {
			String info = formatLocation(context6, movie.streamUrl, true);

			movieViewHolder.movieLocationLabel.setVisibility(View.VISIBLE);
			movieViewHolder.movieLocationLabel.setText(info);
		} else {
			if (viewType == 2 && searchQuery != null) {
				movieViewHolder.eventTimeLabel.setText(EpgManager.getInstance(context6).formatDate(timeDate, true) + " /" + formatLocation(context6, movie.streamUrl, false)
						+ " / " + detailText);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		return new MovieViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
	}

	@Override
	public Cursor queryCursor() {
		Cursor cursor = null;

		Context context = this.context;

		try {
			// Trash tab: movies whose location is the trash directory, still narrowed by
			// locationFilter.
			if (viewType == 0) {
				cursor = EpgManager.getInstance(context).database.getMoviesCursorByLocation(EpgManager.getInstance(context).getTrashDir(true), sortMode, locationFilter);

				Rating r = new Rating();
				r.stars = cursor.getCount();
				r.score = EpgManager.getInstance(context).database.getTotalMovieSize(cursor);
				EpgManager.getInstance(context).notifyListeners("MOVIES_COUNT_TRASH", r);

			} else if (viewType == 1) {

				// All movies tab: show all movies, regardless of location
				cursor = EpgManager.getInstance(context).database.getMoviesCursorByLocation(null, sortMode, locationFilter);

				Rating r = new Rating();
				r.stars = cursor.getCount();
				r.score = EpgManager.getInstance(context).database.getTotalMovieSize(cursor);
				EpgManager.getInstance(context).notifyListeners("MOVIES_COUNT_ALL", r);

			} else if (viewType == 2 && searchQuery == null) {
				// Default tab with no search: movies in the default movie directory.
				cursor = EpgManager.getInstance(context).database.getMoviesCursorByLocation(EpgManager.getInstance(context).getMovieDirectory(true), sortMode, locationFilter);

				Rating r = new Rating();
				r.stars = cursor.getCount();
				r.score = EpgManager.getInstance(context).database.getTotalMovieSize(cursor);
				EpgManager.getInstance(context).notifyListeners("MOVIES_COUNT_DEFAULT", r);

			} else if (viewType == 2 && searchQuery != null) {
				// Once showMessage has set a query, tab 2 runs a search using the global filters
				// from EpgSearchAdapter, and locationFilter is ignored.
				cursor = EpgManager.getInstance(context).database
						.searchMovies(searchQuery, referenceEvent, searchAllFields, EpgSearchAdapter.filterMovies, sortMode, EpgSearchAdapter.filterHighlight);

				Rating r = new Rating();
				r.stars = cursor.getCount();
				r.score = EpgManager.getInstance(context).database.getTotalMovieSize(cursor);
				EpgManager.getInstance(context).notifyListeners("MOVIE_SEARCH_COUNT", r);

			} else {
				// Ids above 2 index the recent locations list, so id 3 maps to item 1 and id 4 to
				// item 2; votes carries that index.
				RecentList recent = EpgManager.getInstance(context).loadLocations(true, false, null);

				// When the list is too short, no query runs and null is returned without a
				// notification.
				if (recent.items.size() > (viewType - 2)) {
					String location = recent.items.get(viewType - 2);
					cursor = EpgManager.getInstance(context).database.getMoviesCursorByLocation(location, sortMode, locationFilter);

					Rating r = new Rating();
					r.stars = cursor.getCount();
					r.score = EpgManager.getInstance(context).database.getTotalMovieSize(cursor);
					r.votes = (viewType - 2);
					EpgManager.getInstance(context).notifyListeners("MOVIES_COUNT_OTHER", r);
				}
			}

		} catch (Exception e) {
			// A failed query is only logged, so callers may get null or a cursor for which no
			// count was published.
			EpgManager.logError("Error in MovieRecyclerViewAdapter", e);
		}

		return cursor;
	}

	@Override
	public boolean isSelectionMode() {
		return true;
	}

	@Override
	public int getPageSize() {
		if (showCoverList)
			return largeLayout ? 20 : 10;
		return largeLayout ? 40 : 30;
	}

	@Override
	public void setDayOffset(int dayOffset) {
		MovieRecyclerViewAdapter.sortMode = dayOffset;
	}

	@Override
	public int getMenuResId() {
		return R.menu.menu_actionbar_movie;
	}

	/**
	 * Column indices for one cursor, built by createColumnMap and cast back from ItemMarker in
	 * readEvent.
	 */
	public class MovieColumns implements ItemMarker {
		public int idColumn;
		public int titleColumn;
		public int fileColumn;
		public int sizeColumn;
		public int serviceRefColumn;
		public int serviceRefFileColumn;
		public int lengthColumn;
		public int serviceNameColumn;
		public int descriptionColumn;
		public int descriptionExtColumn;
		public int locationColumn;
		public int tagsColumn;
		public int timeColumn;
		public int coverColumn;
		public int pidColumn;
		public int seenColumn;
	}

	/**
	 * Turns a stored location into display text, with the localized "movie location" prefix only
	 * when addText is true; a null location gives just the prefix, or an empty string.
	 */
	public String formatLocation(Context context, String info, boolean addText) {
		String movieLocationPrefix = context.getString(R.string.movielocation);
		if (!addText) {
			movieLocationPrefix = "";
		}

		if (info != null) {
			// String.replace removes every occurrence of the movie directory, not only the leading
			// one; for example, "<movie dir>series/" becomes "series/".
			if (info.startsWith(EpgManager.getInstance(context).getMovieDirectory(true))) {
				info = info.replace(EpgManager.getInstance(context).getMovieDirectory(true), "");
			}
			// An empty remainder is the default directory itself, and ".Trash" is shown as the
			// localized trash name.
			if (info.length() == 0)
				info = context.getString(R.string.location_default);
			else if (info.equals(".Trash"))
				info = context.getString(R.string.trash);

			// With addText false the prefix is empty, so the result starts with a space, which
			// follows " /" in the search summary.
			info = movieLocationPrefix + " " + info;

			// Only one trailing slash is dropped, so "<prefix> series/" becomes "<prefix> series".
			if (info.endsWith("/")) {
				info = info.substring(0, info.length() - 1);
			}
		} else {
			info = movieLocationPrefix;
		}

		return info;
	}

	@Override
	public void scrollToPosition(int position) {
		super.scrollToPosition(position);
		refreshAtFirstVisible(null, null, false);
	}

	@Override
	public void showMessage(String message) {
		searchQuery = message;
	}

	@Override
	public boolean sameEvent(EpgEvent oldItem, EpgEvent newItem) {
		return super.sameEvent(oldItem, newItem)
				|| (oldItem.imageUrl != null && oldItem.imageUrl.equals(newItem.imageUrl)
				&& oldItem.getDisplayName() != null && oldItem.getDisplayName().equals(newItem.getDisplayName())
				&& (oldItem.durationSeconds / 60) == (newItem.durationSeconds / 60)
				&& (oldItem.timerId == null ? newItem.timerId == null : oldItem.timerId.equals(newItem.timerId)));
	}
}
