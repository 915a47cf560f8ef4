/*
 * Holds program text fields and derives typed values from them, each method returning a fallback
 * instead of throwing.
 */
package app.model2;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramDetails {
    public String durationText;
    public Integer durationOverride;
    public int durationMinutesOverride = -1;
    public String channel;
    public String url;
    public String network;
    public String year;
    public String title;
    public String subtitle;
    public String description;
    public String genre;
    public String image;
    public String startTimestamp;
    public String cast;
    public long size;

    /**
     * Expects the last segment of url to begin with text in the form yyyyMMdd HHmm, followed by a
     * space and a hyphen. The character before the first hyphen is dropped and the rest is
     * trimmed. A missing url, no hyphen or any parse failure yields the current time.
     */
    @SuppressLint("SimpleDateFormat")
    public final Date parseStartDate() {
        Date now = new Date();
        try {
            if (url != null && url.contains("/")) {
                String sub = url.substring(url.lastIndexOf("/") + 1);
                if (sub.contains("-")) {
                    String dateStr = sub.substring(0, sub.indexOf("-") - 1).trim();
                    now = new SimpleDateFormat("yyyyMMdd HHmm").parse(dateStr);
                }
            }
        } catch (Exception ignored) {
        }
        return now;
    }

    /**
     * A null or non-numeric year gives 0.
     */
    public int getYear() {
        try {
            return Integer.valueOf(year);
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * An override other than -1 wins. Otherwise "h:mm" text is read as hours and minutes, so
     * "1:30" gives 60 + 30 = 90. Text without a colon, null or non-numeric parts give 0.
     */
    public int getDurationMinutes() {
        try {
            if (durationMinutesOverride != -1) {
                return durationMinutesOverride;
            }
            if (durationText.contains(":")) {
                int a = Integer.parseInt(durationText.substring(0, durationText.indexOf(":"))) * 60;
                int i = durationText.indexOf(":");
                return Integer.parseInt(durationText.substring(1 + i)) + a;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * startTimestamp holds epoch seconds; "-1", null or non-numeric text fall back to
     * parseStartDate.
     */
    public Date getStartDate() {
        try {
            if ("-1".equals(startTimestamp)) {
                return parseStartDate();
            }
            return new Date(Long.parseLong(startTimestamp) * 1000L);
        } catch (Exception unused) {
            return parseStartDate();
        }
    }
}
