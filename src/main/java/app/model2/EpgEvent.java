/*
 * Holds one guide entry, timer or recording as public fields, and many of its accessors are thin
 * aliases for other accessors. Start and end are Dates: setStartTime and setEndTime also cache
 * minute-truncated millis, and setEndTime derives durationSeconds from the pair, so the start
 * should be set before the end. setDurationMinutes works the other way, rebuilding endTime from
 * startTime plus the duration. Text setters pass input through unescape, which turns null into ""
 * and decodes XML entities. setSubtitle and setShortName also strip a leading copy of name, so
 * name should be set first.
 */
package app.model2;

import android.graphics.Bitmap;

import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import app.util.Strings;
import org.apache.commons.lang3.time.FastDateFormat;

import java.util.Date;

public class EpgEvent {
    /**
     * Kept equal to end minus start by setEndTime, and read by updateEndTime to rebuild endTime;
     * it stays 0 until one of them or setDurationMinutes runs.
     */
    public int durationSeconds = 0;
    public Bitmap poster;
    public String title;
    public Date startTime;
    public Date endTime;
    /**
     * Start with its seconds zeroed, refreshed by setStartTime and the copy constructor;
     * refreshTimes assigns startTime directly and leaves this field as it was.
     */
    public long startMillis;
    public long endMillis;
    public String ref;

    public String name;
    public String shortName;
    public String subtitle;
    public String eventUrl;
    public String serviceRef;

    public EpgEvent nextItem;
    public String streamUrl;
    public String genre = "";
    public String quality = "0";
    public String duration = "0";
    public String ageLimit = "3";
    public String channelNo = "0";
    public String pin = "0";
    public String resume = "0";
    public String imageUrl;
    public String path;
    public boolean recording = false;
    public boolean watched = false;
    public boolean repeating = false;
    public boolean favorite = false;
    /**
     * Makes refreshTimes apply its shift at most once per object; the copy constructor does not
     * copy it, so a copy can be shifted again.
     */
    public boolean timesSet;
    public boolean locked = false;
    public boolean live = false;
    public boolean expired = false;
    public Date lastUsed = null;
    public int position;
    public String sortKey;
    public String group;
    public int flags = 0;
    public int priority;
    public EpgEvent previousEvent;
    public EpgEvent nextEvent;
    public String note;
    public String description;
    public Integer channelNumber;
    public Long timerId;
    public Integer rating;
    public boolean hidden;
    public String shortDescription;
    public String pendingUrl;
    public String keepRecording;
    public boolean vpsOverwrite;
    public boolean hasTimer;
    public int eventType;

    public void setStart(Date startTime) {
        setStartTime(startTime);
    }

    public void setEnd(Date endTime) {
        setEndTime(endTime);
    }

    /**
     * Epoch seconds of the start, or 0 when no start is set.
     */
    public long getBeginTime() {
        return getStartSeconds();
    }

    /**
     * Takes epoch seconds; for example 90 becomes a Date at 90000 ms, and startMillis becomes
     * 60000 once the seconds are zeroed.
     */
    public void setBeginTime(long seconds) {
        setStartTime(new Date(seconds * 1000L));
    }

    public void calculateEnd() {
        updateEndTime();
    }

    /**
     * Same as refreshTimes: shifts both times by the timezone offset, at most once.
     */
    public void prepare() {
        refreshTimes();
    }

    public void prepareForPlayback() {
        refreshTimes();
    }

    public void setServiceReference(String serviceRef) {
        setServiceRef(serviceRef);
    }

    /**
     * Builds a new Service2 that carries only the service name and the reference, via toService.
     */
    public Service2 getService() {
        return toService();
    }

    public String getDescription(int maxLength) {
        return truncate(maxLength);
    }

    /** The shown title is kept in name; the magazine reads it back with getTitle. */
    public void setTitle(String title) {
        this.title = title;
        setName(title);
    }

    /** The service name is kept in eventUrl. */
    public String getServiceName() {
        return getEventUrl();
    }

    /**
     * Goes through setEventUrl, so on a Service2 the override stores the name in serviceName
     * instead.
     */
    public void setServiceName(String serviceName) {
        setEventUrl(serviceName);
    }

    /**
     * Routes to setSubtitle, which strips a leading copy of name.
     */
    public void setDescriptionExtended(String descriptionExtended) {
        setSubtitle(descriptionExtended);
    }

    // A timer keeps its tags in genre, afterevent in ageLimit, justplay in channelNo, repeated
    // in duration, disabled in resume and vps in live (see TimerAdapter.readEvent).

    public String getTags() {
        return genre;
    }

    public String getAfterEvent() {
        return ageLimit;
    }

    public String getJustPlay() {
        return channelNo;
    }

    public String getRepeated() {
        return duration;
    }

    public boolean isVps() {
        return live;
    }

    /**
     * True only for the exact string "1"; null or "0" read as enabled.
     */
    public boolean isDisabled() {
        return "1".equals(resume);
    }

    public boolean isMovie() {
        return hasPath();
    }

    public EpgEvent() {}

    /**
     * Reads the live field, the same field isVps reads.
     */
    public boolean isRepeating() {
        return live;
    }

    /**
     * Adds EpgManager's timezone offset (milliseconds, cut to whole seconds) to both times; for
     * example a start at 1000 s with an offset of 3600000 becomes 4600 s. A null time becomes the
     * epoch plus the offset, because the getters return 0. The minute caches and durationSeconds
     * are left untouched.
     */
    public void refreshTimes() {
        if (!timesSet) {
            timesSet = true;
            startTime = new Date((getStartSeconds() + EpgManager.getTimezoneOffset() / 1000) * 1000L);
            endTime = new Date((getEndSeconds() + EpgManager.getTimezoneOffset() / 1000) * 1000L);
        }
    }

    /**
     * Works on a copy, so the argument is unchanged; zeroing the local seconds field turns
     * 12:34:56 into 12:34:00. Null gives 0.
     */
    public final long toMinuteMillis(Date date) {
        if (date != null) {
            Date clone = new Date(date.getTime());
            clone.setSeconds(0);
            return clone.getTime();
        }
        return 0L;
    }

    /**
     * Recomputes durationSeconds only when a start is already set; for example a start at 1000000
     * ms and an end at 4600000 ms give 3600. With no start, the old duration stays.
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
        this.endMillis = toMinuteMillis(this.endTime);
        Date date = this.endTime;
        if (date != null && startTime != null) {
            durationSeconds = (int) ((date.getTime() - startTime.getTime()) / 1000L);
        }
    }

    /**
     * Leaves endTime and durationSeconds as they are; call setEndTime or updateEndTime afterwards
     * to bring them in line with the new start.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
        this.startMillis = toMinuteMillis(this.startTime);
    }

    public long getEndSeconds() {
        Date date = this.endTime;
        if (date != null) {
            return date.getTime() / 1000L;
        }
        return 0L;
    }

    public long getEndMillis() {
        Date date = this.endTime;
        if (date != null) {
            return date.getTime();
        }
        return 0L;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = unescape(eventUrl);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Appends a slash to non-empty values, and the text "None" (by then "None/") is stored as "";
     * null and "" are stored as given.
     */
    public void setStreamUrl(String streamUrl) {
        if (streamUrl != null && !streamUrl.endsWith("/") && streamUrl.length() > 0) {
            streamUrl = Strings.concat(streamUrl, "/");
        }
        this.streamUrl = streamUrl;
        if ("None/".equals(this.streamUrl)) {
            this.streamUrl = "";
        }
    }

    public void setName(String name) {
        this.name = unescape(name);
    }

    /**
     * The new object's own overrides route the name into serviceName and the reference into
     * rawServiceRef.
     */
    public Service2 toService() {
        Service2 service2 = new Service2();
        service2.setEventUrl(eventUrl);
        service2.setServiceRef(serviceRef);
        return service2;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    /**
     * Null reads as "" here, so callers can call equals on the result; Service2 overrides this and
     * can return null.
     */
    public String getServiceRef() {
        String str = this.serviceRef;
        return str == null ? "" : str;
    }

    public Date getStartTime() {
        return startTime;
    }

    public long getStartSeconds() {
        Date date = this.startTime;
        return date != null ? date.getTime() / 1000L : 0L;
    }

    public long getStartMillis() {
        Date date = this.startTime;
        return date != null ? date.getTime() : 0L;
    }

    public String getGenre() {
        String str = this.genre;
        return str == null ? "" : str;
    }

    public String getAgeLimit() {
        return ageLimit;
    }

    public String getChannelNo() {
        return channelNo;
    }

    /**
     * Parses duration as an int: "31" gives 31, while null or non-numeric text such as "x" gives
     * 0.
     */
    public int getRepeatedInt() {
        String str = duration;
        if (str != null) {
            try {
                return Integer.valueOf(str);
            } catch (Exception unused) {
                return 0;
            }
        }
        return 0;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * The formatter is built once from EpgDatabase's pattern, EpgManager's time zone and the
     * current locale, then cached in a shared static, so later zone or locale changes apply only
     * if that field is reset.
     */
    public String getDisplayTitle() {
        if (startTime != null) {
            StringBuilder builder = new StringBuilder().append(name).append(" (");
            if (EpgDatabase.cachedDayFormat == null) {
                EpgDatabase.cachedDayFormat = FastDateFormat.getInstance(EpgDatabase.timePattern(5), EpgManager.getTimeZone(), EpgDatabase.currentLocale());
            }
            builder.append(EpgDatabase.cachedDayFormat.format(startTime));
            builder.append(")");
            return builder.toString();
        }
        return name;
    }

    /**
     * Both comparisons are strict against EpgManager's recent date, so an event starting exactly
     * at that instant is not airing yet, and one ending exactly then no longer is.
     */
    public boolean isAiring() {
        Date recentDate = EpgManager.getRecentDate();
        Date date = this.startTime;
        return date != null && date.getTime() < recentDate.getTime() && this.endTime != null && this.endTime.getTime() > recentDate.getTime();
    }

    /**
     * Reads repeating, which setServiceRef sets for references starting "1:64:" or "1:832:".
     */
    public boolean isLive() {
        return this.repeating;
    }

    public boolean hasPath() {
        String str = this.path;
        return str != null && str.length() > 0;
    }

    /**
     * Same test as isDisabled: resume equal to "1".
     */
    public boolean isRecording() {
        return "1".equals(resume);
    }

    /**
     * False while endTime is null.
     */
    public boolean isFinished() {
        Date recentDate = EpgManager.getRecentDate();
        Date date = endTime;
        return date != null && date.getTime() < recentDate.getTime();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Derives repeating from the prefix: "1:64:..." or "1:832:..." set it, and "1:0:..." or null
     * clear it.
     */
    public void setServiceRef(String serviceRef) {
        this.serviceRef = serviceRef;
        String str = this.serviceRef;
        this.repeating = str != null && (str.startsWith("1:64:") || this.serviceRef.startsWith("1:832:"));
    }

    public Long getTimerId() {
        return timerId;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * If the text starts with the current name, that prefix and one following comma are removed,
     * so name "News" and "News, Weather" give "Weather". Every "N/A" is then deleted, and null
     * becomes "".
     */
    public void setSubtitle(String subtitle) {
        String str = this.name;
        if (str == null || subtitle == null || !subtitle.startsWith(str)) {
            this.subtitle = unescape(subtitle);
        } else {
            this.subtitle = unescape(subtitle.substring(this.name.length())).trim();
            if (this.subtitle.startsWith(",")) {
                this.subtitle = this.subtitle.substring(1).trim();
            }
        }
        String str2 = this.subtitle;
        if (str2 != null) {
            this.subtitle = str2.replace("N/A", "");
        }
    }

    /**
     * Unparseable text keeps the previous durationSeconds, but the end is recomputed either way;
     * "90" gives 5400 seconds.
     */
    public void setDurationMinutes(String minutes) {
        try {
            this.durationSeconds = Integer.parseInt(minutes) * 60;
        } catch (Exception unused) {
        }
        updateEndTime();
    }

    /**
     * Does nothing without a start and ignores a negative duration; unlike setEndTime it leaves
     * durationSeconds as it is.
     */
    public final void updateEndTime() {
        if (startTime != null && durationSeconds >= 0) {
            endTime = new Date(startTime.getTime() + (durationSeconds * 1000));
            endMillis = toMinuteMillis(endTime);
        }
    }

    /**
     * Applies the same prefix, comma and "N/A" stripping as setSubtitle, but to shortName.
     */
    public void setShortName(String str) {
        String str2 = this.name;
        if (str2 == null || str == null || !str.startsWith(str2)) {
            this.shortName = unescape(str);
        } else {
            this.shortName = unescape(str.substring(this.name.length())).trim();
            if (this.shortName.startsWith(",")) {
                this.shortName = this.shortName.substring(1).trim();
            }
        }
        String str3 = this.shortName;
        if (str3 != null) {
            this.shortName = str3.replace("N/A", "");
        }
    }

    /**
     * Merges shortName and subtitle without repeating text. If one is empty, the other is
     * returned; if they are equal or one contains the other, the containing one is returned;
     * otherwise they are joined with a space. For example "Drama" and "Season 2" give "Drama
     * Season 2". Never returns null.
     */
    public String getShortDescription() {
        String str = this.shortName;
        if (str == null || str.length() == 0) {
            return this.subtitle == null ? "" : this.subtitle;
        }
        String str2 = this.subtitle;
        if (str2 != null && str2.length() != 0) {
            if (this.subtitle.equals(this.shortName)) {
                String str3 = this.shortName;
                return str3 == null ? "" : str3;
            } else if (this.shortName.contains(this.subtitle)) {
                return this.shortName;
            } else {
                if (this.subtitle.contains(this.shortName)) {
                    return this.subtitle;
                }
                return this.shortName + " " + this.subtitle;
            }
        }
        String str4 = this.shortName;
        return str4 == null ? "" : str4;
    }

    public String getPath() {
        return path;
    }

    /**
     * null becomes "". &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
     */
    public static String unescape(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("&quot;", "\"")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /**
     * Keeps the first maxLength characters; a negative maxLength makes substring throw.
     */
    public String truncate(int maxLength) {
        if (getShortDescription().length() > maxLength) {
            return getShortDescription().substring(0, maxLength);
        }
        return getShortDescription();
    }

    /**
     * Display names must match exactly. The references must match when other's is non-null. A null
     * start on other matches any start, while a set start needs an equal start here, to the
     * millisecond.
     */
    public boolean isSameEvent(EpgEvent other) {
        if (other == null
                || other.getDisplayName() == null
                || !other.getDisplayName().equals(getDisplayName())) {
            return false;
        }
        if (other.getServiceRef() != null
                && !other.getServiceRef().equals(getServiceRef())) {
            return false;
        }
        return other.startTime == null
                || (this.startTime != null
                && other.startTime.getTime() == this.startTime.getTime());
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setChannelNumber(int value) {
        this.channelNumber = value;
    }

    /**
     * Copies field by field: the Dates and nextItem are shared rather than cloned, and the minute
     * caches are recomputed. serviceRef is assigned directly, so repeating is not derived and
     * stays false. live is read through isRepeating, and timesSet and the flag and timer fields
     * keep their defaults.
     */
    public EpgEvent(EpgEvent other) {
        title = other.title;
        startTime = other.startTime;
        endTime = other.endTime;
        startMillis = toMinuteMillis(startTime);
        durationSeconds = other.durationSeconds;
        endMillis = toMinuteMillis(endTime);
        ref = other.ref;
        name = other.name;
        shortName = other.shortName;
        subtitle = other.subtitle;
        eventUrl = other.eventUrl;
        serviceRef = other.serviceRef;
        nextItem = other.nextItem;
        streamUrl = other.streamUrl;
        genre = other.genre;
        quality = other.quality;
        duration = other.duration;
        ageLimit = other.ageLimit;
        channelNo = other.channelNo;
        resume = other.resume;
        imageUrl = other.imageUrl;
        path = other.path;
        live = other.isRepeating();
        expired = other.expired;
        lastUsed = other.lastUsed;
        pin = other.pin;
    }
}
