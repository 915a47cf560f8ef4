/*
 * Adds nothing to BasePagerAdapter: the constructor passes its arguments straight through, and
 * subclasses still implement the abstract layout, binding and refresh methods.
 */
package app.epg.list;

import android.app.Activity;

import app.backup.DreamFragment;

public abstract class SimplePagerAdapter extends BasePagerAdapter
{
    public SimplePagerAdapter(Activity activity, DreamFragment fragment, int index) 
    {
        super(activity, fragment, index);
    }
}
