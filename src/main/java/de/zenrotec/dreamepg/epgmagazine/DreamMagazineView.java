/*
 * Draws a scrollable EPG grid on a Canvas: channels run across as columns, time runs down in
 * blocks of one hour, and each block lists the titles of that hour's events, with a description
 * under the last one. The scroll offsets shiftX and shiftY are static, and so are channels and
 * currentDate. Touch handling and fling change the offsets, onDraw turns them into a date and a
 * column range, and the draw and click code read all four. When the visible range leaves the
 * loaded window, onDraw starts a DataLoadTask. That task queries the database for a 36-hour span
 * on a background thread, replaces channels, and reports back through onLoadFinished. initialize
 * must run before the first draw, because it sets the metrics, colours and paints and starts the
 * first load. handleClick and blockAt repeat the drawing geometry to map a touch back to an event.
 */
package de.zenrotec.dreamepg.epgmagazine;

import app.enigma.web.EpgManager;
import app.database.EpgDatabase;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.view.ActionMode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import app.listeners.Preferences;
import app.ui.detail.EventDetailFragment;
import app.dialogs.EventPopupDialog;
import app.backup.DreamFragment;
import app.epg.list.EpgCursorAdapter;
import app.epg.magazine.listeners.ActionModeCallback;
import app.epg.magazine.listeners.EventsByHour;
import app.epg.magazine.listeners.FlingRunnable;
import app.epg.magazine.listeners.GestureListener;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.DataUpdateTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;
import app.listeners2.TimerItem;

import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DreamMagazineView extends View {

	/**
	 * Horizontal scroll offset in pixels. onTouchEvent clamps it to the range from -getLimitX() to
	 * 0, so columns only move left. It is static, so every instance shares it.
	 */
	public static float shiftX = 0;
	/**
	 * Vertical scroll offset in pixels. It is not clamped. onDraw turns each -pixelsPerMinute
	 * pixels into one minute after startDate, so more negative values show later times.
	 */
	public static float shiftY = 0;

	/**
	 * Top of the channel header strip. initialize sets it to 0, so the header starts at the view's
	 * top edge.
	 */
	public static int channelTop = 40;
	public static int channelLeft = 50;
	/**
	 * Height of one minute in pixels, chosen by getMinuteInPixels from heightSetting. One hour
	 * block is pixelsPerMinute * 60 pixels tall, for example 240 at the default of 4.
	 */
	public static int pixelsPerMinute = 6;
	public static int headerHeight = 80;
	public static int imageHeight = 145;

	public Rect timeColumnRect;
	public Rect channelClip;
	public Rect channelTextClip;

	public boolean isLoading = false;
	/**
	 * Columns of the grid, one EventsByHour per service. DataLoadTask replaces the contents from
	 * its background thread while onDraw iterates. CopyOnWriteArrayList iterators work on a
	 * snapshot, so these loops do not throw; a draw that falls between clear and addAll sees an
	 * empty list.
	 */
	public static final CopyOnWriteArrayList<EventsByHour> channels = new CopyOnWriteArrayList<>();

	/**
	 * Rows filled by buildTimerChannels, holding up to four rows of timer records.
	 */
	public static final CopyOnWriteArrayList<EventsByHour> timerChannels = new CopyOnWriteArrayList<>();

	/**
	 * Shared template paint. initialize copies it into each TextPaint after setting its size,
	 * typeface and colour, and the draw methods reset its colour and style before each use.
	 */
	public final Paint paint = new Paint();

	public TextPaint descPaint;
	public TextPaint titlePaint;
	public TextPaint invertedTitlePaint;
	public TextPaint channelPaint;
	public TextPaint timePaint;
	public TextPaint channelTextPaint;

	/**
	 * Time at the top edge of the grid. onDraw recomputes it from startDate and shiftY on every
	 * frame, and the draw methods, handleClick and blockAt read it.
	 */
	public static Calendar currentDate = null;
	/**
	 * Reference time for shiftY == 0. Every vertical position is measured from here.
	 */
	public Calendar startDate;
	public static int columnWidth = 0;
	public Calendar nowDate;

	public Context context;

	public int backgroundColor, descColor, primeColor, textColor, timeColor, currentColor, selectedColor, selectedInvertedColor, favColor, recordColor, lineColor, invertedTextColor;

	/**
	 * Hour of day that is shaded as prime time. initialize replaces it with the hour from the
	 * prime_time preference when that preference is set.
	 */
	public int primeHour = 20;

	public float textScale = 1;
	public static ServiceGroup selectedBouquet;

	public String noDataText = "";
	public String loadingText;

	public boolean darkTheme;

	public Bitmap spinnerIcon;

	public int titleSizeBase = 23;

	public int nowDateOffset = 19;

	public int descSizeBase = 18;

	public Typeface regularFont, boldFont;

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Service refs for which DataLoadTask has already queued a DataUpdateTask, so each service is
	 * queued at most once while it stays in the list.
	 */
	public final CopyOnWriteArrayList<String> pendingEpgChannels = new CopyOnWriteArrayList<>();

	/**
	 * Value of currentDate when the last load started. It is the centre of the time window that
	 * onDraw compares against bufferBeforeMs and bufferAfterMs.
	 */
	public long lastLoadMillis = 0;

	/**
	 * One-based range of channel positions that the last DataLoadTask covered. onDraw reloads once
	 * the visible columns leave this range.
	 */
	public int loadedFirst = 1;
	public int loadedLast = 20;
	/**
	 * How far currentDate may move before or after lastLoadMillis before onDraw reloads.
	 * updateScreenSize sets both values.
	 */
	public long bufferBeforeMs;
	public long bufferAfterMs;

	/**
	 * Axis the current drag is locked to: -1 until movement exceeds 10 pixels, then 0 for
	 * horizontal or 1 for vertical. ACTION_UP copies it to lastDragAxis and resets it.
	 */
	public int dragAxis = -1;
	public int lastDragAxis = -1;

	public EpgEvent selectedEvent;

	public boolean usePicons = false;
	public boolean removeEmptyChannels = false;
	public boolean timersVisible;

	public int fontStyle;

	public Integer heightSetting = 1;
	public Integer widthSetting = 1;

	public boolean touchLocked = false;

	public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);
	public GestureDetectorCompat gestureDetector;
	public OverScroller scroller;
	public Runnable redrawTask = new FlingRunnable(this);
	public DataLoadTask loadTask;

	public enum ViewMode {
		BOUQUET_SELECTION, DATE_SELECTION
	}

	public ViewMode menuMode;

	public void setMagazineHeight(Integer height) {
		heightSetting = height;
		initialize(startDate.getTime(), selectedBouquet);
	}

	public Calendar getCurrentDate() {
		return currentDate;
	}

	public ServiceGroup getSelectedBouquet() {
		return selectedBouquet;
	}

	public EpgEvent getSelectedEvent() {
		return selectedEvent;
	}

	public float getShiftX() {
		return shiftX;
	}

	public float getShiftY() {
		return shiftY;
	}

	/**
	 * Maps widthSetting to a column width: 0 gives 150dp and 2 gives 300dp. 3 gives the full width
	 * right of the time column when that is positive. Any other value, or 3 on an unmeasured
	 * screen, gives 200dp.
	 */
	private int getColWidth() {
		if (widthSetting.intValue() == 0)
			return EpgManager.dpToPx(150);
		else if (widthSetting.intValue() == 2)
			return EpgManager.dpToPx(300);
		else if (widthSetting.intValue() == 3) {
			if (screenWidth - channelLeft > 0)
				return screenWidth - channelLeft;
		}
		return EpgManager.dpToPx(200);
	}

	/**
	 * Largest leftward scroll, in pixels. It allows one extra column past the last. Example: 10
	 * channels of 300 pixels on a 1080-pixel screen with a 37-pixel time column give 3000 - 1043 +
	 * 300 = 2257.
	 */
	private int getLimitX() {
		return channels.size() * columnWidth - (screenWidth - channelLeft) + columnWidth;
	}

	/**
	 * Builds the view for a given start date and bouquet. It reads the font, height and width
	 * preferences, resets the vertical scroll and hands off to initialize, which reads most of
	 * those preferences again with its own defaults.
	 */
	@SuppressWarnings("deprecation")
	public DreamMagazineView(Context context, Date d, ServiceGroup bouquet) {
		super(context);
		this.context = context;
		selectedBouquet = bouquet;
		Preferences prefs = Preferences.getInstance();
		fontStyle = prefs.getInt("magazine_font", 2);
		this.heightSetting = prefs.getInt("magazine_height", 1);
		this.widthSetting = prefs.getInt("magazine_width", 1);
		Preferences prefs2 = Preferences.getInstance();
		String descKey = prefs2.getKey("magazine_desc");
		removeEmptyChannels = prefs2.getSharedPreferences().getBoolean(descKey, false);
		shiftY = 0;
		initialize(d, bouquet);
	}

	/**
	 * Builds the view from a layout. It does nothing in the editor preview. Otherwise it picks a
	 * start date, falls back to the first bouquet when none is selected, and calls initialize.
	 */
	@SuppressWarnings("deprecation")
	public DreamMagazineView(Context context, AttributeSet attrs) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
			startDate = GregorianCalendar.getInstance();
			Preferences prefs = Preferences.getInstance();
			this.heightSetting = prefs.getInt("magazine_height", 1);
			this.widthSetting = prefs.getInt("magazine_width", 1);

			columnWidth = getColWidth();
			pixelsPerMinute = getMinuteInPixels();
			// Starts the grid before the current time by the header height in minutes plus one
			// hour. Example: headerHeight 80 at 4 pixels per minute moves it back 20 + 60 = 80
			// minutes.
			startDate.add(Calendar.MINUTE, -(headerHeight / pixelsPerMinute) - 60);
			// A non-null static currentDate, for example one set by resetToNow, takes precedence
			// over that default.
			if (currentDate != null)
				startDate = (Calendar) currentDate.clone();

			if (selectedBouquet == null) {
				if (EpgManager.getInstance(context).getBouquets().size() > 0)
					selectedBouquet = EpgManager.getInstance(context).getBouquets().get(0);
			}
			shiftY = 0;
			initialize(startDate.getTime(), selectedBouquet);
		}
	}

	/**
	 * Pixels per minute for heightSetting: 0 gives 2, 2 gives 6, and any other value gives 4. That
	 * makes an hour block 120, 360 or 240 pixels tall.
	 */
	private int getMinuteInPixels() {
		if (heightSetting.intValue() == 0)
			return 2;
		else if (heightSetting.intValue() == 2)
			return 6;
		else
			return 4;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Makes the next onDraw start a load even when the loaded window still covers the view, unless
	 * a load is already running.
	 */
	public void requestRedraw() {
		needsRedraw = true;
		invalidate();
	}

	public boolean needsRedraw = false;

	/**
	 * Recomputes every layout metric, colour, paint and preference-driven flag for the given start
	 * date and bouquet, then starts a load. Every public setter that changes size, font, date or
	 * bouquet calls it. The order inside matters: updateScreenSize needs imageHeight and
	 * pixelsPerMinute, the clip rectangles need the screen size, and each TextPaint captures the
	 * template paint as it stands at that point.
	 */
	@SuppressWarnings("deprecation")
	public void initialize(Date d, ServiceGroup bouquet) {
		EpgManager.log("Init view with startdate: " + d, false, false, false);

		int defaultFontStyle = 2;
		if (EpgManager.getInstance(getContext()).isLargeScreen())
			defaultFontStyle = 8;

		EpgManager.getTimezoneOffset();
		// Uses the scaled density as the text scale and treats exactly 1.0 as 1.2. Example:
		// density 2 gives a title base of 24 and a description base of 18.
		textScale = EpgManager.getScaledDensity();
		if (textScale == 1)
			textScale = (float) 1.2;

		this.heightSetting = Preferences.getInstance().getInt("magazine_height", (!EpgManager.getInstance(getContext()).isLargeScreen()) ? 1 : 0);
		this.widthSetting = Preferences.getInstance().getInt("magazine_width", 1);

		columnWidth = getColWidth();
		pixelsPerMinute = getMinuteInPixels();
		channelLeft = EpgManager.dpToPx(25);
		nowDateOffset = (int) (10 * textScale);
		titleSizeBase = (int) (12 * textScale);
		descSizeBase = (int) (9 * textScale);

		fontStyle = Preferences.getInstance().getInt("magazine_font", defaultFontStyle);
		Preferences prefs2 = Preferences.getInstance();
		String descKey = prefs2.getKey("magazine_desc");
		removeEmptyChannels = prefs2.getSharedPreferences().getBoolean(descKey, false);
		// The preference read just above is overridden here, so empty-channel removal in
		// DataLoadTask is off after every initialize.
		removeEmptyChannels = false;

		timersVisible = false;

		// Large picons need a taller header, and imageHeight also feeds the centring in
		// drawChannels and the buffer in updateScreenSize.
		if (EpgManager.getInstance(context).isLargePicons()) {
			imageHeight = 255;
			headerHeight = 152;
		} else {
			imageHeight = 145;
			headerHeight = 80;
		}
		channelTop = 0;
		EpgManager.dpToPx(10);

		// Build up channel list
		if (channels.size() == 0) {
			// Only if not already available
			List<EventsByHour> channelsTmp = new ArrayList<>();
			if (bouquet != null) {
				for (Service2 b : bouquet.services) {
					EventsByHour obh = new EventsByHour(context, b.getServiceRef(), b.name);
					channelsTmp.add(obh);
				}
				channels.addAll(channelsTmp);
			}
		}
		EpgManager.dpToPx(18);

		noDataText = context.getResources().getString(R.string.no_epg_data2);
		loadingText = context.getResources().getString(R.string.loading_data);

		Preferences prefs3 = Preferences.getInstance(getContext());
		String themeKey = prefs3.getKey("theme_id");
		// Counts as dark any theme id that does not start with "light", with "light" as the
		// default.
		darkTheme = !prefs3.getSharedPreferences().getString(themeKey, "light").startsWith("light");
		backgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background);
		// Header and time-column background comes from picon_background_magazine: 0 gives the
		// default picon colour, 1 the light one, and any other value the dark one.
		if (Preferences.getInstance().getInt("picon_background_magazine", 0) == 0)
			backgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background_picon_default);
		else if (Preferences.getInstance().getInt("picon_background_magazine", 0) == 1)
			backgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background_picon_light);
		else
			backgroundColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_background_picon_dark);

		EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_secondtoolbar);
		EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.colorActionbarText);
		textColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_draw);
		invertedTextColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_divider);
		lineColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_lines);
		recordColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_magazine_record);
		favColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_fav);
		selectedColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_magazine_selected);
		selectedInvertedColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_magazine_selected_inverted);
		EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_selected_border);
		EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_spinner);
		EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_titlepageindicator_outer);
		EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_background);
		currentColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_magazine_current);
		primeColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_magazine_prime);
		invertedTextColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_inverted_text);
		EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_past);
		descColor = EpgManager.getInstance(getContext()).getThemeAttrColor(R.attr.color_timeline_desc);

		EpgDatabase.weekdayNames = null;

		Preferences prefs4 = Preferences.getInstance();
		String piconsKey = prefs4.getKey("check_usepicons");
		usePicons = prefs4.getSharedPreferences().getBoolean(piconsKey, true);

		// Registers this instance with EpgManager as its magazine view.
		EpgManager.getInstance(context).magazineView = this;

		this.spinnerIcon = BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_spinner));
		BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_timer));
		BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_timer_inverted));
		BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_movie));
		BitmapFactory.decodeResource(getResources(), EpgManager.getInstance(context).getThemeResourceId(R.attr.icon_timeline_movie_selected));

		// Fonts are loaded from the activity's assets, so EpgManager's activity must be set before
		// initialize runs.
		regularFont = Typeface.createFromAsset(EpgManager.getInstance(context).activity.getAssets(), "fonts/OpenSans-Semibold.ttf");
		boldFont = Typeface.createFromAsset(EpgManager.getInstance(context).activity.getAssets(), "fonts/OpenSans-Bold.ttf");

		// Scale spinner icon
		Bitmap bitmapOrg = spinnerIcon;

		int newWidth = 24;
		int newHeight = 24;

		Bitmap resizedBitmap;
		try {
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();

			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// Uses the smaller of the two scale factors on both axes, so the longer side becomes
			// 24 pixels and the aspect ratio stays. Example: 48x32 gives factors 0.5 and 0.75, so
			// 0.5 is used and the result is 24x16.
			if (scaleWidth > scaleHeight) {
				scaleWidth = scaleHeight;
			} else {
				scaleHeight = scaleWidth;
			}

			// createa matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// A bitmap with zero size keeps the original icon, and any exception above is
			// swallowed with the same result.
			if (width > 0 && height > 0) {
				// recreate the new Bitmap
				resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

				// make a Drawable from Bitmap
				@SuppressWarnings("deprecation")
				BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);

				bmd.getBitmap().getWidth();
				bmd.getBitmap().getHeight();

				spinnerIcon = bmd.getBitmap();
			}

		} catch (Exception e) {
		}
		// End scale spinner icon

		updateScreenSize();

		// These rectangles depend on the screen size measured just above. They describe the header
		// strip, the clip for channel names and the time column on the left.
		channelClip = new Rect(0, channelTop, screenWidth, headerHeight);
		channelTextClip = new Rect(0, 0, columnWidth, headerHeight - 15);
		timeColumnRect = new Rect(0, 0, channelLeft, screenHeight);

		nowDate = GregorianCalendar.getInstance();
		startDate = GregorianCalendar.getInstance();
		startDate.setTime(d);

		currentDate = GregorianCalendar.getInstance();
		currentDate.setTime(d);
		// currentDate is start date minus the timezone offset. onDraw overwrites it from startDate
		// and shiftY on the first frame.
		currentDate.add(Calendar.MILLISECOND, EpgManager.getTimezoneOffset() * -1);

		// The template paint is set up in stages, and each new TextPaint copies it as it is.
		// titlePaint gets the title size and face in textColor. channelPaint gets bold at
		// nowDateOffset. descPaint gets the regular face at description size in descColor.
		// timePaint gets bold in invertedTextColor. invertedTitlePaint gets the title size and
		// face in invertedTextColor. channelTextPaint gets bold at 15 * textScale.
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(getTitleTextSize());
		paint.setTypeface(getTitleTypeFace());

		titlePaint = new TextPaint(paint);
		titlePaint.setAntiAlias(true);

		paint.setTextSize(nowDateOffset);
		paint.setTypeface(boldFont);

		channelPaint = new TextPaint(paint);
		channelPaint.setAntiAlias(true);

		paint.setColor(descColor);
		paint.setTypeface(regularFont);

		paint.setTextSize(getDescTextSize());
		descPaint = new TextPaint(paint);
		descPaint.setAntiAlias(true);

		paint.setTextSize(nowDateOffset);
		paint.setTypeface(boldFont);
		paint.setColor(invertedTextColor);

		timePaint = new TextPaint(paint);
		timePaint.setAntiAlias(true);

		paint.setTextSize(nowDateOffset);
		paint.setTypeface(boldFont);
		paint.setTextSize(getTitleTextSize());
		paint.setTypeface(getTitleTypeFace());

		invertedTitlePaint = new TextPaint(paint);
		invertedTitlePaint.setAntiAlias(true);

		paint.setColor(textColor);
		paint.setTextSize(textScale * 15);
		paint.setTypeface(boldFont);

		channelTextPaint = new TextPaint(paint);
		channelTextPaint.setAntiAlias(true);
		// Chooses the colour for time labels and channel names from the picon background setting
		// and the theme. Setting 0 always uses textColor. Setting 1 uses invertedTextColor in the
		// dark theme, and any higher setting uses it in the light theme.
		if (Preferences.getInstance().getInt("picon_background_magazine", 0) == 0)
			timeColor = textColor;
		else if (Preferences.getInstance().getInt("picon_background_magazine", 0) == 1) {
			if (darkTheme)
				timeColor = invertedTextColor;
			else
				timeColor = textColor;
		} else {
			if (darkTheme)
				timeColor = textColor;
			else
				timeColor = invertedTextColor;
		}

		channelTextPaint.setColor(timeColor);
		paint.setTextSize(getTitleTextSize());

		gestureDetector = new GestureDetectorCompat(context, gestureListener);
		scroller = new OverScroller(context);

		Preferences prefsTmp = Preferences.getInstance(context);
		String primeKey = prefsTmp.getKey("prime_time");
		// prime_time is stored as epoch milliseconds, and only its hour of day in the default time
		// zone is kept. A value of 0 or less keeps the current primeHour.
		long primeTime = prefsTmp.getSharedPreferences().getLong(primeKey, 0);
		if (primeTime > 0) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeInMillis(primeTime);
			int primeMin = cal.get(Calendar.MINUTE);
			this.primeHour = cal.get(Calendar.HOUR_OF_DAY);
		}

		// Minutes visible below the header. Example: a 1920-pixel screen with an 80-pixel header
		// at 4 pixels per minute shows 460 minutes.
		visibleMinutes = (screenHeight - headerHeight) / pixelsPerMinute;

		// Starts the first data load, which isLoading guards against a load already in progress.
		loadData();

	}

	/**
	 * Drags the grid along one locked axis and passes every event to the gesture detector for
	 * flings and taps. While touchLocked is set, all input is consumed and ignored. It always
	 * returns true, so the view keeps receiving the gesture.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchLocked) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = x;
				touchStartY = y;
				startShiftX = shiftX;
				startShiftY = shiftY;
				break;
			case MotionEvent.ACTION_MOVE:
				// The axis is fixed on the first move that goes more than 10 pixels from the touch
				// start, choosing whichever direction moved more.
				if (dragAxis == -1) {
					if (Math.abs(x - touchStartX) > 10 || Math.abs(y - touchStartY) > 10) {
						if (Math.abs(x - touchStartX) > Math.abs(y - touchStartY)) {
							dragAxis = 0;
						} else {
							dragAxis = 1;
						}
					}
				}

				// A start of -1 means no ACTION_DOWN was seen, for example after a previous
				// ACTION_UP, so this move only sets the origin.
				if (touchStartX == -1) {
					touchStartX = x;
					touchStartY = y;
				} else if (Math.abs(x - touchStartX) > 10 || Math.abs(y - touchStartY) > 10) {
					if (dragAxis == 0) {
						// The origin moves to the current point after each applied step, so shifts
						// add up piece by piece. Movement under 10 pixels since the last step is
						// held back until it passes the threshold.
						shiftX = shiftX + (x - touchStartX);
						touchStartX = x;
					} else {
						shiftY = shiftY + (y - touchStartY);
						touchStartY = y;
					}

					// Clamps the horizontal offset between 0 and -getLimitX(). When all columns
					// fit on screen, the offset is forced back to 0.
					if (shiftX > 0) {
						shiftX = 0;
					}

					int limitX = getLimitX() * -1;
					if (shiftX < limitX) {
						shiftX = limitX;
						if (channels.size() * columnWidth < screenWidth - channelLeft) {
							shiftX = 0;
						}
					}

					// Any applied drag drops the selection and closes the contextual action bar.
					selectedEvent = null;
					finishActionMode();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// The total movement is measured against the offsets at ACTION_DOWN. A release
				// within 10 pixels on both axes counts as a tap and keeps the action mode open.
				dragDeltaX = startShiftX - shiftX;
				dragDeltaY = startShiftY - shiftY;
				if (!(Math.abs(dragDeltaX) < 10 && Math.abs(dragDeltaY) < 10))
					finishActionMode();

				touchStartX = -1;
				touchStartY = -1;
				lastDragAxis = dragAxis;
				dragAxis = -1;

				break;
			}

			// The detector also sees events handled above, so flings start from the same stream
			// that drives dragging.
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Description size by fontStyle: the styles come in pairs (-1/-2, 0/1, 2/3 and so on) that
	 * share a size. Sizes scale with textScale, and an unknown style falls back to descSizeBase.
	 */
	private float getDescTextSize() {
		if (fontStyle == -1)
			return textScale * 7;
		if (fontStyle == -2)
			return textScale * 7;

		if (fontStyle == 0)
			return textScale * 9;
		if (fontStyle == 1)
			return textScale * 9;

		if (fontStyle == 2)
			return textScale * 12;
		if (fontStyle == 3)
			return textScale * 12;

		if (fontStyle == 4)
			return textScale * 12;
		if (fontStyle == 5)
			return textScale * 12;

		if (fontStyle == 6)
			return textScale * 14;
		if (fontStyle == 7)
			return textScale * 14;

		if (fontStyle == 8)
			return textScale * 16;
		if (fontStyle == 9)
			return textScale * 16;

		return descSizeBase;
	}

	/**
	 * Title size by fontStyle, paired like getDescTextSize and one step larger. An unknown style
	 * falls back to titleSizeBase.
	 */
	private float getTitleTextSize() {
		if (fontStyle == -1)
			return textScale * 8;
		if (fontStyle == -2)
			return textScale * 8;

		if (fontStyle == 0)
			return textScale * 10;
		if (fontStyle == 1)
			return textScale * 10;

		if (fontStyle == 2)
			return textScale * 14;
		if (fontStyle == 3)
			return textScale * 14;

		if (fontStyle == 4)
			return textScale * 16;
		if (fontStyle == 5)
			return textScale * 16;

		if (fontStyle == 6)
			return textScale * 18;
		if (fontStyle == 7)
			return textScale * 18;

		if (fontStyle == 8)
			return textScale * 20;
		if (fontStyle == 9)
			return textScale * 20;

		return titleSizeBase;
	}

	private Typeface getTypeFaceDefault() {
		return regularFont;
	}

	/**
	 * The odd styles and -1 use the bold face for titles, and all others use the regular face.
	 */
	private Typeface getTitleTypeFace() {
		if (fontStyle == 1 || fontStyle == 3 || fontStyle == 5 || fontStyle == 7 || fontStyle == 9 || fontStyle == -1) {
			return boldFont;
		}
		return regularFont;
	}

	/**
	 * Set in initialize from the screen height, header height and pixelsPerMinute, and returned by
	 * getVisibleMinutes.
	 */
	public int visibleMinutes;

	public float touchStartX = -1;
	public float touchStartY = -1;

	public float dragDeltaX = -1;
	public float dragDeltaY = -1;

	public float startShiftX = -1;
	public float startShiftY = -1;

	/**
	 * Derives the displayed time from the scroll, decides whether to reload, then paints layer by
	 * layer. Highlights and events go first, so the time column and channel header drawn
	 * afterwards cover events scrolled beneath them. Divider lines come last.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {

		if (!isInEditMode()) {
			// Whole minutes of scroll are added to startDate, using integer division. Example:
			// shiftY = -250 at 4 pixels per minute gives 250 / 4 = 62 minutes after startDate.
			currentDate.setTimeInMillis(startDate.getTimeInMillis() + (Math.round(shiftY) * -1 / pixelsPerMinute) * 60 * 1000);

			// Time from the top edge to now, in milliseconds. It is passed to drawNowMarker.
			long millisNow = nowDate.getTimeInMillis() - currentDate.getTimeInMillis();

			if (!isLoading) {
				boolean needsUpdate;
				if (needsRedraw) {
					needsRedraw = false;
					needsUpdate = true;
				} else {
					// A reload is needed once currentDate leaves the buffer around the last load.
					// Example: with 14-hour buffers, scrolling to 14 hours after the last load
					// start triggers it, while the query itself spans 18 hours each way.
					boolean needVerticalSync = !(lastLoadMillis - bufferBeforeMs <= currentDate.getTimeInMillis() && lastLoadMillis + bufferAfterMs >= currentDate.getTimeInMillis());

					// before is the first visible column as a one-based position, with a minimum
					// of 1. after adds the number of whole columns that fit on screen. Both are
					// integer divisions.
					int before = Float.valueOf(Math.abs(shiftX / columnWidth)).intValue();
					if (before < 1)
						before = 1;
					int maxVisibleChannels = Float.valueOf(Math.abs(screenWidth / columnWidth)).intValue();
					int after = before + maxVisibleChannels;

					// Both ends must lie inside the last loaded range. Example: a load from
					// position 1 to 34 with 3 columns per screen stays valid until before reaches
					// 32.
					boolean needHorizontalSync = !(before >= loadedFirst && before <= loadedLast && after <= loadedLast && after >= loadedFirst);

					if (needVerticalSync)
						EpgManager.log("Need to sync data (vertical)", false, false, false);
					if (needHorizontalSync)
						EpgManager.log("Need to sync data (horizontal) " + before + "/" + after + " Last: " + loadedFirst + "/" + loadedLast, false, false, false);

					needsUpdate = needVerticalSync || needHorizontalSync;
				}

				// isLoading stays true until onLoadFinished, so frames drawn while a task runs
				// start no second task.
				if (needsUpdate) {
					isLoading = true;
					lastLoadMillis = currentDate.getTimeInMillis();
					EpgManager.log("onDraw() " + currentDate.getTime(), false, false, false);
					DataLoadTask task = new DataLoadTask(this, getContext(), selectedBouquet, currentDate);
					task.execute();
				}
			}

			// Bands go first so that event text is drawn on top of them.
			drawTimeHighlight(canvas);

			drawEvents(canvas);

			drawTimeLabels(canvas);

			drawChannels(canvas);

			drawChannelLines(canvas);

			drawNowMarker(canvas, millisNow);

		}
	}

	public void drawNowMarker(Canvas canvas, long millisNow) {
	}

	/**
	 * Draws a vertical divider at the left edge of each column whose edge lies between the time
	 * column and the right side of the screen.
	 */
	public void drawChannelLines(Canvas canvas) {
		paint.setColor(lineColor);

		int tmpCounter = 0;
		for (EventsByHour obh : channels) {
			float y = channelTop;
			float x = shiftX + (columnWidth * (tmpCounter)) + channelLeft;

			if (x >= channelLeft && x < screenWidth) {
				canvas.drawLine(x, y, x, screenHeight, paint);
			}

			tmpCounter++;
		}

	}

	/**
	 * Reports whether MainActivity's detail pane is shown. Here it selects between tablet and
	 * phone behaviour for selection and clicks.
	 */
	public boolean isTablet() {
		return MainActivity.detailShown;
	}

	/**
	 * Shades the prime-time hour and the current hour across the grid. Each band is placed on the
	 * hour lines that drawTimeLabels draws, at yPos - textHeight plus whole hour heights.
	 */
	public void drawTimeHighlight(Canvas canvas) {
		Calendar tmpCal = GregorianCalendar.getInstance();
		tmpCal.setTime(currentDate.getTime());
		int startMinutes = tmpCal.get(Calendar.MINUTE);
		tmpCal.set(Calendar.MINUTE, 0);

		int primeHeight = pixelsPerMinute * 60;
		int highlightHeight = pixelsPerMinute * 60;
		int nowYPos = Integer.MIN_VALUE;
		int primeYPos = Integer.MIN_VALUE;
		int textHeight = (int) getTitleTextSize();

		paint.setTypeface(boldFont);
		paint.setColor(textColor);
		paint.setTextSize(getTitleTextSize());

		// Pixel offset of the next full hour below the top edge. Example: a top edge at 19:20 with
		// 4 pixels per minute gives (60 - 20) * 4 = 160.
		int yPos = ((60 - startMinutes) * pixelsPerMinute);

		// The hour in progress is highlighted from the top down to its first line
		if (tmpCal.get(Calendar.HOUR_OF_DAY) == primeHour) {
			primeHeight = yPos - textHeight;
			primeYPos = 0;
		}

		if (tmpCal.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY)) {
			highlightHeight = yPos - textHeight;
			nowYPos = 0;
		}

		// The next hour starts at the first line. Example: a top edge at 19:20 with prime hour 20
		// and a 17-pixel title puts the prime band at 160 - 17 = 143, covering 143 to 383.
		tmpCal.add(Calendar.HOUR_OF_DAY, 1);

		if (tmpCal.get(Calendar.HOUR_OF_DAY) == primeHour) {
			primeYPos = yPos - textHeight;
		}

		if (tmpCal.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY)) {
			nowYPos = yPos - textHeight;
		}

		// Later hours are one block height further down each. Positions still at Integer.MIN_VALUE
		// mean the hour is not on screen.
		for (int hours = 1; hours <= (screenHeight - channelTop) / (pixelsPerMinute * 60); hours++) {
			tmpCal.add(Calendar.HOUR_OF_DAY, 1);

			if (tmpCal.get(Calendar.HOUR_OF_DAY) == primeHour) {
				primeYPos = yPos + hours * pixelsPerMinute * 60 - textHeight;
			}

			if (tmpCal.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY)) {
				nowYPos = yPos + hours * pixelsPerMinute * 60 - textHeight;
			}
		}

		// Integer.MIN_VALUE fails this test, so a band is drawn only when its hour was found. A
		// band may start up to one block above the view.
		if (primeYPos >= -(pixelsPerMinute * 60)) {
			paint.setColor(primeColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(new Rect(channelLeft, primeYPos, screenWidth, primeYPos + primeHeight), paint);
		}

		// The current-hour band is shown only when the displayed day of year matches today's.
		if (nowYPos >= -(pixelsPerMinute * 60) && nowDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
			paint.setColor(currentColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(new Rect(channelLeft, nowYPos, screenWidth, nowYPos + highlightHeight), paint);
		}
	}

	/**
	 * Paints the time column background and the hour numbers, then the horizontal hour lines
	 * across the grid and the vertical divider below the header. It also reports date changes to
	 * listeners.
	 */
	public void drawTimeLabels(Canvas canvas) {
		// Show LabelBackground
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(timeColumnRect, paint);
		// End show LabelBackground

		// Draw time label texts
		Calendar tmpCal = GregorianCalendar.getInstance();
		tmpCal.setTime(currentDate.getTime());
		int startMinutes = tmpCal.get(Calendar.MINUTE);
		tmpCal.set(Calendar.MINUTE, 0);

		paint.setTypeface(boldFont);
		paint.setColor(timeColor);
		paint.setTextSize(textScale * 13);

		int startY = 0;
		// The first label shows the hour after the top edge at its offset. It is skipped while
		// that offset is still inside the header.
		int yPos = ((60 - startMinutes) * pixelsPerMinute);
		tmpCal.add(Calendar.HOUR_OF_DAY, 1);

		// The remaining labels, one per hour, are drawn without the header check; the header drawn
		// later covers any that fall under it.
		if (startY + yPos > headerHeight) {
			canvas.drawText("" + tmpCal.get(Calendar.HOUR_OF_DAY), 5, yPos + 5, paint);
		}

		for (int hours = 1; hours <= (screenHeight - headerHeight) / (pixelsPerMinute * 60); hours++) {
			tmpCal.add(Calendar.HOUR_OF_DAY, 1);
			canvas.drawText("" + tmpCal.get(Calendar.HOUR_OF_DAY), 5, hours * pixelsPerMinute * 60 + (yPos + 5), paint);
		}

		// Listeners get MAGAZINE_CURRENTDATE_CHANGED only when the formatted date differs from the
		// one sent last, so scrolling within a day stays quiet.
		String newDate = EpgDatabase.getDateFormat().format(currentDate.getTime());
		if (!newDate.equals(currentDateText)) {
			// Date has been changed
			EpgManager.getInstance(context).notifyListeners("MAGAZINE_CURRENTDATE_CHANGED", (Object) newDate);
			currentDateText = newDate;
		}

		paint.setColor(lineColor);
		paint.setAlpha(255);

		int ct = (int) getTitleTextSize();

		// Lines sit one title height above each hour's offset, so the title rows that drawEvents
		// puts at the same offset plus 5 pixels start just below a line.
		for (int hours = 0; hours <= (screenHeight - headerHeight) / (pixelsPerMinute * 60); hours++) {
			canvas.drawLine(0, yPos - ct + hours * pixelsPerMinute * 60, screenWidth, yPos - ct + hours * pixelsPerMinute * 60, paint);
		}

		paint.setColor(lineColor);
		paint.setAlpha(255);
		canvas.drawLine(channelLeft, 0 + headerHeight, channelLeft, screenHeight, paint);

	}

	public String currentDateText;

	/**
	 * Covers the header strip with the background, then draws each column's picon or, without one,
	 * its name clipped to channelTextClip. The header bottom line goes on top.
	 */
	public void drawChannels(Canvas canvas) {
		// Show ChannelBackground
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(channelClip, paint);
		paint.setColor(lineColor);

		int headerHeightTmp = headerHeight;

		// Centring offset for a picon, assuming it is imageHeight pixels wide.
		int half = (columnWidth - imageHeight) / 2;

		int tmpCounter = 0;
		for (EventsByHour obh : channels) {
			float y = channelTop;
			float x = shiftX + (columnWidth * (tmpCounter)) + channelLeft;

			// The range also accepts columns partly scrolled off the left, so a picon that is
			// partly on screen is still drawn.
			if (x + 5 >= (-1 * imageHeight) - channelLeft && x + 5 < screenWidth) {
				Bitmap iconChannelBitmap = null;

				if (usePicons)
					iconChannelBitmap = EpgManager.getInstance(obh.context).loadPicon(obh.bouquetId);

				if (iconChannelBitmap != null) {
					// Picon present

					if (iconChannelBitmap.getWidth() > columnWidth || iconChannelBitmap.getHeight() > headerHeightTmp) {
						// Oversized picons are first fitted to the column width less 10 pixels,
						// then to the header height less 10 pixels if still too tall. Example:
						// 400x240 in a 300x80 area gives 290x174, then 116x70.
						float width = columnWidth - 10;
						float height = iconChannelBitmap.getHeight() / (iconChannelBitmap.getWidth() / width);
						if (height > headerHeightTmp) {
							height = headerHeightTmp - 10;
							width = iconChannelBitmap.getWidth() / (iconChannelBitmap.getHeight() / height);
						}
						iconChannelBitmap = Bitmap.createScaledBitmap(iconChannelBitmap, (int) width, (int) height, true);
					}

					canvas.drawBitmap(iconChannelBitmap, x + 5 + half, y, paint);
				} else {
					// No Picon present
					StaticLayout sl = new StaticLayout(obh.bouquetTitle, channelTextPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, (float) 0.8, (float) 1.0, false);
					// The channel name is centred in a StaticLayout and clipped to the header
					// area, 10 pixels below the strip's top.
					canvas.save();
					canvas.translate(x + 5, y + 10);
					canvas.clipRect(channelTextClip);
					sl.draw(canvas);
					canvas.restore();
				}
			}

			tmpCounter++;
		}

		// Draw header line
		paint.setColor(lineColor);
		canvas.drawLine(0, headerHeightTmp, screenWidth, headerHeightTmp, paint);

	}

	/**
	 * For each column on screen, walks the hour blocks from the top edge down. It draws up to as
	 * many title rows as fit, a description under the last event, or a placeholder where a block
	 * has nothing to show.
	 */
	public void drawEvents(Canvas canvas) {
		paint.setColor(lineColor);
		Calendar tmpCal = GregorianCalendar.getInstance();
		tmpCal.setTime(currentDate.getTime());
		int startMinutes = tmpCal.get(Calendar.MINUTE);
		tmpCal.set(Calendar.MINUTE, 0);
		tmpCal.set(Calendar.SECOND, 0);
		tmpCal.set(Calendar.MILLISECOND, 0);

		paint.setTypeface(boldFont);
		paint.setColor(textColor);
		paint.setTextSize(getTitleTextSize());

		// Same offset as in drawTimeLabels and blockAt. All three must agree, or clicks land on
		// the wrong block.
		int yStart = ((60 - startMinutes) * pixelsPerMinute);

		// Number of whole hour blocks below the header. The loop runs one extra block to fill the
		// partial block at the bottom.
		int ps = (screenHeight - headerHeight) / (pixelsPerMinute * 60);

		int tmpCounter = 0;
		for (EventsByHour obh : channels) {
			Calendar tmpCal2 = GregorianCalendar.getInstance();
			tmpCal2.setTime(tmpCal.getTime());

			// Left edge of the column's text, inset 5 pixels from its divider.
			float x = shiftX + (columnWidth * tmpCounter) + channelLeft + 5;
			if (x + columnWidth > channelLeft && x < screenWidth) {
				// eventFound is reset for each column, not each block. After the first block with
				// a drawn event, later empty blocks get a placeholder only when the channel has no
				// events at all.
				boolean eventFound = false;
				for (int hours = 0; hours <= ps; hours++) {
					tmpCal2.add(Calendar.HOUR_OF_DAY, 1);
					boolean hasPrime = false;
					// Inverted text colours are used only in the dark theme over the prime-hour
					// band.
					if (darkTheme && tmpCal2.get(Calendar.HOUR_OF_DAY) == primeHour)
						hasPrime = true;

					List<EpgEvent> eventsList = obh.getEventsInHour(tmpCal2);
					float ct = getTitleTextSize();
					// Extra gap between title rows. Example: textScale 1.2 and a 17-pixel title
					// give (int) (0.24 * 17) = 4.
					int easedSpace = (int) (textScale * (float) 0.2 * ct);

					int rowCounter = 0;
					for (EpgEvent event : eventsList) {
						// Row r starts r * (title + easedSpace) pixels below the block's first
						// row. handleClick divides by the same step to find the clicked row.
						int y = (int) (hours * pixelsPerMinute * 60 + yStart - getTitleTextSize() + 5);
						if (rowCounter > 0) {
							y += (rowCounter * getTitleTextSize());
							y += (rowCounter * easedSpace);
						}

						boolean hasTimer = event.hasTimer;
						boolean isSelected = false;
						boolean isFavorite = false;
						// A selection takes precedence over timer colouring. A timer whose
						// TimerItem has state 1 gets the favourite colour instead of the record
						// colour.
						if (selectedEvent != null && selectedEvent.isSameEvent(event)) {
							// Selected
							isSelected = true;

						} else if (hasTimer) {
							TimerItem timer = EpgManager.getInstance(getContext()).findTimerForEvent(event);

							paint.setColor(recordColor);
							if (timer != null && timer.state == 1) {
								paint.setColor(favColor);
								isFavorite = true;
							}
							// End timerstate calculation
						}

						// Only rows whose bottom stays inside the block are drawn. Example: a
						// 240-pixel block with a 17-pixel title and a 4-pixel gap fits rows 0
						// through 10, since 21r + 22 < 240.
						if ((rowCounter + 1) * getTitleTextSize() + 5 + easedSpace * rowCounter < pixelsPerMinute * 60) {
							String sendername = event.getTitle();
							// A null title or a row of five asterisks shows noDataText. Other
							// titles get the formatted start time in front.
							if (sendername == null || sendername.equals("*****")) {
								sendername = noDataText;

							} else {
								sendername = EpgDatabase.getTimeFormat().format(event.startTime) + " " + sendername;
							}

							// titlePaint is shared and recoloured for each row, so the colour is
							// reset to textColor after drawing.
							TextPaint tp = titlePaint;
							if (isSelected) {
								if (hasPrime)
									tp.setColor(selectedInvertedColor);
								else
									tp.setColor(selectedColor);
							} else if (hasTimer) {
								if (isFavorite)
									tp.setColor(favColor);
								else
									tp.setColor(recordColor);
							} else if (hasPrime)
								tp.setColor(invertedTextColor);
							else
								tp.setColor(textColor);
							// Draw text

							StaticLayout sl = new StaticLayout(sendername, tp, columnWidth - 10, Layout.Alignment.ALIGN_NORMAL, (float) 0.8, (float) 1.0, false);
							canvas.save();
							canvas.translate(x, y);
							int fieldHeight = pixelsPerMinute * 60;

							int tHeight = sl.getHeight();
							// A title that wraps is clipped to its first line. A single-line title
							// may use the whole block height.
							if (sl.getLineCount() > 1) {
								tHeight = (sl.getHeight() / sl.getLineCount());
								fieldHeight = (sl.getHeight() / sl.getLineCount());
							}
							fieldHeight += 5;

							Rect tempRect = new Rect(0, 0, columnWidth, fieldHeight);
							canvas.clipRect(tempRect);
							sl.draw(canvas);
							canvas.restore();
							// End draw
							// text

							tp.setColor(textColor);

							// Show description
							if (rowCounter == eventsList.size() - 1) {
								// The description goes under the last event only if more than 10
								// pixels are left after all title rows. Example: 3 rows of 20
								// pixels with 4-pixel gaps in 240 leave 168.
								int remainingHeight = pixelsPerMinute * 60 - (eventsList.size() * tHeight) - (eventsList.size() * easedSpace);
								if (remainingHeight > 10) {
									if (hasPrime)
										descPaint.setColor(invertedTextColor);
									else
										descPaint.setColor(descColor);

									sl = new StaticLayout(event.getDescription(1000), descPaint, columnWidth - 15, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
									canvas.save();
									canvas.translate(x + 5, y + tHeight);
									if (sl.getLineCount() > 0) {
										int tHeight2 = (sl.getHeight() / sl.getLineCount());
										if (tHeight2 == 0)
											tHeight2 = 100;

										// The clip is cut down to whole description lines.
										// Example: 168 with 16-pixel lines gives 160, plus 5. A
										// zero line height uses 100 so the division cannot fail.
										remainingHeight = (remainingHeight / tHeight2) * tHeight2;
									}
									remainingHeight += 5;
									tempRect = new Rect(0, 0, columnWidth, remainingHeight);
									canvas.clipRect(tempRect);
									sl.draw(canvas);
									canvas.restore();
									paint.setColor(textColor);
								}
							}
							// End show
							// description

							eventFound = true;
						}
						rowCounter++;

					}

					// The placeholder shows loadingText while a task runs and noDataText
					// otherwise. The paint's face and size are then restored for the following
					// draws.
					if (obh.events.size() == 0 || !eventFound) {
						int y = 5 + (hours * pixelsPerMinute * 60 + yStart);

						if (hasPrime)
							paint.setColor(invertedTextColor);
						else
							paint.setColor(textColor);

						if (isLoading) {
							paint.setTypeface(regularFont);
							paint.setTextSize(titleSizeBase);
							canvas.drawText(loadingText, x + 5, y, paint);
							paint.setTypeface(boldFont);
							paint.setTextSize(nowDateOffset);

						} else {
							paint.setTypeface(regularFont);
							paint.setTextSize(titleSizeBase);
							canvas.drawText(noDataText, x + 5, y, paint);
							paint.setTypeface(boldFont);
							paint.setTextSize(nowDateOffset);
						}
					}
				}
			}
			tmpCounter++;

		}

	}

	/**
	 * Static helpers that let code outside the view reach its instance fields and click handling.
	 */
	public static void dispatchClick(DreamMagazineView view, float x, float y, boolean longClick, boolean showDetail) {
		view.handleClick(x, y, longClick, showDetail);
	}

	public static int getLastDragAxis(DreamMagazineView view) {
		return view.lastDragAxis;
	}

	public static boolean isRemoveEmptyChannels(DreamMagazineView view) {
		return view.removeEmptyChannels;
	}

	public static OverScroller getScroller(DreamMagazineView view) {
		return view.scroller;
	}

	public static int getColumnWidth() {
		return columnWidth;
	}

	public static ActionMode setActionMode(DreamMagazineView view, ActionMode mode) {
		view.actionMode = mode;
		return mode;
	}

	/**
	 * Starts a fling from the current scroll position, with no bounds and no overscroll. The
	 * scroller works in positive coordinates, so the offsets are negated. redrawTask is removed
	 * and posted again, so only one copy is queued.
	 */
	public static void fling(DreamMagazineView view, int velocityX, int velocityY) {
		view.scroller.forceFinished(true);
		view.scroller.fling(Float.valueOf(shiftX).intValue() * -1, Float.valueOf(shiftY).intValue() * -1, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
				Integer.MAX_VALUE, 0, 0);
		ViewCompat.postInvalidateOnAnimation(view);
		view.removeCallbacks(view.redrawTask);
		view.post(view.redrawTask);
	}

	/**
	 * Runs on the UI thread after DataLoadTask. It stores the channel range that was loaded for
	 * onDraw's horizontal check, clears isLoading so the next load may start, and redraws.
	 */
	public void onLoadFinished(Cursor pCursor, ServiceGroup selectedBouquet2, int first, int last) {
		loadedFirst = first;
		loadedLast = last;
		loadTask = null;
		isLoading = false;
		invalidate();
	}

	public ActionMode actionMode;
	public static View anchorView;

	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public static CopyOnWriteArrayList getChannels() {
		return channels;
	}

	public final ActionMode.Callback actionCallback = new ActionModeCallback(this);

	/**
	 * Loads the events around a start time for a window of channel positions. doInBackground runs
	 * off the UI thread and replaces the static channels list. onPostExecute then reports the
	 * window through onLoadFinished.
	 */
	private static class DataLoadTask extends AsyncTask {

		public final Context context;
		public final DreamMagazineView view;

		public final ServiceGroup bouquet;
		public final Calendar startTime;

		public int firstChannelIndex;
		public int lastChannelIndex;

		public Cursor cursor;

		public DataLoadTask(DreamMagazineView instance, Context context, ServiceGroup bouquet2, Calendar pDate) {
			this.context = context;
			view = instance;
			bouquet = bouquet2;
			// Cloned so that onDraw's later changes to currentDate do not move the time being
			// queried.
			startTime = (Calendar) pDate.clone();

			EpgManager.log("Timeline data update for " + EpgDatabase.getLogFormat().format(pDate), false, false, false);

		}

		/**
		 * Builds the channel window, queries 18 hours each way, groups the rows per service,
		 * replaces channels, and may queue EPG updates for sparse channels. A failure after the
		 * query is only logged, and onLoadFinished still runs.
		 */
		@Override
		public Object doInBackground(Object[] params) {
			EpgManager.getInstance(context).updatePiconsForBouquet(bouquet);

			// The window starts 15 columns before the first visible one, at least at position 1.
			// It ends 30 columns past a full screen. Example: shiftX = -6000 with 300-pixel
			// columns gives 20 - 15 = 5, then 5 + 3 + 30 = 38.
			firstChannelIndex = Float.valueOf(Math.abs(view.getShiftX() / getColumnWidth())).intValue() - 15;
			if (firstChannelIndex < 1)
				firstChannelIndex = 1;

			lastChannelIndex = Float.valueOf(Math.abs(view.getScreenWidth() / getColumnWidth())).intValue() + firstChannelIndex + 30;

			List<String> servicerefFilter = new ArrayList<>();
			if (bouquet != null) {
				// Positions are one-based. The break test follows the add, so services from
				// firstChannelIndex through lastChannelIndex + 1 are queried.
				int count = 1;
				for (Service2 b1 : bouquet.services) {
					if (count >= firstChannelIndex)
						servicerefFilter.add(b1.getServiceRef());

					if (count > lastChannelIndex)
						break;

					count++;
				}
			}

			EpgManager.log("Loading data from " + firstChannelIndex + " to " + lastChannelIndex, false, false, false);
			// The query covers 36 hours centred on the start time, which is wider than the buffers
			// in updateScreenSize. The view can therefore scroll some way before onDraw reloads.
			cursor = EpgManager.getInstance(context).database.queryEvents(DateUtils.addHours(startTime.getTime(), -18), DateUtils.addHours(startTime.getTime(), 18), bouquet, servicerefFilter);

			// Maps each service ref to its column index. When the bouquet holds a service more
			// than once, the value becomes a List<Integer> of all its indices, so its events are
			// added to every copy.
			Map<String, Object> channelHash = new HashMap<>();
			List<EventsByHour> newChannels = new ArrayList<>();

			if (bouquet != null) {
				for (Service2 chan : bouquet.services) {
					EventsByHour obh = new EventsByHour(context, chan.getServiceRef(), chan.name);
					newChannels.add(obh);

					if (!channelHash.containsKey(chan.getServiceRef())) {
						channelHash.put(chan.getServiceRef(), newChannels.size() - 1);
					} else {
						List<Integer> posArr = new ArrayList<>();
						Object oPos = channelHash.get(chan.getServiceRef());
						if (oPos instanceof Integer) {
							posArr.add((Integer) channelHash.get(chan.getServiceRef()));
						} else if (oPos instanceof List) {
							for (Integer index : (List<Integer>) channelHash.get(chan.getServiceRef())) {
								posArr.add(index);
							}
						}

						posArr.add(newChannels.size() - 1);
						channelHash.remove(chan.getServiceRef());
						channelHash.put(chan.getServiceRef(), posArr);
					}

				}
			}

			try {

				// Column indexes are looked up once before the loop. Rows whose start or end
				// cannot be parsed are skipped one by one, and the loop goes on.
				cursor.moveToFirst();
				int index2 = cursor.getColumnIndex("duration");
				int index3 = cursor.getColumnIndex("movie");
				int index4 = cursor.getColumnIndex("serviceref");
				int index5 = cursor.getColumnIndex("servicename");
				int index6 = cursor.getColumnIndex("title");
				int index7 = cursor.getColumnIndex("description");
				int index8 = cursor.getColumnIndex("description_extended");
				int index9 = cursor.getColumnIndex("start");
				int index10 = cursor.getColumnIndex("end");
				int index11 = cursor.getColumnIndex("genre");

				while (!cursor.isAfterLast()) {
					String serviceref = cursor.getString(index4);
					String servicename = cursor.getString(index5);
					String title = cursor.getString(index6);
					String description = cursor.getString(index7);
					String descriptionExt = cursor.getString(index8);
					Integer genre = cursor.getInt(index11);

					EventsByHour eventHour = null;

					try {
						Date beginDate = view.parseDate(cursor.getString(index9));
						Date endDate = view.parseDate(cursor.getString(index10));

						// ofw
						// filter
						boolean isOfw = false;

						// Rows whose service ref starts with either prefix are not added to any
						// column.
						if (serviceref != null && serviceref.startsWith("1:64:"))
							isOfw = true;
						else if (serviceref != null && serviceref.startsWith("1:832:"))
							isOfw = true;

						if (!isOfw) {
							if (channelHash.containsKey(serviceref)) {
								Object oPos = channelHash.get(serviceref);
								if (oPos instanceof Integer) {
									eventHour = newChannels.get((Integer) channelHash.get(serviceref));
									addEvent(index2, index3, eventHour, serviceref, servicename, title, description, descriptionExt, beginDate, endDate, genre);

								} else if (oPos instanceof List) {
									for (Iterator<?> iterator = ((List<?>) channelHash.get(serviceref)).iterator(); iterator.hasNext();) {
										Integer pos = (Integer) iterator.next();
										eventHour = newChannels.get(pos);
										addEvent(index2, index3, eventHour, serviceref, servicename, title, description, descriptionExt, beginDate, endDate, genre);

									}

								}
							} else {
								// Create
								// Channel
								// and
								// Event
								eventHour = new EventsByHour(context, serviceref, servicename);
								// Events for a service missing from the bouquet get a new column
								// at the end, and later rows for it use that column.
								newChannels.add(eventHour);
								channelHash.put(serviceref, newChannels.size() - 1);
								addEvent(index2, index3, eventHour, serviceref, servicename, title, description, descriptionExt, beginDate, endDate, genre);
							}
						}
					} catch (ParseException pe) {
						// Ignore exceptions
					}

					cursor.moveToNext();

				}

				// channels is replaced by clear then addAll. The whole list is rebuilt from the
				// bouquet on every load, while events are filled only for the queried window.
				channels.clear();

				if (DreamMagazineView.isRemoveEmptyChannels(view)) {
					// Remove empty
					// entries
					for (int i = newChannels.size() - 1; i >= 0; i--) {
						// Walking backwards keeps the indices of unvisited entries valid while
						// removing. Only empty channels inside the loaded window are dropped, and
						// an all-empty result is rebuilt from the bouquet.
						EventsByHour obh = newChannels.get(i);
						if (obh.events.size() == 0 && i >= firstChannelIndex && i <= lastChannelIndex) {
							newChannels.remove(i);
						}
					}

					if (newChannels.size() == 0 && bouquet != null) {
						for (Service2 chan : bouquet.services) {
							EventsByHour obh = new EventsByHour(context, chan.getServiceRef(), chan.name);
							newChannels.add(obh);
							channelHash.put(chan.getServiceRef(), newChannels.size() - 1);

						}
					}
				}
				channels.addAll(newChannels);

				// Runs on this background thread and replaces timerChannels.
				view.buildTimerChannels();

				// When isFlagM() is true, each channel in the window with fewer than 10 events
				// gets a background DataUpdateTask. pendingEpgChannels stops the same service from
				// being queued twice.
				if (EpgManager.getInstance(context).isFlagM()) {
					for (int i = 0; i < newChannels.size(); i++) {
						EventsByHour obh = newChannels.get(i);

						if (obh.events.size() < 10 && (i >= firstChannelIndex - 1 && i <= lastChannelIndex)) {
							// Reload EPG data

							Service2 chan = EpgManager.getInstance(context).findChannel(obh.bouquetId);
							if (chan != null && !view.pendingEpgChannels.contains(chan.getServiceRef())) {
								view.pendingEpgChannels.add(chan.getServiceRef());
								TaskManager.getInstance(context).addTask(new DataUpdateTask("EPG Update " + chan.name, BaseTask.TaskPriority.BACKGROUND, chan, false, false, false, false, false));
								EpgManager.log("Magazine EPG Update for " + chan.name, false, false, false);
							}

						}

					}
				}

				cursor.close();

			} catch (Exception exception) {
				EpgManager.log(exception.getMessage(), false, false, false);
			}

			return null;
		}

		/**
		 * Turns the current cursor row into an EpgEvent and adds it to eventHour unless an equal
		 * event is already there. The cursor must still point at that row, since duration and
		 * movie are read from it here. A null begin date drops the row.
		 */
		private void addEvent(int index2, int index3, EventsByHour eventHour, String serviceref, String servicename, String title, String description, String descriptionExt,
				Date beginDate, Date endDate, Integer genre) {
			if (beginDate == null)
				return;

			// The duration column is in minutes and is stored as seconds. Example: 90 becomes
			// 5400.
			int duration = cursor.getInt(index2) * 60;
			EpgEvent event = new EpgEvent();
			event.setTitle(title);
			event.startTime = beginDate;
			event.startMillis = event.toMinuteMillis(event.startTime);
			event.setServiceRef(serviceref);
			event.setServiceName(servicename);
			event.setDescription(description);
			event.setDescriptionExtended(descriptionExt);
			try {
				event.durationSeconds = (duration);
			} catch (Exception e) {
			}
			event.calculateEnd();
			event.setEnd(endDate);

			int locked = cursor.getInt(index3);
			event.locked = (locked == 1);
			event.hasTimer = EpgManager.getInstance(context).findTimerForEvent(event) != null;
			event.genre = genre != null ? genre.toString() : "";

			// isSameEvent is checked against every event already in the column, so repeated rows
			// for the same event do not create duplicates.
			boolean found = false;
			for (EpgEvent c : eventHour.events) {
				if (event.isSameEvent(c)) {
					found = true;
					break;
				}
			}

			if (!found)
				eventHour.events.add(event);
		}

		/**
		 * Runs on the UI thread once doInBackground returns.
		 */
		@Override
		public void onPostExecute(Object params) {
			view.onLoadFinished(cursor, bouquet, firstChannelIndex, lastChannelIndex);
		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Parses with the database parse pattern through commons-lang DateUtils. A null or empty
	 * string returns null, which addEvent skips, and a mismatch throws ParseException.
	 */
	public Date parseDate(String pDate) throws ParseException {
		if (pDate != null && pDate.length() > 0) {
			Date d = DateUtils.parseDate(pDate, EpgDatabase.getParseFormat().getPattern());
			return d;
		}
		return null;
	}

	public Calendar getNowDate() {
		return nowDate;
	}

	/**
	 * Refreshes the time that the current-hour band is measured against, then redraws.
	 */
	public void refreshNowDate() {
		nowDate = GregorianCalendar.getInstance();
		EpgDatabase.weekdayNames = null;
		invalidate();
	}

	/**
	 * setCurrentDate changes the calendar it receives, but initialize then replaces nowDate with a
	 * fresh instance, so the highlight still uses the real current time.
	 */
	public void resetNowDate() {
		nowDate = GregorianCalendar.getInstance();
		setCurrentDate(nowDate);
	}

	/**
	 * Changes pDate in place: it moves back by the header height in minutes plus one hour, so the
	 * requested time shows about an hour below the top. startDate and currentDate become that same
	 * object, so the timezone subtraction moves startDate as well. It then resets the vertical
	 * scroll and reinitializes.
	 */
	public void setCurrentDate(Calendar pDate) {
		pDate.add(Calendar.MINUTE, -(headerHeight / pixelsPerMinute) - 60);
		startDate = pDate;
		currentDate = pDate;
		currentDate.add(Calendar.MILLISECOND, EpgManager.getTimezoneOffset() * -1);
		shiftY = 0;
		initialize(startDate.getTime(), selectedBouquet);
		invalidate();
	}

	/**
	 * initialize fills channels only when the list is empty. Columns for the new bouquet appear
	 * once the load it starts replaces the list.
	 */
	public void setBouquet(ServiceGroup group) {
		selectedBouquet = group;
		initialize(startDate.getTime(), selectedBouquet);
	}

	public Menu getContextualMenuObject() {
		if (actionMode != null)
			return actionMode.getMenu();
		else
			return null;
	}

	/**
	 * Closes any open action mode, marks the anchor view as activated, and starts the contextual
	 * action bar only from a MainActivity when no mode is set. The menu items are updated for the
	 * event even if no mode could be started.
	 */
	public boolean showEventMenu(View floatingview, EpgEvent evt) {

		if (actionMode != null)
			actionMode.finish();

		EpgManager.log("Showing contextual actionbar for event: " + evt.getTitle(), false, false, false);
		floatingview.setActivated(true);
		anchorView = floatingview;
		if (actionMode == null) {
			if (EpgManager.getInstance(context).activity instanceof MainActivity)
				actionMode = ((MainActivity) EpgManager.getInstance(context).activity).startSupportActionMode(actionCallback);
		}
		EpgCursorAdapter.updateMenuItems(this, evt, getContextualMenuObject(), getContext(), null);
		return true;
	}

	/**
	 * The web-search item returns false and leaves the mode open. Every other item goes to the
	 * activity's onOptionsItemSelected, and the mode is closed afterwards.
	 */
	public boolean handleActionItem(MenuItem item) {
		if (item != null && item.getItemId() == R.id.menu_searchweb)
			return false;

		boolean handled = EpgManager.getInstance(context).activity.onOptionsItemSelected(item);
		finishActionMode();
		return handled;
	}

	/**
	 * On phones, closing the action bar also drops the selection. With the detail pane shown, the
	 * selection stays so the pane keeps its event.
	 */
	public void finishActionMode() {
		if (actionMode != null)
			actionMode.finish();
		if (!isTablet()) {
			selectedEvent = null;
		}
	}

	public void reloadCurrent() {
		initialize(startDate.getTime(), selectedBouquet);
		invalidate();
	}

	public void setFontSize(Integer fontSize) {
		fontStyle = fontSize;
		initialize(startDate.getTime(), selectedBouquet);
	}

	public void refreshData2(boolean refresh) {
		initialize(startDate.getTime(), selectedBouquet);
	}

	/**
	 * Starts a load centred on currentDate unless one is running, and redraws either way so the
	 * loading placeholder appears.
	 */
	public void loadData() {
		if (!isLoading) {
			isLoading = true;
			lastLoadMillis = currentDate.getTimeInMillis();
			EpgManager.log("refreshData() " + currentDate.getTime(), false, false, false);
			loadTask = new DataLoadTask(this, getContext(), selectedBouquet, currentDate);
			loadTask.execute();
		}

		invalidate();
	}

	/**
	 * Cancels the running task with interruption allowed. Any exception raised by the cancel is
	 * ignored.
	 */
	public void cancelLoad() {
		try {
			if (loadTask != null && !loadTask.isCancelled()) {
				String message = "Cancelled AsyncTask: " + this.getClass().toString();

				loadTask.cancel(true);
			}
		} catch (Exception e) {
		}

	}

	// Distributes the timers over four rows so that overlapping timers end up in different rows
	public void buildTimerChannels() {
		// Rows are built only while timersVisible is set, which initialize clears. Each enabled
		// timer starts at row 1 and moves down while it overlaps an entry of another service in
		// the current row, stopping at row 4. Before adding, if it is still in row 1 or 2, the row
		// after it wins when that row holds an overlapping entry of the same service. Disabled
		// timers go into no row.
		List<EventsByHour> rows = new ArrayList<>();
		if (timersVisible) {
			List<TimerItem> timers = EpgManager.getInstance(getContext()).getTimers();
			EventsByHour row1 = new EventsByHour(context, "Timer1", "Timer1");
			EventsByHour row2 = new EventsByHour(context, "Timer2", "Timer2");
			EventsByHour row3 = new EventsByHour(context, "Timer3", "Timer3");
			EventsByHour row4 = new EventsByHour(context, "Timer4", "Timer4");
			rows.add(row1);
			rows.add(row2);
			rows.add(row3);
			rows.add(row4);
			for (TimerItem timer : timers) {
				EventsByHour targetRow = row1;
				int rowIndex = 1;
				while (true) {
					// Only a timer begin or end strictly inside an existing entry counts as
					// overlap. A timer that exactly matches or fully encloses an entry does not.
					boolean overlaps = false;
					for (EpgEvent event : targetRow.events) {
						if (timer.endDate != null && timer.beginDate != null && event.startTime != null && event.endTime != null && !timer.getServiceRef().equals(event.getServiceRef())
								&& (timer.beginDate.after(event.startTime) && timer.beginDate.before(event.endTime) || timer.endDate.after(event.startTime) && timer.endDate.before(event.endTime))) {
							overlaps = true;
							break;
						}
					}
					// Row 4 takes any remaining timer even when it overlaps.
					if (!overlaps || rowIndex >= 4) {
						if (!timer.isDisabled()) {
							if (rowIndex < 3) {
								for (int nextRow = rowIndex + 1; nextRow < 4; nextRow++) {
									boolean sameServiceOverlap = false;
									for (EpgEvent event : rows.get(rowIndex).events) {
										if (timer.endDate == null || timer.beginDate == null || event.startTime == null || event.endTime == null || !timer.getServiceRef().equals(event.getServiceRef())) {
											continue;
										}
										if (timer.beginDate.after(event.startTime) && event.endTime != null && timer.beginDate.before(event.endTime) || timer.endDate.after(event.startTime) && timer.endDate.before(event.endTime)) {
											sameServiceOverlap = true;
											break;
										}
									}
									if (sameServiceOverlap) {
										targetRow = rows.get(rowIndex);
										break;
									}
								}
							}
							targetRow.events.add(timer.toRecord());
						}
						break;
					}
					// rowIndex is one-based, so rows.get(rowIndex) is the row after the current
					// one.
					targetRow = rows.get(rowIndex);
					rowIndex++;
				}
			}
			timerChannels.clear();
			timerChannels.addAll(rows);
		}
	}

	/**
	 * The AttributeSet constructor copies a non-null currentDate into startDate, so this reset
	 * takes effect in a view built afterwards. An existing view recomputes currentDate from its
	 * own startDate in onDraw.
	 */
	public static void resetToNow() {
		shiftY = 0;
		currentDate = GregorianCalendar.getInstance();
		currentDate.setTime(new Date());
		currentDate.add(Calendar.MILLISECOND, EpgManager.getTimezoneOffset() * -1);
		currentDate.add(Calendar.MINUTE, -(headerHeight / pixelsPerMinute) - 60);
	}

	/**
	 * Maps a tap or long press to a header action or an event selection, using the same geometry
	 * as drawChannels and drawEvents. Taps on the time column are ignored, and any exception
	 * thrown while handling is swallowed.
	 */
	public final void handleClick(float x, float y, boolean longClick, boolean showDetail) {
		try {

			if (x < channelLeft) {
				return;
			}

			// In the header, the click preference picks the action: "1" opens the single-service
			// view, "2" queues a zap, and "3" starts a scan. The defaults are 1 for a short click
			// and 2 for a long one.
			if (y < channelTop + headerHeight) {
				// Header Click

				int columnClick = (int) ((x - channelLeft - shiftX) / columnWidth);

				if (channels.size() > columnClick) {
					EventsByHour obh = channels.get(columnClick);
					String value = "1";

					if (longClick) {
						Preferences prefs = Preferences.getInstance(context);
						String longClickKey = prefs.getKey("picon_long_click");
						value = prefs.getSharedPreferences().getString(longClickKey, "2");
					} else {
						Preferences prefs = Preferences.getInstance(context);
						String shortClickKey = prefs.getKey("picon_short_click");
						value = prefs.getSharedPreferences().getString(shortClickKey, "1");
					}

					if ("1".equals(value)) {
						Service2 jsonChannel = EpgManager.getInstance(context).findChannel(obh.bouquetId);
						if (jsonChannel != null)
							EpgManager.getInstance(context).notifyListeners("SHOW_SINGLE_VIEW_SERVICE", jsonChannel);

					} else if ("2".equals(value)) {
						Service2 jsonChannel = EpgManager.getInstance(context).findChannel(obh.bouquetId);
						if (jsonChannel != null)
							TaskManager.getInstance(EpgManager.getInstance(context).activity).addTask(new ZapAction("Zap to " + jsonChannel.name, BaseTask.TaskPriority.HIGH, jsonChannel));

					} else if ("3".equals(value)) {
						Service2 jsonChannel = EpgManager.getInstance(context).findChannel(obh.bouquetId);
						if (jsonChannel != null)
							EpgManager.getInstance(context).startScan(jsonChannel, EpgManager.getInstance(context).activity);
					}
				}
				return;
			}

			EpgEvent oldEnvent = selectedEvent;

			// Change event columnClick

			int columnClick = (int) ((x - channelLeft - shiftX) / columnWidth);

			// The column index can pass channels.size() when tapping right of the last column, so
			// it is range-checked.
			if (channels.size() > columnClick && columnClick >= 0) {
				EventsByHour eventsHour = channels.get(columnClick);
				Calendar tmpCal = GregorianCalendar.getInstance();
				tmpCal.setTime(currentDate.getTime());
				int startMinutes = tmpCal.get(Calendar.MINUTE);
				tmpCal.set(Calendar.MINUTE, 0);
				tmpCal.set(Calendar.SECOND, 0);
				tmpCal.set(Calendar.MILLISECOND, 0);

				int yStart = ((60 - startMinutes) * pixelsPerMinute);

				int ct = (int) getTitleTextSize();
				int easedSpace = (int) (textScale * (float) 0.2 * getTitleTextSize());

				// Click in event area
				int hours = blockAt((int) y);
				// blockAt returns 0 above the first hour line or below the last checked block, so
				// such taps select nothing.
				if (hours == 0)
					return;

				EpgManager.log("Block number: " + hours, false, false, false);

				tmpCal.add(Calendar.HOUR_OF_DAY, hours);
				List<EpgEvent> eventsList = eventsHour.getEventsInHour(tmpCal);

				for (EpgEvent ev : eventsList) {
					EpgManager.log("Event: " + ev.getTitle(), false, false, false);

				}

				if (eventsList.size() > 0) {
					// Offset of the tap from the block's line, divided by the row step. Example: y
					// = 200, yStart = 160, block 1 and a 17-pixel title give 57 / 21 = 2. An index
					// past the list selects the last event.
					int eventNum = (int) (y - yStart - ((hours - 1) * pixelsPerMinute * 60));
					eventNum += ct;
					EpgManager.log("Event number: " + eventNum, false, false, false);
					int eventNum2 = eventNum / (ct + easedSpace);
					EpgManager.log("Event number final: " + eventNum2, false, false, false);
					// eventNum2 cannot be negative for taps inside a block, because blockAt only
					// returns blocks whose lower line is at or below the tap.
					if (eventNum2 >= 0 && eventsList.size() > eventNum2)
						selectedEvent = eventsList.get(eventNum2);
					else
						selectedEvent = eventsList.get(eventsList.size() - 1);
				}

				// Behaviour after clicking on title
				int behaviour = Preferences.getInstance().getInt("eventpopup_click", 1);

				// A new selection opens the detail pane on tablets, shows details when showDetail
				// is set, or, with eventpopup_click 2, opens or refreshes the action bar. Tapping
				// the selected event again with that setting closes the bar.
				if (selectedEvent != null && !selectedEvent.isSameEvent((oldEnvent))) {

					if (isTablet()) {
						DreamFragment fr = MainActivity.currentFragment;
						if (fr != null && (fr instanceof EventDetailFragment)) {
							((EventDetailFragment) fr).setEvent(selectedEvent);
							EpgManager.getInstance(context).notifyListeners("SHOW_DETAILVIEW", selectedEvent);
						}
					} else if (showDetail) {
						EpgManager.getInstance(context).notifyListeners("SHOW_DETAILVIEW", selectedEvent);
					} else {
						if (actionMode == null) {
							if (behaviour == 2)
								showEventMenu(this, selectedEvent);
						} else {
							// Event
							// selected,
							// refresh
							// ActionBar
							if (behaviour == 2) {
								EpgCursorAdapter.updateMenuItems(this, selectedEvent, getContextualMenuObject(), getContext(), null);
							}
						}
					}

				} else if (selectedEvent != null && selectedEvent.isSameEvent((oldEnvent))) {
					// same event
					if (behaviour == 2)
						finishActionMode();
				}

				// On phones without showDetail, eventpopup_click 0 shows the event popup dialog
				// and 1 shows the detail view. This also runs when the same event is tapped again.
				if (selectedEvent != null && !isTablet() && !showDetail)
					if (behaviour == 0) {
						EpgManager.getInstance(getContext()).showHelpOnce(2, R.string.help_timeline_click, EpgManager.getInstance(context).activity);

						EventPopupDialog popupDialog = new EventPopupDialog();
						popupDialog.event = selectedEvent;

						try {
							popupDialog.show(EpgManager.getInstance(context).activity.getFragmentManager(), "fragment_event_dialog");
						} catch (Exception e) {
						}

					} else if (behaviour == 1) {
						EpgManager.getInstance(context).notifyListeners("SHOW_DETAILVIEW", selectedEvent);
					}

			}

			invalidate();

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first block whose lower line is at or below y2, or 0 when y2 is past every line.
	 * Lines sit at yStart - titleSize + n * hourHeight, as drawn by drawTimeLabels and drawEvents.
	 * drawEvents shows the hour of block n + 1 below line n for n up to the visible hour count, so
	 * the last block checked is one past that count.
	 */
	public int blockAt(int y2) {
		Calendar tmpCal = GregorianCalendar.getInstance();
		tmpCal.setTime(currentDate.getTime());
		int startMinutes = tmpCal.get(Calendar.MINUTE);
		tmpCal.set(Calendar.MINUTE, 0);

		paint.setTypeface(boldFont);
		paint.setColor(textColor);
		paint.setTextSize(getTitleTextSize());

		int yStart = ((60 - startMinutes) * pixelsPerMinute);

		for (int hours = 0; hours <= (screenHeight - headerHeight) / (pixelsPerMinute * 60) + 1; hours++) {
			// Example: yStart = 160, a 17-pixel title and 240-pixel blocks put the lines at 143,
			// 383 and 623, so y = 200 returns block 1.
			int max = (int) (yStart - getTitleTextSize() + hours * pixelsPerMinute * 60);
			if (y2 <= max) {
				return hours;
			}
		}
		return 0;
	}

	public void setSelectedEvent(EpgEvent selectedEvent2) {
		selectedEvent = selectedEvent2;
	}

	public void scrollToEvent(EpgEvent selectedEvent) {
		if (selectedEvent != null)
			this.selectedEvent = selectedEvent;

		if (selectedEvent != null) {
			// Sets the vertical scroll so that the event's start, counted in whole minutes after
			// startDate, is at the top edge. Example: 90 minutes at 4 pixels per minute gives
			// shiftY = -360.
			shiftY = Math.round(((selectedEvent.startTime.getTime() - startDate.getTimeInMillis()) / 1000L) / 60L) * -1 * pixelsPerMinute;
			invalidate();
		}
	}

	public int getVisibleMinutes() {
		return visibleMinutes;
	}

	/**
	 * Finds the clicked item by comparing its title with the bouquet names or date labels that
	 * onCreateContextMenu added. The result depends on menuMode matching the mode used when the
	 * menu was built.
	 */
	public boolean handleMenuItem(MenuItem item) {
		if (menuMode == ViewMode.BOUQUET_SELECTION) {
			for (ServiceGroup b : EpgManager.getInstance(getContext()).getBouquets()) {
				if (item.getTitle().equals(b.name)) {
					shiftX = 0;
					shiftY = 0;
					selectedBouquet = b;
					// Choosing a bouquet returns both offsets to the origin before reinitializing.
					initialize(startDate.getTime(), b);
					return true;
				}
			}
		} else if (menuMode == ViewMode.DATE_SELECTION) {
			for (DatedLabel dl : EpgManager.getInstance(getContext()).getOverviewItems(true, true, 2, true, true)) {
				if (dl.label.equals(item.getTitle())) {
					Calendar newCal = GregorianCalendar.getInstance();
					newCal.setTime(dl.date);
					// A chosen date opens 30 minutes after the label's date. setCurrentDate then
					// moves it back by the header and one hour.
					newCal.add(Calendar.MINUTE, 30);
					setCurrentDate(newCal);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fills the menu according to menuMode: the bouquet list, with the current bouquet disabled,
	 * or the date labels. handleMenuItem later matches the chosen item by title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		if (menuMode == ViewMode.BOUQUET_SELECTION) {
			menu.setHeaderTitle(R.string.bqselection);

			for (ServiceGroup b : EpgManager.getInstance(getContext()).getBouquets()) {
				MenuItem item = menu.add(b.name);
				if (b.equals(selectedBouquet)) {
					item.setEnabled(false);
				}

			}
		} else if (menuMode == ViewMode.DATE_SELECTION) {
			menu.setHeaderTitle(R.string.dateselection);

			List<DatedLabel> labels = EpgManager.getInstance(getContext()).getOverviewItems(false, true, 2, true, true);
			for (DatedLabel dl : labels) {
				menu.add(dl.label);
			}

		}
	}

	public void onBouquetChanged(ServiceGroup bouquet) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateScreenSize();
	}

	/**
	 * Reads the screen size from EpgManager and derives the reload buffers from it. The buffers
	 * depend on imageHeight and pixelsPerMinute, so those must be set first.
	 */
	public final void updateScreenSize() {
		screenWidth = EpgManager.getInstance(context).getScreenWidth();
		screenHeight = EpgManager.getInstance(context).getScreenHeight();

		// Calc buffer
		int maxVisibleSpace = Float.valueOf((screenWidth - imageHeight) / (pixelsPerMinute * 60)).intValue();

		// Buffer = (18 - (whole hour blocks across the width after imageHeight, plus 1)) hours.
		// Example: 1080 pixels, imageHeight 145 and 4 pixels per minute give 935 / 240 = 3, so the
		// buffer is 14 hours.
		int timeInAdvance2 = (18 - (maxVisibleSpace + 1)) * 60 * 60 * 1000;

		bufferBeforeMs = timeInAdvance2;
		bufferAfterMs = timeInAdvance2;
	}

}
