/*
 * Adapts the wizard to the material-intro Slide interface. A Builder carries the fragment, colours
 * and listener, and the constructor copies them, setting the fragment's owner to that same
 * fragment. When the fragment inflates its view, it caches the view under its page name in the
 * static viewCache. onViewCreated then broadcasts WIZARD_FRAGMENT_CREATED through EpgManager, so
 * listeners can look the view up.
 */
package app.epg.core.wizard.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import app.enigma.web.EpgManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A wizard slide: shows one page's layout in a SimpleFragment on the given background. The page's
 * WizardFragment binds to the view once the fragment reports it with WIZARD_FRAGMENT_CREATED.
 */
public class WizardSlide implements Slide {
    public boolean advancing;
    public boolean retreating;
    /**
     * fragment and slideFragment are the same object, once typed for the Slide interface and once
     * as SimpleFragment.
     */
    public final Fragment fragment;
    public final SimpleFragment slideFragment;
    public final int backgroundRes;
    public final int primaryRes;
    /**
     * The action SkipButtonListener runs. It may be null, which that listener checks.
     */
    public final View.OnClickListener listener;

    public WizardSlide(Builder builder) {
        this.fragment = builder.fragment;
        this.slideFragment = builder.fragment;
        // owner ends up pointing at the fragment itself, since both fields come from
        // builder.fragment.
        this.slideFragment.owner = this.fragment;
        this.backgroundRes = builder.backgroundRes;
        this.primaryRes = builder.primaryRes;
        this.listener = builder.listener;
    }

    @Override
    public Fragment getFragment() {
        return this.fragment;
    }

    @Override
    public int getBackground() {
        return this.backgroundRes;
    }

    @Override
    public int getBackgroundDark() {
        // The dark background is the builder's primary resource.
        return this.primaryRes;
    }

    /**
     * A plain field holder. The constructor reads only fragment, backgroundRes, primaryRes and
     * listener, and a null fragment makes it throw when owner is set.
     */
    public static class Builder {
        public int backgroundRes;
        public int primaryRes;
        public int titleRes;
        public CharSequence titleText;
        public boolean hideBack;
        public boolean hideNext;
        public View.OnClickListener listener;
        public String className;
        public SimpleFragment fragment;
    }

    /**
     * Inflates ARGUMENT_LAYOUT_RES in ARGUMENT_THEME_RES and keeps the view in viewCache under the
     * page class name ("name").
     */
    public static class SimpleFragment extends Fragment {
        public static final String ARGUMENT_LAYOUT_RES = "com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_LAYOUT_RES";
        public static final String ARGUMENT_THEME_RES = "com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_THEME_RES";
        /**
         * Static and keyed by page name, so a later inflate for the same name replaces the earlier
         * view. Entries stay until replaced.
         */
        public static final Map<String, View> viewCache = new HashMap<>();
        public Fragment owner;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Bundle args = getArguments();
            // A theme of 0 means none, so the given inflater is used unchanged.
            final int themeRes = args.getInt(ARGUMENT_THEME_RES, 0);
            final LayoutInflater themed = themeRes != 0 ? inflater.cloneInContext(new ContextThemeWrapper(getActivity(), themeRes)) : inflater;
            // Inflated without attaching, because the framework attaches the root view that
            // onCreateView returns.
            final View view = themed.inflate(args.getInt(ARGUMENT_LAYOUT_RES), container, false);
            // The key is the "name" argument. If that argument is missing, the view is stored
            // under a null key.
            viewCache.put(args.getString("name"), view);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Fires after the view exists and is cached, so listeners can take it from viewCache.
            EpgManager.getInstance(getActivity()).notifyListeners("WIZARD_FRAGMENT_CREATED", this);
        }
    }
}
