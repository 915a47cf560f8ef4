// Stand-in for material-intro's NavigationPolicy (not served by any registry here): asked by
// IntroActivity before it leaves the slide at a position.
package com.heinrichreimersoftware.materialintro.app;

public interface NavigationPolicy {
    boolean canGoBackward(int position);

    boolean canGoForward(int position);
}
