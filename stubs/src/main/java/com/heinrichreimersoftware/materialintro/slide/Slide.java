// Stand-in for material-intro's Slide (not served by any registry here): one page of an
// IntroActivity, shown through its fragment on the given background colours.
package com.heinrichreimersoftware.materialintro.slide;

import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;

/**
 * Unlike the library's Slide, this one has no per-slide canGoForward or canGoBackward for the
 * activity to consult.
 */
public interface Slide {
    Fragment getFragment();

    /** Colour resource behind the slide, 0 for none. */
    @ColorRes
    int getBackground();

    /** Darker colour resource for the status bar, 0 for none. */
    @ColorRes
    int getBackgroundDark();
}
