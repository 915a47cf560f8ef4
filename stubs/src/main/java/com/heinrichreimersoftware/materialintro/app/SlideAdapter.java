// Stand-in for material-intro's slide adapter (not served by any registry here): pages an
// IntroActivity's slides by their fragments.
package com.heinrichreimersoftware.materialintro.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

public class SlideAdapter extends FragmentPagerAdapter {
    public final List<Slide> data = new ArrayList<>();

    public SlideAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return data.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
