// Stand-in for material-intro's OnNavigationBlockedListener (not served by any registry here): told
// when the NavigationPolicy refuses a step.
package com.heinrichreimersoftware.materialintro.app;

public interface OnNavigationBlockedListener {
    int DIRECTION_FORWARD = 1;
    int DIRECTION_BACKWARD = -1;

    void onNavigationBlocked(int position, int direction);
}
