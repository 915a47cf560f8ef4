/*
 * Provides a public static bullet-character string on a string ArrayAdapter subclass that has only
 * a protected constructor.
 */
package app.adapter;

import android.widget.ArrayAdapter;

public class BulletAdapter extends ArrayAdapter<String> {
    public static String BULLET = "\u2022";

    protected BulletAdapter() {
        super(null, 0);
    }
}
