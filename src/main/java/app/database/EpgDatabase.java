/*
 * Keeps every table the app stores locally in one SQLite file, reached through a single shared
 * instance that getInstance creates and opens. Reads return Cursors, or model objects built by
 * readEvent and its sibling readers. Writes mostly replace a profile's rows inside one
 * transaction, deleting first and inserting after. Nearly every query is narrowed to the current
 * receiver profile through PID_WHERE and pidArgs, with the id read from Preferences on each call.
 * Dates travel as fixed-width text, so SQL text comparisons order them in time; the static format
 * factories at the end also serve the rest of the app. Picon bitmaps and picon availability are
 * cached in memory beside the tables, and clearCaches and deletePicons empty those caches.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.lang3.time.FastDateFormat;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.autotimer.AutoTimer;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.listeners2.TimerItem;
import app.model2.EpgEvent;
import app.model2.FilterItem;
import app.model2.ProgramDetails;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.searchrequest.SearchQuery;

/**
 * The app's SQLite store: EPG events, recordings, locations, covers, tags, timers, auto-timers,
 * search requests, bouquets, services, providers, picons and the search history. Rows that belong
 * to a receiver profile carry its id in pid (the default profile 0 may also be stored as NULL;
 * search results use pid 999). Dates are stored as dbDateTime() text, so they sort as text.
 * Also holds the app's shared date formats.
 */
public class EpgDatabase extends SQLiteOpenHelper {

    /**
     * The file name in the app's database directory and the version SQLiteOpenHelper checks;
     * onCreate builds the schema only when the file does not exist yet.
     */
    public static final String DATABASE_NAME = "database.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * The pid given to receiver search results, so they sit in the events table beside the EPG yet
     * apart from every real profile; searchEvents shows them with the current profile's rows, and
     * saveSearchResults replaces them.
     */
    public static final int SEARCH_RESULT_PID = 999;

    /**
     * Run in this order by onCreate: the tables first, then an index on events by service and
     * start for the lookups by service and time, and last the two views. The overview view adds
     * each event's bouquet number as bqid, treating a NULL pid as 0 on both sides. The suggestion
     * view lists history titles and event titles together, so an _id may appear twice.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventid TEXT, title TEXT, start TEXT, end TEXT, duration INTEGER, serviceref TEXT, servicename TEXT, description TEXT, description_extended TEXT, currenttime TEXT, genre TEXT, nextevent TEXT, nextevent_title TEXT, bouquet TEXT, sortorder INTEGER, sr INTEGER DEFAULT 0, pid INTEGER, timestamp TEXT, movie INTEGER DEFAULT 0, timer INTEGER DEFAULT 0)",
            "CREATE INDEX events_service ON events (serviceref, start)",
            "CREATE TABLE movies (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, file TEXT, size INTEGER DEFAULT 0, serviceref TEXT, servicereffile TEXT, length TEXT, servicename TEXT, description TEXT, descriptionext TEXT, location TEXT, time TEXT, cover BLOB, pid INTEGER, seen INTEGER DEFAULT 0, tags TEXT)",
            "CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, name TEXT, enabled INTEGER DEFAULT 1, pid INTEGER)",
            "CREATE TABLE cover (_id INTEGER PRIMARY KEY AUTOINCREMENT, ref TEXT UNIQUE, cover BLOB, name TEXT)",
            "CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagname TEXT, timestamp TEXT)",
            "CREATE TABLE timer (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, start TEXT, end TEXT, duration INTEGER, serviceref TEXT, servicename TEXT, description TEXT, description_extended TEXT, location TEXT, tags TEXT, eit TEXT, justplay INTEGER DEFAULT 0, alwayszap INTEGER DEFAULT 0, afterevent TEXT, repeated INTEGER DEFAULT 0, disabled TEXT DEFAULT '0', movie INTEGER DEFAULT 0, vps TEXT, vpsoverwrite TEXT, state INTEGER DEFAULT 0, pid INTEGER)",
            "CREATE TABLE autotimer (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid TEXT, title TEXT, match TEXT, enabled INTEGER, after TEXT, afterevent TEXT, before TEXT, counter TEXT, counterformat TEXT, encoding TEXT, timerfrom TEXT, timerto TEXT, lastactivation TEXT, lastbegin TEXT, left TEXT, location TEXT, maxduration INTEGER, offset TEXT, overridealtern TEXT, searchcase TEXT, searchtype TEXT, series INTEGER, vps TEXT, searchduplicatedesc INTEGER, avoidduplicate INTEGER, justplay INTEGER, endtime INTEGER, servicerefs TEXT, bouquets TEXT, exclude TEXT, include TEXT, link INTEGER, tags TEXT, pid INTEGER)",
            "CREATE TABLE searchrequest (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, match TEXT, enabled TEXT, dt_from TEXT, dt_to TEXT, lastbegin TEXT, endtime TEXT, servicerefs TEXT, bouquets TEXT, fulltext INTEGER DEFAULT 0, exclude TEXT, include TEXT, type TEXT, pid INTEGER)",
            "CREATE TABLE bouquets (_id INTEGER PRIMARY KEY AUTOINCREMENT, bouquetid INTEGER, title TEXT, ref TEXT, pos INTEGER, radio INTEGER DEFAULT 0, pid INTEGER)",
            "CREATE TABLE services (_id INTEGER PRIMARY KEY AUTOINCREMENT, bouquetid INTEGER, pos INTEGER, serviceref TEXT, servicename TEXT, eventurl TEXT, hidden INTEGER DEFAULT 0, pid INTEGER)",
            "CREATE TABLE provider (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, ref TEXT, radio INTEGER DEFAULT 0, pid INTEGER)",
            "CREATE TABLE provider_services (_id INTEGER PRIMARY KEY AUTOINCREMENT, providerref TEXT, title TEXT, ref TEXT, pid INTEGER)",
            "CREATE TABLE picons (_id INTEGER PRIMARY KEY AUTOINCREMENT, serviceid TEXT UNIQUE, picon BLOB, width INTEGER)",
            "CREATE TABLE searchhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE, timestamp TEXT)",
            "CREATE VIEW view_events_overview AS SELECT e.*, b.bouquetid AS bqid FROM events e LEFT JOIN bouquets b ON b.ref = e.bouquet AND IFNULL(b.pid, 0) = IFNULL(e.pid, 0)",
            "CREATE VIEW view_search_suggestions AS SELECT _id, title FROM searchhistory UNION ALL SELECT _id, title FROM events"
    };

    /**
     * The shared instance: every constructor call overwrites it, and getInstance creates it once
     * with the application context and opens it.
     */
    public static EpgDatabase instance;

    public final Context context;
    /**
     * The connection every query uses. It is null until openDatabase runs and again after close,
     * so openDatabase (through getInstance or refresh) must come before any query.
     */
    public SQLiteDatabase db;
    /** Decoded picons by raw service reference. */
    public final Map<String, Bitmap> piconCache = new HashMap<String, Bitmap>();
    /** Whether a picon is stored, by raw service reference. */
    public final Map<String, Boolean> piconFileCache = new HashMap<String, Boolean>();
    /**
     * Bouquet list cache, null when nothing is cached; it is set back to null whenever bouquet
     * rows are saved, renamed or moved here, and by clearCaches.
     */
    public List<ServiceGroup> bouquetCache;

    public EpgDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Registers itself as the shared instance, so a later getInstance returns this object even
        // when it was built directly and never opened.
        instance = this;
    }

    public static EpgDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context avoids holding on to an Activity. The instance is opened at
            // once, so db is ready for the first query.
            instance = new EpgDatabase(context.getApplicationContext());
            instance.openDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs inside the helper's creation transaction. Order matters, since the index and the
        // views name tables created before them.
        for (String sql : SCHEMA) {
            database.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- lifecycle

    public void openDatabase() {
        // Opens a connection only when there is none or it was closed, so repeated calls are cheap
        // and keep the same connection.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        // Closes the helper's connection and forgets it, so the next openDatabase opens a new one.
        super.close();
        db = null;
    }

    /** Reopens the store and forgets the cached picons and bouquets. */
    public void refresh() {
        // Clears the picon and bouquet caches, then opens a connection if the current one is
        // missing or closed.
        clearCaches();
        openDatabase();
    }

    public void clearCaches() {
        piconCache.clear();
        piconFileCache.clear();
        bouquetCache = null;
    }

    /** Drops the cached formats so that they follow a changed time format or locale. */
    public void onTimeFormatChanged() {
        // The formats are static, so this affects every user of them. weekdayNames is dropped as
        // well, because its names depend on the locale.
        cachedFormatO = null;
        cachedFormatS = null;
        cachedFormatU = null;
        cachedDayFormat = null;
        weekdayNames = null;
    }

    /**
     * Rebuilds the file to give back the space of deleted rows. SQLite refuses VACUUM while a
     * transaction is open.
     */
    public void vacuum() {
        db.execSQL("VACUUM");
    }

    /**
     * Thin wrapper for callers outside this class; it returns the new row id, or -1 when the row
     * could not be added.
     */
    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /**
     * Returns the number of rows removed; a null where removes every row of the table.
     */
    public int delete(String table, String where, String[] whereArgs) {
        return db.delete(table, where, whereArgs);
    }

    /**
     * These three let callers group several writes into one transaction. Each begin needs its own
     * endTransaction, usually in a finally, and only a setTransactionSuccessful before that end
     * makes the changes stay.
     */
    public void beginTransactionNonExclusive() {
        db.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    // ---------------------------------------------------------------- helpers

    private int profileId() {
        // Read from Preferences on every call, so a profile switch takes effect on the next query
        // without reopening anything.
        return Preferences.getInstance(context).getCustomProfileId();
    }

    /** The profile's rows, with the profile id as argument (pidArgs); CAST, as IFNULL(pid, 0) would compare a text argument as text. */
    private static final String PID_WHERE = "IFNULL(pid, 0) = CAST(? AS INTEGER)";

    /** The arguments (none for null) followed by the profile id, for a where that ends with PID_WHERE. */
    private static String[] pidArgs(int profileId, String... args) {
        // Copies the arguments into an array one slot longer and puts the profile id last,
        // matching PID_WHERE at the end of the where. pidArgs(3, "a", "b") gives {"a", "b", "3"};
        // a null array gives just {"3"}.
        String[] result = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
        result[result.length - 1] = String.valueOf(profileId);
        return result;
    }

    /**
     * The profile filter for events as self-contained SQL text, for callers that build their own
     * SQL without arguments: " AND " first when and is set; withSearchResults adds pid 999.
     */
    public String getFilterClause(boolean and, boolean withSearchResults) {
        // The id is written into the text rather than bound, since these callers pass no
        // arguments. With profile 2, and set and search results included, it gives " AND
        // (IFNULL(pid, 0) = 2 OR pid = 999)".
        String pidWhere = "IFNULL(pid, 0) = " + profileId();
        String clause = withSearchResults ? "(" + pidWhere + " OR pid = " + SEARCH_RESULT_PID + ")" : pidWhere;
        return and ? " AND " + clause : clause;
    }

    private static String now() {
        // The current time in the stored text form, for comparing with the start and end columns.
        return dbDateTime().format(new Date());
    }

    private static String placeholders(int count) {
        // One "?" per value, comma separated: 3 gives "?,?,?". Callers here only use it for
        // non-empty lists.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static Date parseDb(String value) {
        // Missing or empty text, and text that does not match the stored form, give null instead
        // of an exception.
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            return dbDateTime().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String str(Cursor c, String column) {
        // A column the cursor lacks (index -1) or a NULL gives null, so the same readers work on
        // rows of tables with different columns.
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static int integer(Cursor c, String column) {
        // A missing column or NULL gives 0; getInt converts a numeric value stored as text.
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    /**
     * An event from a row of events, timer or movies, in the fields the cursor adapters use:
     * the shown title in name, the event id in title, currenttime in ref, description in
     * shortName, description_extended in subtitle, the service name in eventUrl; for timers
     * location in streamUrl, tags in genre, eit in quality, justplay in channelNo, alwayszap in
     * pin, afterevent in ageLimit, repeated in duration, disabled in resume and vps in live.
     */
    public static EpgEvent readEvent(Cursor c) {
        // One reader serves events, timer and movies rows. It relies on str and integer returning
        // null or 0 for columns a table lacks.
        EpgEvent event = new EpgEvent();
        event.setName(str(c, "title"));
        event.title = str(c, "eventid");
        event.ref = str(c, "currenttime");
        event.setShortName(str(c, "description"));
        event.setSubtitle(str(c, "description_extended"));
        event.setEventUrl(str(c, "servicename"));
        event.setServiceRef(str(c, "serviceref"));
        event.setStartTime(parseDb(str(c, "start")));
        event.setEndTime(parseDb(str(c, "end")));
        // genre exists only in events, and tags only in timer and movies, so the first one present
        // is used, and "" when neither is set.
        event.genre = str(c, "genre") != null ? str(c, "genre") : str(c, "tags") != null ? str(c, "tags") : "";
        // Only events has a timer column; timer and movie rows read 0 here and stay unflagged.
        event.hasTimer = integer(c, "timer") > 0;
        // Only movies rows have a file column, so path stays null for events and timers.
        event.path = str(c, "file");
        // Of the tables read here, only timer has a justplay column. So this block fills the timer
        // fields, and marks the event as a recording, for timer rows only.
        if (c.getColumnIndex("justplay") >= 0) {
            event.setStreamUrl(str(c, "location"));
            event.quality = str(c, "eit");
            event.channelNo = str(c, "justplay");
            event.pin = str(c, "alwayszap");
            event.ageLimit = str(c, "afterevent");
            event.duration = str(c, "repeated");
            event.resume = str(c, "disabled");
            event.live = "1".equals(str(c, "vps"));
            // saveTimers stores vps and vpsoverwrite as "1" or NULL, so anything but "1" reads as
            // false.
            event.vpsOverwrite = "1".equals(str(c, "vpsoverwrite"));
            event.recording = true;
        }
        return event;
    }

    private List<EpgEvent> readEvents(Cursor c) {
        // Reads every row and closes the cursor in all cases, so the caller must not use it
        // afterwards.
        List<EpgEvent> list = new ArrayList<EpgEvent>();
        try {
            while (c.moveToNext()) {
                list.add(readEvent(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private EpgEvent first(Cursor c) {
        // Gives the first row's event, or null for no rows; the queries passed in here use LIMIT
        // 1, so only one row is read.
        List<EpgEvent> list = readEvents(c);
        return list.isEmpty() ? null : list.get(0);
    }

    private ContentValues eventValues(EpgEvent event, int pid) {
        // The reverse of readEvent's mapping: the display name goes into title, and the event's
        // title field into eventid.
        ContentValues v = new ContentValues();
        v.put("eventid", event.title);
        v.put("title", event.getDisplayName());
        v.put("start", event.startTime != null ? dbDateTime().format(event.startTime) : null);
        v.put("end", event.getEndTime() != null ? dbDateTime().format(event.getEndTime()) : null);
        // Duration in whole minutes, truncated. Start 20:00 and end 21:30 give 5,400,000 ms /
        // 60000 = 90; without either time it is 0.
        v.put("duration", event.startTime != null && event.getEndTime() != null ? (event.getEndTime().getTime() - event.startTime.getTime()) / 60000L : 0L);
        v.put("serviceref", event.getServiceRef());
        v.put("servicename", event.getEventUrl());
        // shortName wins, and description is used only when shortName is null; an empty shortName
        // is kept.
        v.put("description", event.shortName != null ? event.shortName : event.description);
        v.put("description_extended", event.subtitle);
        v.put("currenttime", event.ref);
        v.put("genre", event.genre);
        // The time of writing, not of the event, so it shows when the row was fetched.
        v.put("timestamp", now());
        // The caller passes the pid, so the same mapping stores profile rows and search results
        // (999).
        v.put("pid", pid);
        return v;
    }

    // ---------------------------------------------------------------- EPG events

    /** Events running at the given time in the bouquet, in bouquet order. */
    public Cursor getEpgOverviewCursor(Date date, EpgEvent bouquet) {
        // at is bound twice, for start <= at and end > at, so an event that ends exactly at the
        // given time no longer counts as running.
        String at = dbDateTime().format(date);
        String sql = "SELECT * FROM view_events_overview WHERE start <= ? AND end > ? AND " + PID_WHERE;
        List<String> args = new ArrayList<String>();
        args.add(at);
        args.add(at);
        // The profile id comes after both times to match the placeholder order; the bouquet
        // argument goes last for the same reason.
        args.add(String.valueOf(profileId()));
        // A non-null bouquet must carry a service reference; an empty one shows all bouquets.
        if (bouquet != null && bouquet.getServiceRef().length() > 0) {
            sql += " AND bouquet = ?";
            args.add(bouquet.getServiceRef());
        }
        // GROUP BY keeps one row per service when stored rows overlap. The sort follows the stored
        // sortorder, then insertion order.
        return db.rawQuery(sql + " GROUP BY serviceref ORDER BY sortorder, _id", args.toArray(new String[0]));
    }

    /** Events of the given services that overlap from..to, by service and start. */
    public Cursor queryEvents(Date from, Date to, EpgEvent bouquet, List<String> serviceRefs) {
        List<String> args = new ArrayList<String>();
        // The end of the window is bound first because the SQL tests start < to before end > from.
        // For 20:00 to 22:00, an event 19:30–20:15 is included and one starting at 22:00 is not.
        args.add(dbDateTime().format(to));
        args.add(dbDateTime().format(from));
        args.add(String.valueOf(profileId()));
        String sql = "SELECT * FROM events WHERE start < ? AND end > ? AND " + PID_WHERE;
        // A null or empty list means all services of the profile.
        if (serviceRefs != null && !serviceRefs.isEmpty()) {
            sql += " AND serviceref IN (" + placeholders(serviceRefs.size()) + ")";
            args.addAll(serviceRefs);
        }
        // One row per service and start, even when the same event was stored more than once.
        return db.rawQuery(sql + " GROUP BY serviceref, start ORDER BY serviceref, start", args.toArray(new String[0]));
    }

    /**
     * Gives the same rows as queryEvents.
     */
    public Cursor getEpgTimelineCursor(Date from, Date to, EpgEvent bouquet, List<String> serviceRefs) {
        return queryEvents(from, to, bouquet, serviceRefs);
    }

    /**
     * The events of one service that are not over yet, for the single-channel view modes: by start
     * (then by end with sortEnd), timers first with sortTimer, grouped by genre with byGenre;
     * sortStart and compact change only how the list shows them.
     */
    public Cursor getEpgServiceCursor(EpgEvent service, EpgEvent bouquet, boolean sortStart, boolean sortEnd, boolean sortTimer, boolean compact, boolean byGenre) {
        // end > now keeps the event running now as well as the coming ones.
        String sql = "SELECT * FROM events WHERE serviceref = ? AND end > ? AND " + PID_WHERE;
        // With sortTimer, byGenre and sortEnd this gives "timer DESC, CAST(genre AS INTEGER),
        // start, end": events with a timer come first, and genres sort as numbers, not as text.
        String order = (sortTimer ? "timer DESC, " : "") + (byGenre ? "CAST(genre AS INTEGER), " : "") + "start" + (sortEnd ? ", end" : "");
        // pidArgs puts the profile id after the service reference and the current time, matching
        // the placeholder order.
        return db.rawQuery(sql + " GROUP BY start ORDER BY " + order, pidArgs(profileId(), service.getServiceRef(), now()));
    }

    /** The earliest start in the cursor, or null. The cursor is left before its first row. */
    public Calendar getEarliestStart(Cursor cursor) {
        return extreme(cursor, "start", true);
    }

    /** The latest end in the cursor, or null. */
    public Calendar getLatestEnd(Cursor cursor) {
        return extreme(cursor, "end", false);
    }

    private Calendar extreme(Cursor cursor, String column, boolean min) {
        // Both getEarliestStart and getLatestEnd scan here. The cursor is rewound before and
        // after, so a caller iterating it afterwards starts at the first row again. Rows whose
        // value does not parse are skipped, and if none parses the result is null.
        Date best = null;
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Date d = parseDb(str(cursor, column));
                // Strict before/after keeps the first of equal values; min picks which direction
                // wins.
                if (d != null && (best == null || (min ? d.before(best) : d.after(best)))) {
                    best = d;
                }
            }
            cursor.moveToPosition(-1);
        }
        if (best == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(best);
        return cal;
    }

    /** The event running now on the service; null when there is none. */
    public EpgEvent getNowPlayingEvent(String serviceRef, String eventUrl, String noDetails) {
        String at = now();
        // Tries both the reference as given and its cleaned form, since rows may hold either;
        // String.valueOf turns a null reference into the text "null". There is no profile filter,
        // so the lowest _id among all profiles' matching rows wins.
        EpgEvent event = first(db.rawQuery("SELECT * FROM events WHERE (serviceref = ? OR serviceref = ?) AND start <= ? AND end > ? ORDER BY _id LIMIT 1",
                new String[]{String.valueOf(serviceRef), cleanServiceRef(serviceRef), at, at}));
        if (event != null) {
            // An event with no short description gets the caller's placeholder text, as
            // saveEventsNow does for stored rows.
            if (event.shortName == null || event.shortName.length() == 0) {
                event.shortName = noDetails;
            }
        }
        return event;
    }

    /** The event of a service at a start time given in the widget's plain form (yyyyMMddHHmm). */
    public EpgEvent getEvent(String serviceRef, String start) {
        try {
            // When the stamp does not parse, the text is compared as given.
            start = dbDateTime().format(dbDateTimePlain().parse(start));
        } catch (java.text.ParseException e) {
        }
        return first(db.rawQuery("SELECT * FROM events WHERE serviceref = ? AND start = ? LIMIT 1", new String[]{serviceRef, start}));
    }

    /** The next event with the title, or an empty one: a downloaded file (DOWNLOAD_OPEN) plays without an event. */
    public EpgEvent getEventByTitle(String title) {
        // Exact title match; the earliest event that is not over yet wins. A missing match still
        // returns an object, so callers need no null check.
        EpgEvent event = first(db.rawQuery("SELECT * FROM events WHERE title = ? AND end > ? ORDER BY start LIMIT 1", new String[]{title, now()}));
        return event != null ? event : new EpgEvent();
    }

    /** The EPG event that a timer records. */
    public EpgEvent getCurrentEvent(EpgEvent timer) {
        // The event on the timer's service that is running at the timer's start; if several are,
        // the one starting last. No profile filter applies.
        return first(db.rawQuery("SELECT * FROM events WHERE serviceref = ? AND start <= ? AND end > ? ORDER BY start DESC LIMIT 1",
                new String[]{timer.getServiceRef(), dbDateTime().format(timer.startTime), dbDateTime().format(timer.startTime)}));
    }

    /**
     * Free text search over the events. searchText "" lists all; filterEvent limits to its service.
     * The flags keep only recent (started in the last day), highlighted (with a timer), future,
     * movie, or timer events; genre > 0 keeps that genre.
     */
    public Cursor searchEvents(String searchText, EpgEvent filterEvent, boolean descriptions, boolean recent, boolean highlight, boolean future, boolean movies,
                               int genre, boolean timers, boolean untimed, String bouquet, boolean allServices) {
        // The current profile's rows and search results (pid 999) are searched together. The two
        // profile arguments come first because the where begins with them.
        List<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT * FROM events WHERE (" + PID_WHERE + " OR pid = ?)");
        args.add(String.valueOf(profileId()));
        args.add(String.valueOf(SEARCH_RESULT_PID));
        if (searchText != null && searchText.length() > 0) {
            // The text may match anywhere in the field. SQLite's LIKE ignores ASCII case, and a %
            // or _ in the text acts as a wildcard.
            String like = "%" + searchText + "%";
            sql.append(descriptions ? " AND (title LIKE ? OR description LIKE ? OR description_extended LIKE ?)" : " AND title LIKE ?");
            args.add(like);
            if (descriptions) {
                args.add(like);
                args.add(like);
            }
        }
        // allServices overrides filterEvent, and a filter event with an empty reference also means
        // all services.
        if (filterEvent != null && !allServices && filterEvent.getServiceRef().length() > 0) {
            sql.append(" AND serviceref = ?");
            args.add(filterEvent.getServiceRef());
        }
        if (bouquet != null) {
            sql.append(" AND bouquet = ?");
            args.add(bouquet);
        }
        if (future) {
            sql.append(" AND end > ?");
            args.add(now());
        }
        // Keeps events that started within the 24 hours before now: at 18:00 it keeps those
        // starting after 18:00 the previous day.
        if (recent) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            sql.append(" AND start > ?");
            args.add(dbDateTime().format(cal.getTime()));
        }
        if (movies) {
            sql.append(" AND movie > 0");
        }
        // highlight and timers both keep only events flagged by createReminders or saveTimers.
        if (timers || highlight) {
            sql.append(" AND timer > 0");
        }
        // The genre is bound as text, e.g. "4", and compared with the stored genre text.
        if (genre > 0) {
            sql.append(" AND genre = ?");
            args.add(String.valueOf(genre));
        }
        // Collapses a profile row and a search result for the same service and start into one row.
        sql.append(" GROUP BY serviceref, start ORDER BY start");
        return db.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /** Stores now/next events of a bouquet, replacing rows of the same service and start. */
    public void saveEventsNow(List<EpgEvent> events, ServiceGroup bouquet, String noDetails, boolean background) {
        // The profile is read once, so every row of this batch carries the same pid.
        int pid = profileId();
        db.beginTransactionNonExclusive();
        try {
            for (EpgEvent event : events) {
                // Events without a start are skipped, because start is part of the key used to
                // replace rows.
                if (event.startTime == null) {
                    continue;
                }
                ContentValues v = eventValues(event, pid);
                // An empty or missing description gets the caller's placeholder text.
                if (v.getAsString("description") == null || v.getAsString("description").length() == 0) {
                    v.put("description", noDetails);
                }
                v.put("bouquet", bouquet != null ? bouquet.getServiceRef() : null);
                // Deletes, then inserts, per event, keyed by service, start and profile, so a
                // refetch replaces the earlier row. The new row gets the defaults sr 0 and timer 0
                // again.
                db.delete("events", "serviceref = ? AND start = ? AND " + PID_WHERE, pidArgs(pid, event.getServiceRef(), v.getAsString("start")));
                db.insert("events", null, v);
            }
            // Only reached when every row went in; an exception skips it, and endTransaction then
            // rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteEpgData() {
        // Removes every profile's events, and the search results too.
        db.delete("events", null, null);
    }

    public void deleteOldEpgData() {
        // Applies to all profiles; the text comparison works because stored dates sort as text.
        db.delete("events", "end < ?", new String[]{now()});
    }

    public void deleteEpgForProfile(int profileId) {
        // Removes the profile's rows from these six tables; its search requests, auto-timers and
        // providers stay. For profile 0, rows stored with a NULL pid go too.
        db.delete("events", PID_WHERE, pidArgs(profileId));
        db.delete("timer", PID_WHERE, pidArgs(profileId));
        db.delete("movies", PID_WHERE, pidArgs(profileId));
        db.delete("locations", PID_WHERE, pidArgs(profileId));
        db.delete("bouquets", PID_WHERE, pidArgs(profileId));
        db.delete("services", PID_WHERE, pidArgs(profileId));
    }

    /** Marks the events of a service that have a timer (the timer column of the EPG lists). */
    public void createReminders(String serviceRef, String bouquet) {
        // Sets each event's timer column to the number of timers on the service that cover it
        // entirely. A timer 19:55–21:10 covers an event 20:00–21:00 and gives 1; one from 20:10
        // does not. Timers of every profile count.
        db.execSQL("UPDATE events SET timer = (SELECT COUNT(*) FROM timer t WHERE t.serviceref = events.serviceref AND t.start <= events.start AND t.end >= events.end) WHERE serviceref = ?",
                new Object[]{serviceRef});
    }

    // ---------------------------------------------------------------- search requests and results

    /** Stores receiver search results (pid 999), replacing the earlier ones of the same bouquet name (none for a text search). */
    public void saveSearchResults(List<EpgEvent> events, String query, String bouquetName) {
        db.beginTransactionNonExclusive();
        try {
            // IFNULL makes a null bouquet name and "" the same key, so a text search (null name)
            // replaces only the previous text search.
            db.delete("events", "pid = ? AND IFNULL(bouquet, '') = ?", new String[]{String.valueOf(SEARCH_RESULT_PID), bouquetName == null ? "" : bouquetName});
            for (EpgEvent event : events) {
                ContentValues v = eventValues(event, SEARCH_RESULT_PID);
                // Here the bouquet column holds the search's bouquet name, not a reference, and
                // that is what the delete above matches later.
                v.put("bouquet", bouquetName);
                db.insert("events", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the where shared by getSearchRequestEvents and markSearchResultRead, appending its
     * arguments to args in placeholder order; the where is used alone, so args starts empty. The
     * match text wins over the request's title.
     */
    private String searchWhere(SearchQuery q, List<String> args) {
        String text = q.getChannelName() != null && q.getChannelName().length() > 0 ? q.getChannelName() : q.getDisplayName();
        StringBuilder where = new StringBuilder("(title LIKE ?");
        args.add("%" + (text == null ? "" : text) + "%");
        // repeatFlag (the fulltext column) extends the match to both descriptions. The last
        // pattern added is reused for the two extra placeholders.
        if (q.repeatFlag) {
            where.append(" OR description LIKE ? OR description_extended LIKE ?");
            args.add(args.get(args.size() - 1));
            args.add(args.get(args.size() - 1));
        }
        where.append(") AND end > ? AND ").append(PID_WHERE);
        args.add(now());
        args.add(String.valueOf(profileId()));
        // Services are compared in their cleaned form, as cleanServiceRef gives it.
        if (!q.getServices().isEmpty()) {
            where.append(" AND serviceref IN (").append(placeholders(q.getServices().size())).append(")");
            for (String ref : q.getServices()) {
                args.add(cleanServiceRef(ref));
            }
        }
        // Both bounds apply to the start only, so an event starting inside the window is found
        // even if it ends after it.
        if (q.getStartTime2() != null) {
            where.append(" AND start >= ?");
            args.add(dbDateTime().format(q.getStartTime2()));
        }
        if (q.getEndTime2() != null) {
            where.append(" AND start <= ?");
            args.add(dbDateTime().format(q.getEndTime2()));
        }
        return where.toString();
    }

    /** The events that a search request finds; onlyNew keeps those not yet marked read. */
    public Cursor getSearchRequestEvents(SearchQuery query, int page, boolean onlyNew) {
        List<String> args = new ArrayList<String>();
        String where = searchWhere(query, args);
        // Rows marked by markSearchResultRead have sr 1, and newly stored rows start at 0.
        if (onlyNew) {
            where += " AND IFNULL(sr, 0) = 0";
        }
        // page chooses the sort through sortOrder: 1 by title, 2 by service name, 3 newest first,
        // anything else by start.
        return db.rawQuery("SELECT * FROM events WHERE " + where + " GROUP BY serviceref, start ORDER BY " + sortOrder(page), args.toArray(new String[0]));
    }

    public void markSearchResultRead(SearchQuery query) {
        List<String> args = new ArrayList<String>();
        // The same where as getSearchRequestEvents, so exactly the rows the request lists (without
        // the onlyNew filter) are marked read.
        String where = searchWhere(query, args);
        ContentValues v = new ContentValues();
        v.put("sr", 1);
        db.update("events", v, where, args.toArray(new String[0]));
    }

    public Cursor querySearchRequests() {
        // The current profile's requests, in title order ignoring case.
        return db.query("searchrequest", null, PID_WHERE, pidArgs(profileId()), null, null, "title COLLATE NOCASE");
    }

    public List<SearchQuery> getSearchRequests() {
        List<SearchQuery> list = new ArrayList<SearchQuery>();
        Cursor c = querySearchRequests();
        try {
            while (c.moveToNext()) {
                list.add(readSearchQuery(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The search requests, which run as local auto-timers. */
    public List<SearchQuery> getAutotimers() {
        return getSearchRequests();
    }

    public SearchQuery getSearchQuery(String title) {
        // Loads all requests and compares display names exactly; null when none matches.
        for (SearchQuery q : getSearchRequests()) {
            if (q.getDisplayName() != null && q.getDisplayName().equals(title)) {
                return q;
            }
        }
        return null;
    }

    public static SearchQuery readSearchQuery(Cursor c) {
        SearchQuery q = new SearchQuery();
        q.setName(str(c, "title"));
        q.setChannelName(str(c, "match"));
        // Any value but "0", NULL included, reads as enabled.
        q.setEnabled(!"0".equals(str(c, "enabled")));
        q.setStartTimeString(str(c, "dt_from"));
        q.setEndTimeString(str(c, "dt_to"));
        q.repeatFlag = integer(c, "fulltext") == 1;
        q.lastBegin = str(c, "lastbegin");
        // saveSearchRequests stores type as text, and it is read back as a number; text that is
        // not a number reads as 0.
        q.type = integer(c, "type");
        q.setServicesString(str(c, "servicerefs"));
        q.setBouquetsString(str(c, "bouquets"));
        q.setExcludeFiltersString(str(c, "exclude"));
        q.setIncludeFiltersString(str(c, "include"));
        return q;
    }

    /** Saves search requests for a profile; without append the profile's others are dropped. */
    public void saveSearchRequests(List<SearchQuery> queries, boolean append, int profileId) {
        db.beginTransactionNonExclusive();
        try {
            if (!append) {
                // Without append, the profile's requests are removed before the new ones go in,
                // inside the same transaction.
                db.delete("searchrequest", PID_WHERE, pidArgs(profileId));
            }
            for (SearchQuery q : queries) {
                // Removing a request with the same title first keeps titles unique per profile, so
                // saving a request again replaces it.
                db.delete("searchrequest", "title = ? AND " + PID_WHERE, pidArgs(profileId, q.getDisplayName()));
                ContentValues v = new ContentValues();
                v.put("title", q.getDisplayName());
                v.put("match", q.getChannelName());
                v.put("enabled", q.getEnabledString());
                v.put("dt_from", q.getStartTimeString());
                v.put("dt_to", q.getEndTimeString());
                v.put("fulltext", q.repeatFlag ? 1 : 0);
                v.put("servicerefs", q.getServicesString());
                v.put("bouquets", q.getBouquetsString());
                v.put("exclude", q.getExcludeFiltersString());
                v.put("include", q.getIncludeFiltersString());
                v.put("type", String.valueOf(q.type));
                v.put("lastbegin", q.lastBegin);
                v.put("pid", profileId);
                db.insert("searchrequest", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteSearchRequest(String title) {
        db.delete("searchrequest", "title = ? AND " + PID_WHERE, pidArgs(profileId(), title));
    }

    public void deleteSearchRequest(SearchQuery query) {
        deleteSearchRequest(query.getDisplayName());
    }

    public void addSearchHistory(String text) {
        ContentValues v = new ContentValues();
        v.put("title", text);
        v.put("timestamp", now());
        // title is UNIQUE, so searching the same text again replaces its row, giving it a new _id
        // and the current timestamp.
        db.insertWithOnConflict("searchhistory", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- auto-timers

    public Cursor queryAutoTimers() {
        // The current profile's auto-timers, in title order ignoring case.
        return db.query("autotimer", null, PID_WHERE, pidArgs(profileId()), null, null, "title COLLATE NOCASE");
    }

    /** The EPG events that an auto-timer would record. */
    public Cursor getEventsCursor(AutoTimer autoTimer) {
        List<String> args = new ArrayList<String>();
        // Unlike searchWhere, only the title is matched, and there is no time window beyond end >
        // now.
        String match = autoTimer.getChannelName();
        StringBuilder where = new StringBuilder("title LIKE ? AND end > ? AND ").append(PID_WHERE);
        args.add("%" + (match == null ? "" : match) + "%");
        args.add(now());
        args.add(String.valueOf(profileId()));
        // An auto-timer without services matches every service of the profile.
        if (!autoTimer.getServices().isEmpty()) {
            where.append(" AND serviceref IN (").append(placeholders(autoTimer.getServices().size())).append(")");
            for (String ref : autoTimer.getServices()) {
                args.add(cleanServiceRef(ref));
            }
        }
        return db.rawQuery("SELECT * FROM events WHERE " + where + " GROUP BY serviceref, start ORDER BY start", args.toArray(new String[0]));
    }

    /** The columns of an auto-timer row (the reverse of AutoTimerAdapter.readEvent). */
    public void putAutotimerValues(AutoTimer t, ContentValues v, int profileId) {
        // Fills v without inserting. saveAutotimers inserts it with the pid given here, not
        // necessarily the current profile.
        v.put("aid", t.name);
        v.put("title", t.getDisplayName());
        v.put("match", t.getChannelName());
        v.put("enabled", t.isEnabled() ? 1 : 0);
        v.put("after", t.getStartTimeString());
        v.put("afterevent", t.getAfterEventAction());
        v.put("before", t.getEndTimeString());
        v.put("counter", t.getMaxEventsString());
        v.put("counterformat", t.getComment());
        v.put("encoding", t.charset);
        v.put("timerfrom", t.getSearchText());
        v.put("timerto", t.getChannelRef());
        v.put("lastactivation", t.customData);
        v.put("lastbegin", t.location);
        v.put("left", t.extra);
        v.put("location", t.location);
        v.put("maxduration", t.maxDuration);
        v.put("offset", t.serviceRefPair);
        v.put("overridealtern", t.overrideAlternatives);
        v.put("searchcase", t.caseSensitivity);
        v.put("searchtype", t.searchType);
        v.put("series", t.seriesLabeling ? 1 : 0);
        // vps is stored as the text "1" or "0", unlike the integer flags around it.
        v.put("vps", t.vpsEnabled ? "1" : "0");
        v.put("searchduplicatedesc", t.paddingAfter);
        v.put("avoidduplicate", t.avoidDuplicateDescription);
        v.put("justplay", t.justPlay ? 1 : 0);
        v.put("endtime", t.version);
        v.put("servicerefs", t.getServicesString());
        v.put("bouquets", t.getBouquetsString());
        v.put("exclude", t.getExcludeFiltersString());
        v.put("include", t.getIncludeFiltersString());
        v.put("link", t.retries);
        v.put("tags", t.genre);
        v.put("pid", profileId);
    }

    /** An autotimer's link: how many of the receiver's timers it added (AutoTimerAdapter's link button). */
    private void linkAutotimers(int profileId) {
        // PID_WHERE appears twice, once in the subquery over timer and once for the autotimer
        // rows, so the profile id is bound twice. autotimer.title refers to the outer row, so each
        // auto-timer gets its own count: a title "Late Show" counts the profile's timers tagged
        // "Late_Show".
        db.execSQL("UPDATE autotimer SET link = (SELECT COUNT(*) FROM timer WHERE " + PID_WHERE + " AND "
                + autotimerTimers("autotimer.title") + ") WHERE " + PID_WHERE, pidArgs(profileId, String.valueOf(profileId)));
    }

    /** Saves the receiver's auto-timers for a profile; without append they replace its rows. */
    public void saveAutotimers(List<AutoTimer> timers, boolean append, int profileId) {
        db.beginTransactionNonExclusive();
        try {
            if (!append) {
                // This happens inside the transaction, so a failure while inserting leaves the old
                // auto-timers in place.
                db.delete("autotimer", PID_WHERE, pidArgs(profileId));
            }
            for (AutoTimer t : timers) {
                ContentValues v = new ContentValues();
                putAutotimerValues(t, v, profileId);
                db.insert("autotimer", null, v);
            }
            // Runs after all the inserts, so every new auto-timer gets its count from the stored
            // timers.
            linkAutotimers(profileId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAutotimer(AutoTimer autoTimer) {
        // aid holds the auto-timer's name, as putAutotimerValues stores it, and it identifies the
        // row within the profile.
        db.delete("autotimer", "aid = ? AND " + PID_WHERE, pidArgs(profileId(), autoTimer.name));
    }

    // ---------------------------------------------------------------- timers

    private static final String TIMER_ORDER = "start";

    private Cursor timers(String where, String[] args) {
        // Orders by start, for the timer lists that do not choose an order.
        return timers(where, args, TIMER_ORDER);
    }

    private Cursor timers(String where, String[] args, String order) {
        // The caller's where comes first and PID_WHERE last, so pidArgs appends the profile id
        // after the caller's arguments. A null where gives all the profile's timers, and null args
        // bind just the id.
        return db.query("timer", null, (where != null ? where + " AND " : "") + PID_WHERE, pidArgs(profileId(), args), null, null, order);
    }

    /** The entries of spinner_search_sort: by date, by title, by service, newest first. */
    private static String sortOrder(int sort) {
        // Any value outside 1..3 sorts by start, and ties in title or service also fall back to
        // start.
        return sort == 1 ? "title COLLATE NOCASE, start" : sort == 2 ? "servicename COLLATE NOCASE, start" : sort == 3 ? "start DESC" : "start";
    }

    public Cursor getTimersCursor(int filterType) {
        // Timers not over yet and not disabled; a NULL disabled counts as enabled.
        return timers("end >= ? AND IFNULL(disabled, '0') != '1'", new String[]{now()}, sortOrder(filterType));
    }

    public Cursor getFinishedTimersCursor(int filterType) {
        // Finished timers, disabled ones included.
        return timers("end < ?", new String[]{now()}, sortOrder(filterType));
    }

    public Cursor getDisabledTimersCursor(int filterType) {
        return timers("disabled = '1'", null, sortOrder(filterType));
    }

    public Cursor getTimerCursorForEvent(EpgEvent event) {
        // Timers that cover the event. Without an end time the start is used for both bounds, so
        // any timer spanning the start matches.
        return timers("serviceref = ? AND start <= ? AND end >= ?",
                new String[]{event.getServiceRef(), dbDateTime().format(event.startTime), dbDateTime().format(event.getEndTime() != null ? event.getEndTime() : event.startTime)});
    }

    /** The receiver's AutoTimer tags the timers it adds with the autotimer's name, "_" for spaces. */
    private static String autotimerTimers(String name) {
        // Puts spaces around the tag list and the name so only whole tags match. Tags "news
        // Late_Show" become " news Late_Show ", which LIKE '% Late_Show %' finds, while
        // "Late_Shows" is not found. name may be a column or "?".
        return "' ' || IFNULL(timer.tags, '') || ' ' LIKE '% ' || REPLACE(" + name + ", ' ', '_') || ' %'";
    }

    /**
     * Timers whose title (and, when aggressive, description) contains the text; for
     * "Autotimer:" and a name (AutoTimerClickListener) the timers that autotimer added.
     */
    public Cursor searchTimers(String text, boolean aggressive, boolean onlyMovies, boolean highlight, int limit) {
        String like = "%" + text + "%";
        String where = aggressive ? "(title LIKE ? OR description LIKE ? OR description_extended LIKE ?)" : "title LIKE ?";
        String[] args = aggressive ? new String[]{like, like, like} : new String[]{like};
        // The prefix replaces the text match entirely: aggressive no longer applies, and the rest
        // of the text is bound as the auto-timer's name. text must not be null.
        if (text.startsWith("Autotimer:")) {
            where = autotimerTimers("?");
            args = new String[]{text.substring("Autotimer:".length())};
        }
        if (onlyMovies) {
            where += " AND movie > 0";
        }
        // A limit of 0 or less means no limit.
        return db.query("timer", null, where + " AND " + PID_WHERE, pidArgs(profileId(), args), null, null, TIMER_ORDER, limit > 0 ? String.valueOf(limit) : null);
    }

    private List<TimerItem> timerItems(Cursor c) {
        // Wraps each timer row, as readEvent reads it, in a TimerItem, and closes the cursor.
        List<TimerItem> list = new ArrayList<TimerItem>();
        try {
            while (c.moveToNext()) {
                list.add(new TimerItem(readEvent(c)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<TimerItem> getCurrentTimers() {
        // All the profile's timers, ordered by start.
        return timerItems(timers(null, null));
    }

    /** Timers that are not over and not disabled. */
    public List<TimerItem> getActiveTimers() {
        return timerItems(timers("end >= ? AND IFNULL(disabled, '0') != '1'", new String[]{now()}));
    }

    /** Timers recording now. */
    public List<EpgEvent> getRunningTimers() {
        String at = now();
        // Uses start <= now < end, so a timer that ends exactly now is no longer running.
        return readEvents(timers("start <= ? AND end > ? AND IFNULL(disabled, '0') != '1'", new String[]{at, at}));
    }

    /** Saves timers for a profile; without append they replace its rows. */
    public void saveTimers(List<TimerItem> items, boolean append, boolean buffered, int profileId) {
        db.beginTransactionNonExclusive();
        try {
            // Without append, the profile's timers are removed first, in the same transaction as
            // the inserts.
            if (!append) {
                db.delete("timer", PID_WHERE, pidArgs(profileId));
            }
            for (TimerItem item : items) {
                EpgEvent e = item.toRecord();
                ContentValues v = eventValues(e, profileId);
                // eventValues targets the events table; these four columns do not exist in timer,
                // and the insert would fail with them.
                v.remove("eventid");
                v.remove("genre");
                v.remove("timestamp");
                v.remove("currenttime");
                // the columns as readEvent and TimerAdapter.readEvent read them back
                v.put("eit", e.quality);
                v.put("afterevent", e.getAfterEvent());
                v.put("alwayszap", e.pin);
                v.put("vps", e.isVps() ? "1" : null);
                v.put("vpsoverwrite", e.vpsOverwrite ? "1" : null);
                v.put("location", e.streamUrl);
                v.put("tags", e.getTags());
                v.put("disabled", e.resume);
                v.put("justplay", e.getJustPlay());
                v.put("repeated", e.getRepeated());
                db.insert("timer", null, v);
            }
            // Refreshes the timer flags of every event, for all services and profiles, so the EPG
            // lists match the new timers when the transaction commits.
            db.execSQL("UPDATE events SET timer = (SELECT COUNT(*) FROM timer t WHERE t.serviceref = events.serviceref AND t.start <= events.start AND t.end >= events.end)");
            // Recounts the auto-timer links from the timers just saved.
            linkAutotimers(profileId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteTimer(EpgEvent timer) {
        // A timer is identified by its service and start within the profile.
        db.delete("timer", "serviceref = ? AND start = ? AND " + PID_WHERE,
                pidArgs(profileId(), timer.getServiceRef(), dbDateTime().format(timer.startTime)));
    }

    public void deleteTimerData() {
        // Removes every profile's timers and auto-timers.
        db.delete("timer", null, null);
        db.delete("autotimer", null, null);
    }

    public void deleteOldTimers() {
        db.delete("timer", "end < ?", new String[]{now()});
    }

    /** Flags the timers whose title has a recording. */
    public void updateTimerMovieFlags() {
        // movie becomes the number of recordings with exactly the same title, across all profiles;
        // 0 clears the flag.
        db.execSQL("UPDATE timer SET movie = (SELECT COUNT(*) FROM movies m WHERE m.title = timer.title)");
    }

    /** Flags the EPG events with the recording's title as recorded. */
    public void updateEpgMovieFlags(String path, String title) {
        // Sets the flag to 1 on every event with exactly that title, in all profiles.
        db.execSQL("UPDATE events SET movie = 1 WHERE title = ?", new Object[]{title});
    }

    // ---------------------------------------------------------------- recordings and covers

    /** Replaces a profile's recordings in one location. */
    public void saveMovies(List<ProgramDetails> movies, String location, int profileId) {
        // The delete and the inserts share one transaction, so a failure keeps the location's old
        // list.
        db.beginTransactionNonExclusive();
        try {
            db.delete("movies", "location = ? AND " + PID_WHERE, pidArgs(profileId, location));
            for (ProgramDetails m : movies) {
                ContentValues v = new ContentValues();
                v.put("title", m.title);
                v.put("file", m.image);
                // serviceref is derived from the channel name through EpgManager, while
                // servicename keeps the name itself.
                v.put("serviceref", EpgManager.getInstance(context).getChannelName(m.channel));
                v.put("servicereffile", m.url);
                v.put("size", m.size);
                v.put("length", m.getDurationMinutes());
                v.put("servicename", m.channel);
                v.put("description", m.subtitle);
                v.put("descriptionext", m.description);
                v.put("location", location);
                // Stored in text form, so the time sorts (modes 2 and 3) order chronologically.
                v.put("time", dbDateTime().format(m.getStartDate()));
                v.put("tags", m.genre);
                // cover is not written, so new rows have none until saveCover copies a stored
                // cover in.
                v.put("pid", profileId);
                db.insert("movies", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** sortMode 0 by title, 1 by title descending, 2 by time, 3 by time descending. */
    public Cursor getMoviesCursorByLocation(String location, int sortMode, String filter) {
        String where = PID_WHERE;
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(profileId()));
        // A null location lists the recordings of every location.
        if (location != null) {
            where += " AND location = ?";
            args.add(location);
        }
        if (filter != null && filter.length() > 0) {
            where += " AND (' ' || tags || ' ') LIKE ?";
            args.add("% " + filter + " %");
        }
        String[] orders = {"title COLLATE NOCASE", "title COLLATE NOCASE DESC", "time", "time DESC"};
        // sortMode is clamped: -1 gives 0 (by title) and 7 gives 3 (newest first).
        return db.query("movies", null, where, args.toArray(new String[0]), null, null, orders[Math.max(0, Math.min(3, sortMode))]);
    }

    /**
     * Recordings whose title (with allFields also descriptions) contains the text; a reference
     * event limits them to its service. onlyMovies and highlight keep the ones with a cover.
     */
    public Cursor searchMovies(String text, EpgEvent referenceEvent, boolean allFields, boolean onlyMovies, int sortMode, boolean highlight) {
        String like = "%" + text + "%";
        List<String> args = new ArrayList<String>();
        String where = PID_WHERE + (allFields ? " AND (title LIKE ? OR description LIKE ? OR descriptionext LIKE ?)" : " AND title LIKE ?");
        args.add(String.valueOf(profileId()));
        args.add(like);
        if (allFields) {
            args.add(like);
            args.add(like);
        }
        // A reference event that has a service limits the results by its service name (eventUrl),
        // the name saveMovies keeps in servicename.
        if (referenceEvent != null && referenceEvent.getServiceRef().length() > 0) {
            where += " AND servicename = ?";
            args.add(referenceEvent.getEventUrl() != null ? referenceEvent.getEventUrl() : "");
        }
        // A stored cover is a BLOB, which SQLite ranks above any number, so cover > 0 holds for
        // it; a NULL cover fails the test.
        if (onlyMovies || highlight) {
            where += " AND cover > 0";
        }
        String[] orders = {"title COLLATE NOCASE", "title COLLATE NOCASE DESC", "time", "time DESC"};
        return db.query("movies", null, where, args.toArray(new String[0]), null, null, orders[Math.max(0, Math.min(3, sortMode))]);
    }

    public long getTotalMovieSize(Cursor cursor) {
        // Sums the size column of every row, rewinding the cursor before and after, as extreme
        // does.
        long total = 0;
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                total += integer(cursor, "size");
            }
            cursor.moveToPosition(-1);
        }
        return total;
    }

    public EpgEvent getMovieByTitle(String title) {
        // Matches either the title or the reference file column, so either may be passed; only the
        // first row counts.
        return first(db.query("movies", null, "(title = ? OR servicereffile = ?) AND " + PID_WHERE, pidArgs(profileId(), title, title), null, null, null, "1"));
    }

    public void deleteMovie(String path) {
        // Matches by file path, in every profile.
        db.delete("movies", "file = ?", new String[]{path});
    }

    public void deleteFile(String path) {
        deleteMovie(path);
    }

    /** Moves a recording's row to another folder and returns its new path. */
    public String moveMovie(String sourcePath, String targetDir) {
        // "/hdd/movie/a.ts" moved to "/usb" gives "/usb/a.ts", with location "/usb/"; a path
        // without '/' keeps its whole name. Only the row changes; no file is moved here.
        String dir = targetDir.endsWith("/") ? targetDir : targetDir + "/";
        String newPath = dir + sourcePath.substring(sourcePath.lastIndexOf('/') + 1);
        ContentValues v = new ContentValues();
        v.put("file", newPath);
        v.put("location", dir);
        db.update("movies", v, "file = ?", new String[]{sourcePath});
        return newPath;
    }

    public void saveCover(String ref, Bitmap cover, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value. The same bytes go to the cover table and to the matching
        // recordings.
        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues v = new ContentValues();
        v.put("ref", ref);
        v.put("cover", out.toByteArray());
        v.put("name", name);
        // ref is UNIQUE, so a new cover for the same reference replaces the old row.
        db.insertWithOnConflict("cover", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        ContentValues m = new ContentValues();
        m.put("cover", out.toByteArray());
        // Copies the cover into the recordings whose file or reference file matches; searchMovies'
        // cover test reads this copy.
        db.update("movies", m, "file = ? OR servicereffile = ?", new String[]{ref, ref});
    }

    /** The cover of a recording, or null; scaled is ignored when none is stored. */
    public Bitmap getCover(String ref, boolean scaled) {
        Cursor c = db.query("cover", new String[]{"cover"}, "ref = ?", new String[]{ref}, null, null, null);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                byte[] data = c.getBlob(0);
                // decodeByteArray returns null when the bytes are not an image, so null can come
                // back even when a row is stored.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } finally {
            c.close();
        }
        return null;
    }

    public void deleteAllCovers() {
        // Clears both the cover table and the copies on the recordings.
        db.delete("cover", null, null);
        resetCovers();
    }

    /** Marks every recording as having no cover, so the next update loads them again. */
    public void resetCovers() {
        ContentValues v = new ContentValues();
        v.putNull("cover");
        db.update("movies", v, null, null);
    }

    // ---------------------------------------------------------------- locations

    public RecentList getLocations(boolean enabledOnly, int profileId) {
        RecentList list = new RecentList();
        // Ordered by _id, which is the order in which locations were added.
        Cursor c = db.query("locations", new String[]{"title"}, PID_WHERE + (enabledOnly ? " AND enabled = 1" : ""), pidArgs(profileId), null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.items.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public RecentList loadLocations(boolean enabledOnly, int profileId) {
        return getLocations(enabledOnly, profileId);
    }

    /** Makes a profile's locations those of the list; known ones keep their enabled flag. */
    public void syncLocations(RecentList locations, int profileId) {
        // Removes the profile's stored locations that are missing from the list, then adds the new
        // ones. Rows present in both stay untouched, so their enabled flag survives. All of it
        // runs in one transaction.
        db.beginTransactionNonExclusive();
        try {
            RecentList known = getLocations(false, profileId);
            for (String path : known.items) {
                if (!locations.items.contains(path)) {
                    db.delete("locations", "title = ? AND " + PID_WHERE, pidArgs(profileId, path));
                }
            }
            saveRecent(locations, profileId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds the list's locations that a profile does not have yet. */
    public void saveRecent(RecentList locations, int profileId) {
        // Known paths are read once, and each inserted path is added to known, so a path listed
        // twice is stored once. It opens no transaction of its own; syncLocations wraps it in one.
        RecentList known = getLocations(false, profileId);
        for (String path : locations.items) {
            if (!known.items.contains(path)) {
                ContentValues v = new ContentValues();
                v.put("title", path);
                v.put("name", path);
                v.put("enabled", 1);
                v.put("pid", profileId);
                db.insert("locations", null, v);
                known.items.add(path);
            }
        }
    }

    /** Restores a profile's locations from a backup. */
    public void saveLocations(List<FilterItem> locations, int profileId) {
        // Deletes all of the profile's locations first, then inserts the backup's with their
        // enabled flags; no transaction is opened here.
        db.delete("locations", PID_WHERE, pidArgs(profileId));
        for (FilterItem item : locations) {
            ContentValues v = new ContentValues();
            v.put("title", item.text);
            v.put("name", item.text);
            v.put("enabled", item.enabled ? 1 : 0);
            v.put("pid", profileId);
            db.insert("locations", null, v);
        }
    }

    /**
     * Updates the current profile's rows with these titles; a path that is not stored is ignored.
     */
    public void setLocationsEnabled(List<String> paths, boolean enabled) {
        ContentValues v = new ContentValues();
        v.put("enabled", enabled ? 1 : 0);
        for (String path : paths) {
            db.update("locations", v, "title = ? AND " + PID_WHERE, pidArgs(profileId(), path));
        }
    }

    /** Enables one location, adding it when it is missing. */
    public void setLocationsEnabled(String path) {
        RecentList list = new RecentList();
        list.items.add(path);
        saveRecent(list, profileId());
        setLocationsEnabled(list.items, true);
    }

    public void deleteLocationsByTitle(List<String> paths) {
        // Also removes the recordings stored under that location in the current profile.
        for (String path : paths) {
            db.delete("locations", "title = ? AND " + PID_WHERE, pidArgs(profileId(), path));
            db.delete("movies", "location = ? AND " + PID_WHERE, pidArgs(profileId(), path));
        }
    }

    public void deleteAllLocations() {
        // Removes every profile's locations; the recordings stay.
        db.delete("locations", null, null);
    }

    // ---------------------------------------------------------------- bouquets, services, providers

    /** A profile's bouquets in order; withServices fills their services. */
    public List<ServiceGroup> getBouquets(int profileId, boolean withServices) {
        // Every caller reads the bouquets' services (EPG update, overview), so they are always loaded.
        List<ServiceGroup> list = new ArrayList<ServiceGroup>();
        // The limit from EpgManager is handed to each ServiceGroup created below.
        int maxServices = EpgManager.getInstance(context).getMaxServices();
        Cursor c = db.query("bouquets", null, PID_WHERE, pidArgs(profileId), null, null, "pos");
        try {
            while (c.moveToNext()) {
                ServiceGroup group = new ServiceGroup(maxServices);
                group.setName(str(c, "title"));
                group.title = str(c, "title");
                group.setServiceRef(str(c, "ref"));
                group.radio = integer(c, "radio") == 1;
                // selectedIndex carries the stored bouquet number, the index saveBouquets gave it,
                // which queryServices needs to find the bouquet's services.
                group.selectedIndex = integer(c, "bouquetid");
                {
                    // One services query per bouquet, for the profile passed in.
                    Cursor s = queryServices(group.selectedIndex, profileId);
                    try {
                        while (s.moveToNext()) {
                            Service2 service = new Service2();
                            service.setServiceRef(str(s, "serviceref"));
                            service.setName(str(s, "servicename"));
                            service.setEventUrl(str(s, "servicename"));
                            service.setEventUrl(str(s, "eventurl"));
                            group.addService(service);
                        }
                    } finally {
                        s.close();
                    }
                }
                list.add(group);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Replaces a profile's bouquets and their services. */
    public void saveBouquets(List<ServiceGroup> bouquets, int profileId) {
        db.beginTransactionNonExclusive();
        try {
            db.delete("bouquets", PID_WHERE, pidArgs(profileId));
            db.delete("services", PID_WHERE, pidArgs(profileId));
            // index is both the bouquet's number and its position, so the first bouquet is 0, and
            // its services carry the same number in bouquetid.
            int index = 0;
            for (ServiceGroup group : bouquets) {
                ContentValues v = new ContentValues();
                v.put("bouquetid", index);
                v.put("title", group.getDisplayName());
                v.put("ref", group.getServiceRef());
                v.put("pos", index);
                v.put("radio", group.radio ? 1 : 0);
                v.put("pid", profileId);
                db.insert("bouquets", null, v);
                int pos = 0;
                // Only limitedServices is stored, in its order, with pos counting from 0 within
                // each bouquet.
                for (Service2 service : group.limitedServices) {
                    ContentValues s = new ContentValues();
                    s.put("bouquetid", index);
                    s.put("pos", pos++);
                    s.put("serviceref", service.getServiceRef());
                    // The stored name prefers eventUrl and falls back to name.
                    s.put("servicename", service.getEventUrl() != null ? service.getEventUrl() : service.name);
                    s.put("eventurl", service.getEventUrl());
                    s.put("pid", profileId);
                    db.insert("services", null, s);
                }
                index++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Cleared only after the commit; an exception skips this line.
        bouquetCache = null;
    }

    /** Bouquet rows as the editor reads them: _id is the bouquet's number, bouquetid its reference. */
    public Cursor getBouquetCursor(int profileId) {
        // The aliases swap the meanings: the bouquet number becomes _id, and the reference appears
        // twice, as bouquetid and ref.
        return db.rawQuery("SELECT bouquetid AS _id, ref AS bouquetid, title, ref, pos, radio FROM bouquets WHERE " + PID_WHERE + " ORDER BY pos", pidArgs(profileId));
    }

    public int getTvBouquetCount(int profileId) {
        // Counts the profile's bouquets whose radio flag is 0.
        return (int) DatabaseUtils.queryNumEntries(db, "bouquets", PID_WHERE + " AND radio = 0", pidArgs(profileId));
    }

    /** The services of the bouquet with the given index, in bouquet order. */
    public Cursor queryServices(int bouquetIndex, int profileId) {
        // Finds the services by the bouquet number that saveBouquets assigned, in pos order.
        return db.query("services", null, "bouquetid = ? AND " + PID_WHERE, pidArgs(profileId, String.valueOf(bouquetIndex)), null, null, "pos");
    }

    /**
     * Services as (title, ref) rows: of one provider (channel, by its row id), or of all bouquets;
     * distinct drops repeats, includeHidden keeps hidden ones, searchText filters by name.
     */
    public Cursor query(boolean distinct, boolean includeHidden, int profileId, String searchText, Service2 channel) {
        if (channel != null) {
            // For a provider, the rows come from provider_services keyed by the channel's title.
            // includeHidden lands in the radio parameter, which that branch does not use.
            return getProviderCursor(true, includeHidden, profileId, searchText, channel.title);
        }
        // pid is qualified because both joined tables have one. The join also requires the
        // bouquet's pid to equal the service's, with NULL taken as 0.
        String where = "IFNULL(s.pid, 0) = CAST(? AS INTEGER)";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(profileId));
        if (!includeHidden) {
            where += " AND s.hidden = 0";
        }
        if (searchText != null && searchText.length() > 0) {
            where += " AND s.servicename LIKE ?";
            args.add("%" + searchText + "%");
        }
        // With distinct, there is one row per reference, and MIN(_id) makes SQLite take the other
        // columns from that row, so the bouquet shown is the one holding the earliest-stored copy.
        // Without distinct, every copy is listed.
        return db.rawQuery("SELECT MIN(s._id) AS _id, s.servicename AS title, s.serviceref AS ref, s.pos AS pos, b.title AS bouquet FROM services s LEFT JOIN bouquets b ON b.bouquetid = s.bouquetid AND IFNULL(b.pid, 0) = IFNULL(s.pid, 0) WHERE "
                + where + (distinct ? " GROUP BY s.serviceref" : " GROUP BY s._id") + " ORDER BY s.bouquetid, s.pos", args.toArray(new String[0]));
    }

    /** Services whose name contains the text, each once, with a bouquet that holds them. */
    public Cursor searchServices(String text) {
        // Uses the same join and MIN(_id) rule as query, so each service appears once, with the
        // bouquet of its earliest-stored copy.
        return db.rawQuery("SELECT MIN(s._id) AS _id, s.serviceref AS serviceref, s.servicename AS title, b.title AS bouquet FROM services s LEFT JOIN bouquets b ON b.bouquetid = s.bouquetid AND IFNULL(b.pid, 0) = IFNULL(s.pid, 0) WHERE IFNULL(s.pid, 0) = CAST(? AS INTEGER)"
                + " AND s.servicename LIKE ? GROUP BY s.serviceref ORDER BY s.servicename COLLATE NOCASE", new String[]{String.valueOf(profileId()), "%" + text + "%"});
    }

    /** Replaces the stored services of the provider with the given number (its row id in provider). */
    public void updateChannel(List<Service2> services, Integer number, int profileId, boolean keepHidden) {
        // The provider number, as text, is the providerref key. The delete and the inserts share
        // one transaction.
        String bq = String.valueOf(number);
        db.beginTransactionNonExclusive();
        try {
            db.delete("provider_services", "providerref = ? AND " + PID_WHERE, pidArgs(profileId, bq));
            for (Service2 service : services) {
                ContentValues v = new ContentValues();
                v.put("providerref", bq);
                v.put("ref", service.getServiceRef());
                v.put("title", service.getEventUrl() != null ? service.getEventUrl() : service.name);
                v.put("pid", profileId);
                db.insert("provider_services", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes a service at a position of a bouquet. */
    public void deleteService(int bouquetIndex, String serviceRef, int profileId) {
        // Removes every row with that reference in the bouquet. The others keep their pos values,
        // leaving a gap that the next moveService renumbers.
        db.delete("services", "bouquetid = ? AND serviceref = ? AND " + PID_WHERE, pidArgs(profileId, String.valueOf(bouquetIndex), serviceRef));
    }

    /** Stores a renamed bouquet's new title, found by its reference (called after the receiver renamed it). */
    public void renameBouquet(String bouquetRef, String title, int profileId) {
        // Found by reference, so every bouquet of the profile with that reference gets the title.
        ContentValues v = new ContentValues();
        v.put("title", title);
        db.update("bouquets", v, "ref = ? AND " + PID_WHERE, pidArgs(profileId, bouquetRef));
        bouquetCache = null;
    }

    /** Moves a bouquet (by its number) to a new position among the profile's bouquets. */
    public void moveBouquet(ServiceGroup bouquet, int index, int profileId) {
        // selectedIndex is the bouquet number kept in bouquetid. Only pos changes, so the services
        // stay attached.
        moveRow("bouquets", "bouquetid", PID_WHERE, pidArgs(profileId), String.valueOf(bouquet.selectedIndex), index);
        bouquetCache = null;
    }

    /** Renumbers the rows of a table in "pos" order so that the row whose keyColumn is key stands at index. */
    private void moveRow(String table, String keyColumn, String where, String[] args, String key, int index) {
        // Reads the keys in pos order, moves the key to index and writes pos 0, 1, … to every row.
        // Keys A, B, C, D with A moved to 2 give B, C, A, D with pos 0 to 3, and an index beyond
        // the end puts the key last. A key that is not stored is added to the list but matches no
        // row.
        List<String> keys = new ArrayList<String>();
        Cursor c = db.query(table, new String[]{keyColumn}, where, args, null, null, "pos");
        try {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        keys.remove(key);
        keys.add(Math.max(0, Math.min(keys.size(), index)), key);
        // The where's own arguments come first and the key last, matching where + " AND keyColumn
        // = ?"; the last slot is overwritten for each row.
        String[] rowArgs = Arrays.copyOf(args, args.length + 1);
        for (int i = 0; i < keys.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("pos", i);
            rowArgs[args.length] = keys.get(i);
            // Rows that share a key, such as a service listed twice, all get the same pos.
            db.update(table, v, where + " AND " + keyColumn + " = ?", rowArgs);
        }
    }

    public void updateBouquetTitle(String title, int position, String bouquetRef, int profileId) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        db.update("bouquets", v, "ref = ? AND " + PID_WHERE, pidArgs(profileId, bouquetRef));
        bouquetCache = null;
    }

    /** Moves a service of a bouquet to a new position. */
    public void moveService(Service2 service, ServiceGroup bouquet, int index, int profileId) {
        // Services are keyed by reference, within the bouquet number and profile.
        moveRow("services", "serviceref", "bouquetid = ? AND " + PID_WHERE, pidArgs(profileId, String.valueOf(bouquet.selectedIndex)), service.getServiceRef(), index);
    }

    public void saveProviders(List<Service2> providers, int profileId) {
        db.beginTransactionNonExclusive();
        try {
            db.delete("provider", PID_WHERE, pidArgs(profileId));
            for (Service2 p : providers) {
                ContentValues v = new ContentValues();
                v.put("title", p.getEventUrl() != null ? p.getEventUrl() : p.name);
                v.put("ref", p.getServiceRef());
                // References with that prefix are stored as radio, the flag getProviderCursor
                // filters on.
                v.put("radio", p.getServiceRef() != null && p.getServiceRef().startsWith("1:7:2:") ? 1 : 0);
                v.put("pid", profileId);
                db.insert("provider", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Providers as (_id, title, ref) rows, or with providerRef the services of that provider. */
    public Cursor getProviderCursor(boolean services, boolean radio, int profileId, String query, String providerRef) {
        // With providerRef, the services of that provider are listed and radio is not used;
        // otherwise the providers of the chosen kind. Sorted by title ignoring case.
        List<String> args = new ArrayList<String>();
        String where = PID_WHERE;
        args.add(String.valueOf(profileId));
        String table = "provider";
        if (providerRef != null) {
            table = "provider_services";
            where += " AND providerref = ?";
            args.add(providerRef);
        } else {
            where += " AND radio = ?";
            args.add(radio ? "1" : "0");
        }
        if (query != null && query.length() > 0) {
            where += " AND title LIKE ?";
            args.add("%" + query + "%");
        }
        return db.query(table, new String[]{"_id", "title", "ref"}, where, args.toArray(new String[0]), null, null, "title COLLATE NOCASE");
    }

    // ---------------------------------------------------------------- picons

    /** Stores a picon and returns its width. */
    public int savePicon(String serviceRef, Bitmap picon) {
        // A null bitmap stores nothing and reports width 0.
        if (picon == null) {
            return 0;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picon.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues v = new ContentValues();
        // The table is keyed by the cleaned reference and the caches by the reference as given, so
        // only table lookups clean it.
        v.put("serviceid", cleanServiceRef(serviceRef));
        v.put("picon", out.toByteArray());
        v.put("width", picon.getWidth());
        // serviceid is UNIQUE, so a new picon replaces the old one.
        db.insertWithOnConflict("picons", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        piconCache.put(serviceRef, picon);
        piconFileCache.put(serviceRef, true);
        return picon.getWidth();
    }

    public void deletePicons() {
        db.delete("picons", null, null);
        piconCache.clear();
        piconFileCache.clear();
    }

    /** Fetches the services' picons (over FTP, or without FTP from the internet), then decodes the stored ones into piconCache. */
    public void loadPicons(List<String> serviceRefs) {
        // Maps each reference to its service name from any profile's services, or to itself when
        // no name is stored, for the fetch below.
        Map<String, String> names = new HashMap<String, String>();
        for (String ref : serviceRefs) {
            Cursor c = db.query("services", new String[]{"servicename"}, "serviceref = ?", new String[]{ref}, null, null, null);
            names.put(ref, c.moveToFirst() && !c.isNull(0) ? c.getString(0) : ref);
            c.close();
        }
        // ftp_disabled defaults to false and download_picons to true, so when neither setting is
        // stored the FTP fetch runs.
        if (!Preferences.peekInstance().getProfileBoolean("ftp_disabled", false)) {
            Enigma2Client.getInstance().updatePicons(names, context, names.size(), this);
        } else if (Preferences.peekInstance().getProfileBoolean("download_picons", true)) {
            Enigma2Client.getInstance().downloadPicons(names, context, names.size(), this);
        }
        // Decodes the stored picons of references not yet in piconCache. Null references are
        // skipped, and a missing picon leaves no entry.
        for (String ref : serviceRefs) {
            if (ref == null || piconCache.containsKey(ref)) {
                continue;
            }
            Cursor c = db.query("picons", new String[]{"picon"}, "serviceid = ?", new String[]{cleanServiceRef(ref)}, null, null, null);
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    byte[] data = c.getBlob(0);
                    piconCache.put(ref, BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            } finally {
                c.close();
            }
        }
    }

    /** Whether a picon is stored, for each service. */
    public Map<String, Boolean> loadPiconAvailability(List<String> serviceRefs) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        for (String ref : serviceRefs) {
            // Counts rows by the cleaned reference and records the answer in piconFileCache under
            // the reference as given.
            boolean stored = DatabaseUtils.queryNumEntries(db, "picons", "serviceid = ?", new String[]{cleanServiceRef(ref)}) > 0;
            result.put(ref, stored);
            piconFileCache.put(ref, stored);
        }
        return result;
    }

    // ---------------------------------------------------------------- static helpers

    public static Locale currentLocale() {
        // The device's default locale, read on each call.
        return Locale.getDefault();
    }

    /** The reference without its trailing name part and with ':' decoded, as picons are keyed. */
    public static String cleanServiceRef(String serviceRef) {
        // Decodes "%3A" to ':', then cuts after the tenth ':': "a:b:c:d:e:f:g:h:i:j:name" gives
        // "a:b:c:d:e:f:g:h:i:j:". A reference with fewer colons comes back whole, and null gives
        // "".
        if (serviceRef == null) {
            return "";
        }
        String ref = serviceRef.replace("%3A", ":");
        int parts = 0;
        for (int i = 0; i < ref.length(); i++) {
            if (ref.charAt(i) == ':' && ++parts == 10) {
                return ref.substring(0, i + 1);
            }
        }
        return ref;
    }

    /** Doubles the double quotes, so that the value can stand inside "..." in SQL. */
    public static String escape(Object value) {
        // Turns a"b into a""b, and null gives an empty result. All other characters, single quotes
        // included, are left as they are.
        return value == null ? "" : value.toString().replace("\"", "\"\"");
    }

    /**
     * Same result as escape.
     */
    public static String escapeSql(Object value) {
        return escape(value);
    }

    public static String escapeValue(Object value) {
        return escape(value);
    }

    // ---------------------------------------------------------------- date formats

    public static FastDateFormat cachedFormatO;
    /**
     * onTimeFormatChanged sets these cached formats to null, so that they follow a new time format
     * or locale.
     */
    public static FastDateFormat cachedFormatS;
    public static FastDateFormat cachedFormatU;
    public static FastDateFormat cachedDayFormat;
    /** The device's offset to UTC in ms, computed once by EpgManager. */
    public static Integer cachedInteger;
    /** Weekday names, Sunday first; null until used. */
    public static List<String> weekdayNames;

    /**
     * The three pattern tables are index-aligned, twelve entries each: 0 time, 2 weekday with day
     * and month, 3 day and month, 4 full date, 6 weekday, 7 and 8 weekday with full date, 10 day
     * and month with time. The format methods below use fixed indexes, so the order must stay the
     * same in all three.
     */
    private static final String[] TIME_PATTERNS = {
            "HH:mm", "HH:mm:ss", "EEE dd.MM.", "dd.MM.", "dd.MM.yyyy", "EEE", "EEEE", "EEEE, dd.MM.yyyy",
            "EEE, dd.MM.yyyy", "EEEE, dd. MMMM", "dd.MM. HH:mm", "EEEE dd.MM."
    };

    /**
     * 12-hour clock, with the month before the day.
     */
    private static final String[] TIME_PATTERNS_12H = {
            "hh:mm a", "hh:mm:ss a", "EEE MM/dd", "MM/dd", "MM/dd/yyyy", "EEE", "EEEE", "EEEE, MM/dd/yyyy",
            "EEE, MM/dd/yyyy", "EEEE, MMMM dd", "MM/dd hh:mm a", "EEEE MM/dd"
    };
    /**
     * 24-hour clock, with the day before the month and slashes between them.
     */
    private static final String[] TIME_PATTERNS_DM = {
            "HH:mm", "HH:mm:ss", "EEE dd/MM", "dd/MM", "dd/MM/yyyy", "EEE", "EEEE", "EEEE, dd/MM/yyyy",
            "EEE, dd/MM/yyyy", "EEEE, dd MMMM", "dd/MM HH:mm", "EEEE dd/MM"
    };

    /**
     * The pattern at index for the stored time_format: "1" 12 hours with MM/dd, "6" dd/MM, else 24
     * hours with dd.MM; with none stored, 12 or 24 hours as the device shows the time.
     */
    public static String timePattern(int index) {
        Preferences p = Preferences.peekInstance();
        // With no Preferences instance, the 24-hour table is used. Otherwise the stored
        // time_format decides, and its default is "1" when the device shows a 12-hour clock.
        String format = p == null ? "0" : p.getProfileString("time_format", p.context != null && !android.text.format.DateFormat.is24HourFormat(p.context) ? "1" : "0");
        return ("1".equals(format) ? TIME_PATTERNS_12H : "6".equals(format) ? TIME_PATTERNS_DM : TIME_PATTERNS)[index];
    }

    /** The weekday names of 20 days from the given day (Calendar.DAY_OF_WEEK) on, one per day button. */
    public static List<String> weekdayNames(int firstDay) {
        // The seven names are built once, Sunday first, by moving a calendar to this week's Sunday
        // and stepping one day at a time.
        if (weekdayNames == null) {
            List<String> names = new ArrayList<String>();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            FastDateFormat f = FastDateFormat.getInstance("EEEE", currentLocale());
            for (int i = 0; i < 7; i++) {
                names.add(f.format(cal));
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
            weekdayNames = names;
        }
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            // firstDay is a Calendar day constant counting from 1 (Sunday). Calendar.WEDNESDAY (4)
            // gives index 3, so the list reads Wednesday, Thursday, … and wraps around the week
            // until it has 20 names.
            result.add(weekdayNames.get((firstDay - 1 + i) % 7));
        }
        return result;
    }

    /**
     * Uses the device time zone and the current locale. FastDateFormat.getInstance caches its
     * instances, so getting one on each call is cheap.
     */
    private static FastDateFormat local(String pattern) {
        return FastDateFormat.getInstance(pattern, currentLocale());
    }

    /** The stored form of dates: sorts as text. */
    public static FastDateFormat dbDateTime() {
        // Locale.US keeps the digits and layout fixed whatever the device language. Zero-padded,
        // year-first fields make text order match time order, which the SQL comparisons rely on.
        // Times are in the device time zone.
        return FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static FastDateFormat dbDateFormat() {
        return dbDateTime();
    }

    public static FastDateFormat getDateFormat() {
        return dbDateTime();
    }

    public static FastDateFormat getParseFormat() {
        return dbDateTime();
    }

    /** A compact stamp used in keys. */
    public static FastDateFormat dbDateTimePlain() {
        // Minute precision; getEvent converts this stamp to the stored form.
        return FastDateFormat.getInstance("yyyyMMddHHmm", Locale.US);
    }

    public static FastDateFormat localTimeFormat() {
        // The time of day in the chosen 12- or 24-hour style.
        return local(timePattern(0));
    }

    public static FastDateFormat getTimeFormat() {
        return localTimeFormat();
    }

    /** The fixed HH:mm of auto-timer time spans. */
    public static FastDateFormat timeFormat() {
        // Fixed 24-hour HH:mm in Locale.US, unaffected by time_format.
        return FastDateFormat.getInstance("HH:mm", Locale.US);
    }

    public static FastDateFormat zonedTimeFormatOf() {
        // Same pattern as localTimeFormat, but in the zone EpgManager.getTimeZone returns instead
        // of the device's.
        return FastDateFormat.getInstance(timePattern(0), EpgManager.getTimeZone(), currentLocale());
    }

    public static FastDateFormat weekdayDateTimeFormat() {
        // A fixed pattern that does not follow time_format.
        return local("EEE dd.MM. HH:mm");
    }

    public static FastDateFormat weekdayLongFormat() {
        return local(timePattern(7));
    }

    public static FastDateFormat weekdayDateFormat() {
        return local(timePattern(8));
    }

    public static FastDateFormat weekdayFormat() {
        return local(timePattern(6));
    }

    public static FastDateFormat dayMonthFormat() {
        return local(timePattern(3));
    }

    public static FastDateFormat dayMonthTimeFormat() {
        return local(timePattern(10));
    }

    public static FastDateFormat dayMonthWeekdayFormat() {
        return local(timePattern(2));
    }

    /** A day without time, to compare days. */
    public static FastDateFormat dateOnlyFormat() {
        // Two dates on the same day give equal text, whatever their time.
        return FastDateFormat.getInstance("yyyy-MM-dd", Locale.US);
    }

    public static FastDateFormat dateFormat() {
        return local(timePattern(4));
    }

    public static FastDateFormat getDateTimeFormat() {
        // A fixed day-first pattern that does not follow time_format.
        return local("dd.MM.yyyy HH:mm");
    }

    public static FastDateFormat getLogFormat() {
        // Millisecond precision, in Locale.US.
        return FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }
}
