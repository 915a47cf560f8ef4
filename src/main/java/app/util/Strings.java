/*
 * Static one-liners shared across the app. The builder and concat helpers build or extend a
 * StringBuilder, and the log helpers turn one into a message for EpgManager.log. The rest read a
 * dialog theme, inflate a layout through a dialog fragment's host activity, or set a checkbox from
 * a stored boolean. Several members do the same thing under another name. Helpers that take a
 * StringBuilder append to the caller's builder rather than to a copy, so its content grows with
 * each call.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.List;

import app.backup.DreamFragment;
import app.dialogs.BaseDialogFragment;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;

/**
 * Small static helpers for strings, logging, dialog themes, layouts and checkbox preferences.
 */
public final class Strings {

    private Strings() {
    }

    // StringBuilder makers

    public static StringBuilder builder(String s) {
        // builder, newBuilder and builderOf all return a new builder that starts with s. A null s
        // makes the StringBuilder constructor throw.
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder startBuilder(String s, String next) {
        return new StringBuilder(s).append(next);
    }

    public static StringBuilder concatBuilder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // Each part goes through StringBuilder.append(Object), so null parts become "null" and
        // numbers their decimal text. For example, concatBuilder("id=", 7) holds "id=7".
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    // Concatenation

    public static String concat(Object... parts) {
        return concatBuilder(parts).toString();
    }

    /** Appends value to the prefix that the builder holds. */
    public static String concat(String value, StringBuilder prefix) {
        // The prefix builder keeps the appended value. For example, with sb = builder("a"),
        // concat("b", sb) returns "ab" and sb now holds "ab", so a second call with "c" gives
        // "abc".
        return prefix.append(value).toString();
    }

    public static String concatWith(String value, StringBuilder prefix) {
        return prefix.append(value).toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    public static String appendParam(String url, String param) {
        // Plain concatenation: no separator such as '?' or '&' is added and nothing is encoded, so
        // param must carry its own.
        return url + param;
    }

    public static String append(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendToString(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendCount(StringBuilder sb, int count, String suffix) {
        // Appends the count as decimal digits, e.g. sb "Found " with 3 and " events" gives "Found
        // 3 events".
        return sb.append(count).append(suffix).toString();
    }

    // Logging through EpgManager.log

    public static void logException(Throwable e, StringBuilder sb, boolean full, boolean error, boolean trace) {
        // Only the exception's message is logged, not its type or stack. A null message is
        // appended as "null". The three flags go to EpgManager.log unchanged.
        EpgManager.log(sb.append(e.getMessage()).toString(), full, error, trace);
    }

    public static void logAppend(StringBuilder sb, Object value, boolean full, boolean error, boolean trace) {
        EpgManager.log(sb.append(value).toString(), full, error, trace);
    }

    public static void appendAndLog(StringBuilder sb, Object value, boolean full, boolean error, boolean trace) {
        logAppend(sb, value, full, error, trace);
    }

    public static void logConcat(String text, Object value, boolean full, boolean error, boolean trace) {
        EpgManager.log(text + value, full, error, trace);
    }

    public static void addMessage(DreamFragment fragment, int resId, List<String> messages) {
        // The text comes from the fragment's getAppResources, not from a context passed in, and
        // the list receives it at its end.
        messages.add(fragment.getAppResources().getString(resId));
    }

    // Dialog theme and layouts of dialog fragments

    public static int getDialogTheme(BaseDialogFragment dialog) {
        // The theme comes from the EpgManager instance of the dialog's host activity, so the
        // dialog needs a host activity when this is called.
        return EpgManager.getInstance(dialog.getHostActivity()).getAlertDialogTheme();
    }

    public static int dialogTheme(BaseDialogFragment dialog) {
        return getDialogTheme(dialog);
    }

    public static View inflate(BaseDialogFragment dialog, int layoutId, ViewGroup root) {
        // With a non-null root, LayoutInflater attaches the inflated view to root and returns root
        // itself, not the new view.
        return dialog.getHostActivity().getLayoutInflater().inflate(layoutId, root);
    }

    public static View inflateFragmentLayout(BaseDialogFragment dialog, int layoutId, ViewGroup root) {
        return inflate(dialog, layoutId, root);
    }

    // Checkboxes bound to boolean preferences

    public static void setCheckBoxPref(Preferences prefs, String key, boolean defaultValue, CompoundButton checkBox) {
        // setChecked calls the button's change listener if the state changes, so setting the value
        // before adding a listener keeps that listener from firing for it.
        checkBox.setChecked(prefs.getPrefs().getBoolean(key, defaultValue));
    }

    public static void setCheckedFromPreference(Preferences prefs, String key, boolean defaultValue, CompoundButton checkBox) {
        setCheckBoxPref(prefs, key, defaultValue, checkBox);
    }
}
