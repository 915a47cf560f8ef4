/*
 * Keeps an ordered list of directory strings and reconciles it with the movie directory EpgManager
 * reports. Paths are compared after a missing trailing slash is added, so "/a" and "/a/" count as
 * one. removeDuplicates drops repeats except those equal to the movie directory. moveToFront adds
 * the movie directory when it is absent and neither EpgManager flag is set, then moves it to the
 * first slot.
 */
package app.model2;

import android.content.Context;

import app.enigma.web.EpgManager;
import app.util.Strings;

import java.util.ArrayList;

public class RecentList {
    public final ArrayList<String> items = new ArrayList<>();

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * Walks from the end, counting trimmed matches against the whole current list, so later copies
     * are removed first; for example [a, a] loses index 1 and keeps index 0. Entries matching the
     * movie directory are kept even when they are duplicated.
     */
    public void removeDuplicates(Context context) {
        String movieDir = EpgManager.getInstance(context).getMovieDirectory(false);
        for (int i = items.size() - 1; i >= 0; i--) {
            String item = items.get(i).trim();
            int count = 0;
            for (String other : items) {
                if (sameEntry(other.trim(), item)) {
                    count++;
                }
            }
            if (count > 1 && !sameEntryNormalized(movieDir, item)) {
                items.remove(i);
            }
        }
    }

    /**
     * The second search skips index 0, so an entry already at the front is left alone, while [x,
     * m] becomes [m, x].
     */
    public void moveToFront(Context context) {
        String movieDir = EpgManager.getInstance(context).getMovieDirectory(false);
        boolean contains = false;
        for (String item : items) {
            if (sameEntryNormalized(movieDir, item)) {
                contains = true;
                break;
            }
        }
        if (!contains && !EpgManager.getInstance(context).isFlagJ()
                && !EpgManager.getInstance(context).isFlagM()) {
            items.add(movieDir);
        }
        int index = -1;
        int i = 0;
        for (String item : items) {
            if (i != 0 && sameEntryNormalized(item, movieDir)) {
                index = i;
                break;
            }
            i++;
        }
        if (index > 0) {
            String item = items.get(index);
            items.remove(index);
            items.add(0, item);
        }
    }

    /**
     * Two nulls are equal and one null is not; otherwise a trailing slash is added where missing,
     * and the strings are compared case-sensitively.
     */
    public static boolean sameEntry(String a, String b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (b == null) {
            return false;
        }
        if (!a.endsWith("/")) {
            a = Strings.concat(a, "/");
        }
        if (!b.endsWith("/")) {
            b = Strings.concat(b, "/");
        }
        return a.equals(b);
    }

    /**
     * Applies the same null and trailing-slash rules as sameEntry.
     */
    public static boolean sameEntryNormalized(String a, String b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (b == null) {
            return false;
        }
        if (!a.endsWith("/")) {
            a = Strings.concat(a, "/");
        }
        if (!b.endsWith("/")) {
            b = Strings.concat(b, "/");
        }
        return a.equals(b);
    }

    /**
     * With add true, one slash is appended if absent; with add false, exactly one trailing slash
     * is removed, so "a//" becomes "a/".
     */
    public static String withTrailingSlash(String str, boolean add) {
        if (add && !str.endsWith("/")) {
            return Strings.concat(str, "/");
        }
        if (!add && str.endsWith("/")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * When str starts with p1, every occurrence of p1 is removed, not just the leading one;
     * otherwise p2 is tried the same way, or p1 again when p2 is null. For example ("/m/x/m/",
     * "/m/", null) gives "x".
     */
    public static String stripPrefix(String str, String p1, String p2) {
        if (str.startsWith(p1)) {
            return str.replace(p1, "");
        }
        if (p2 != null) {
            p1 = p2;
        }
        return str.startsWith(p1) ? str.replace(p1, "") : str;
    }
}
