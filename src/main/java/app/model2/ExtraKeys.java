/*
 * Shared string constants used as keys for event values such as title, next title, service
 * reference and name, times, file, URL, progress, bouquet and flags. They are non-final statics,
 * so any assignment changes them for every user.
 */
package app.model2;

public class ExtraKeys {
    public static String title = "title";
    public static String titleNext = "title_next";
    public static String svcRef = "svcRef";
    public static String svcName = "svcName";
    public static String duration = "duration";
    public static String start = "start";
    public static String end = "end";
    public static String file = "file";
    public static String url = "url";
    public static String progress = "progress";
    public static String bouquet = "bq";
    public static String iptv = "iptv";
    public static String eventUrl = "event_url";
    public static String flags = "flags";
}
