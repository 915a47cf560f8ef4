/*
 * Base wizard page that creates its fragment lazily, caches it, and identifies itself by a key
 * that may have a tag prefix.
 */
package app.wizard.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;


public abstract class WizardPage implements WizardItem {
    public String tag;
    public WizardFragment fragment;
    public int titleRes;
    public boolean addToBackStack;
    public boolean optionsEnabled = true;
    public WizardNode parent;
    public String key;

    public abstract Fragment createFragment();

    public WizardPage(WizardNode parent, String key) {
        new Bundle();
        this.parent = parent;
        this.key = key;
    }

    public void collect(ArrayList<WizardPage> list) {
    	list.add(this);
    }

    /**
     * The created fragment is cached, so later calls return the same instance. createFragment must
     * return a WizardFragment, or the cast fails.
     */
    public WizardFragment getFragment() {
        if (fragment == null) {
            // Instantiate the Fragment only when necessary
            fragment = (WizardFragment) createFragment();
        }
        return fragment;
    }

    public String getKey() {
        // With tag "a" and key "time" the result is "a:time", and without a tag it is the bare
        // key. WizardGroup matches saved bundle keys against this value.
        return tag != null ? tag + ":" + key : key;
    }

    public WizardPage setOptions(boolean addToBackStack, int titleRes) {
        this.addToBackStack = addToBackStack;
        // A titleRes of 0 keeps the previous title, while addToBackStack is always replaced.
        // Returns this so calls can be chained.
        if (titleRes != 0) {
            this.titleRes = titleRes;
        }
        return this;
    }

    public void refresh() {
        // getFragment creates the fragment when needed, so this check fails only when
        // createFragment returns null.
        if (getFragment() != null) {
        	getFragment().refresh();
        }
    }
}
