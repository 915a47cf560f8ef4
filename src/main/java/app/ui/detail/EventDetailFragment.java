/*
 * Displays one EPG event in a fragment: title, time, service picon, a description built from tags,
 * genre and movie location, an optional cover image, and a bottom sheet holding a DetailPager of
 * related results. The shown event comes from setEvent or setListAdapter; getCurrentEvent prefers
 * the instance field over the static one, and getSelectedEvent prefers the first program of the
 * pager's current page over both. updateViews rebuilds the whole screen and is called from
 * onResume, from navigation and from EpgManager property events, which reach propertyChange
 * between onCreateView registering the fragment and onDestroyView removing it. The sheet can only
 * expand or collapse after a SEARCH_COMPLETED event has sized it and set searchResultsReady, which
 * setEvent and onPause clear again.
 */
package app.ui.detail;

import app.database.EpgDatabase;
import app.util.Strings;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.listeners.Preferences;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.EventPair;
import app.epg.list.MagazineCallbacks;
import app.epg.pager.EpgNowFragment;
import app.searchrequest.SearchPager;
import app.tasks.TaskManager;
import app.tasks.NoopTask;
import app.tasks.BaseTask;


import de.zenrotec.dreamepg.MainActivity;
import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import bottomsheet.PagerHeightListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vpbs.ViewPagerBottomSheetBehavior;

/**
 * Horizontal flings on the scroll view and the prev/next controls move to neighbouring events
 * through the MagazineCallbacks adapter, rebuilding the views each time.
 */
public class EventDetailFragment extends DreamFragment implements PropertyChangeListener
{
    /**
     * Static, so it is shared by every instance; getCurrentEvent falls back to it when the
     * instance field event is null.
     */
    public static EpgEvent selectedEvent;
    /**
     * Event bound to this instance; setListAdapter may swap it for the adapter's matching item,
     * and property events may replace it.
     */
    public EpgEvent event;
    public View rootView;
    /**
     * Source of neighbouring events and of the prev/next caption texts; when null, navigation does
     * nothing and the captions are empty.
     */
    public MagazineCallbacks listAdapter;
    /**
     * Fed by the scroll view's touch listener so that SwipeGestureListener can turn horizontal
     * flings into prev/next navigation.
     */
    public final GestureDetector gestureDetector;
    /**
     * Static adapter shared across instances; getEvents, getSelectedEvent, finishAction and
     * propertyChange all read its current page, and updateViews replaces it on each call outside
     * the flag-I branch.
     */
    public static DetailPager pagerAdapter;
    public ImageView coverView;
    /**
     * Full cover height in pixels from the last updateViews; the scroll listener shrinks the cover
     * in proportion to this value, and it is 0 when no cover is shown.
     */
    public int coverHeight;
    /**
     * Must be true before onViewCreated for the scroll-shrink listener to be installed;
     * updateViews switches it off when no cover bitmap is found or covers are disabled.
     */
    public boolean coverEnabled = false;
    /**
     * Gates expanding and collapsing the bottom sheet; set once per event by onSearchCompleted
     * after the sheet height has been computed.
     */
    public boolean searchResultsReady;
    /**
     * When true, onSearchCompleted gives the main layout a bottom margin of action bar plus status
     * bar height; otherwise the margin is cleared to 0.
     */
    public boolean hasBottomMargin;

    public EventDetailFragment()
    {
        super();
        event = null;
        // The detector is built once here so the listener created in onCreateView can reuse it for
        // every touch event.
        gestureDetector = new GestureDetector(new SwipeGestureListener());
    }

    public int getLayoutResId()
    {
        return R.layout.fragment_event_detail;
    }


    @Override
    public void reloadBouquet()
    {

    }

    /**
     * Sizes the details scroll view to calculateSheetHeight and makes the title indicator and
     * pager visible; each step is skipped while its view is not yet available.
     */
    public void beforeShow()
    {
        if (rootView != null)
        {
            ScrollView scrollView = rootView.findViewById(R.id.scrollViewDetailsContent);
            // The layout params are changed in place, so the new height takes effect on the next
            // layout pass.
            scrollView.getLayoutParams().height = calculateSheetHeight();
            Strings.builder("Setting scrollview beforeShow() height to ").append(scrollView.getLayoutParams().height).toString();
        }

        // pageIndicator is only set once updateViews has passed it the title indicator through
        // setPageIndicator, so before the first updateViews nothing is made visible.
        if (pageIndicator != null)
        {
            pageIndicator.setVisibility(View.VISIBLE);
            ((ViewPager) rootView.findViewById(R.id.viewpager_details_sheet)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers this fragment as an EpgManager listener before inflating, which is why property
     * events may arrive before updateViews has run; onDestroyView undoes the registration.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        EpgManager.getInstance(mainActivity).addListener(this);
        rootView = inflater.inflate(getLayoutResId(), container, false);

        final ScrollView scrollView = rootView.findViewById(R.id.scrollViewDetailsContent);
        // The touch listener returns the detector's result, so a recognised fling consumes the
        // touch and other touches go on to the scroll view.
        scrollView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Stops EpgManager from calling propertyChange on a fragment whose views are being
        // destroyed, which would make rootView lookups fail.
        EpgManager.getInstance(mainActivity).propertyListeners.remove(this);

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // The Up button swaps this fragment for a new EpgNowFragment instead of popping the
            // back stack, records it as the current fragment and pushes it onto
            // MainActivity.fragmentStack.
            case android.R.id.home:
                FragmentTransaction transaction = mainActivity.getFragmentManager().beginTransaction();
                EpgNowFragment nowFragment = new EpgNowFragment();
                // replace removes this fragment from the container; the tag "DETAIL" is attached
                // to the incoming fragment.
                transaction.replace(R.id.fragmentContainer, nowFragment, "DETAIL");
                transaction.commit();
                MainActivity.currentFragment = nowFragment;
                MainActivity.fragmentStack.add(nowFragment);
                // Up navigation is turned off because the now view is a top-level screen.
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        // Clearing the flag makes the next SEARCH_COMPLETED after returning recompute the sheet
        // height, and it blocks expand/collapse until that happens.
        super.onPause();

        // Reset Search completed flag
        searchResultsReady = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refresh fragment
        updateViews();
    }

    /**
     * The cover-shrinking scroll listener is installed only when coverEnabled is already true at
     * this point and the platform is API 23 or newer, because setOnScrollChangeListener on View
     * requires it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (coverEnabled)
        {
            final ScrollView scrollView = view.findViewById(R.id.scrollViewDetailsContent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // scrollValue is the scroll offset as a percentage of half the sheet height; for a
                // sheet of 1000 px and scrollY 250 it is 250*100/500 = 50, so a 600 px cover gets
                // (100-50)/100*600 = 300 px.
                scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                {
                    // Scroll factor detail view
                    int scrollValue = (v.getScrollY() * 100) / (calculateSheetHeight() / 2);

                    if (coverView.getVisibility() == View.VISIBLE)
                    {
                        coverView = rootView.findViewById(R.id.imageViewCover);
                        // Once scrolling passes half the sheet height scrollValue exceeds 100 and
                        // the result goes negative, e.g. scrollY 600 gives 120 and -120 px, which
                        // the check below clamps to 0.
                        int newMargin = (int) ((100 - scrollValue) / 100.0 * coverHeight);

                        if (newMargin < 0)
                        {
                            newMargin = 0;
                        }

                        final int m = newMargin;
                        // The new height is copied into a final local so the posted lambda can use
                        // it; requestLayout is needed because only the params object was changed.
                        mainActivity.runOnUiThread(() ->
                        {
                            final int myHeight = coverHeight;

                            coverView.getLayoutParams().height = m;
                            coverView.requestLayout();
                        });
                    }
                });
            }
        }
    }

    /**
     * Dispatches EpgManager events by property name; SEARCH_COMPLETED and every view refresh are
     * posted to the UI thread, while event data is updated on the calling thread first. Any
     * exception is logged and not rethrown.
     */
    @Override
    public void propertyChange(PropertyChangeEvent aEvent)
    {
        try
        {
            // A detail click only expands the sheet when it is collapsed and search results are
            // ready.
            if ("DETAIL_CLICKED".equals(aEvent.getPropertyName()))
            {
                expandBottomSheet();
            }
            else
            if ("SEARCH_COMPLETED".equals(aEvent.getPropertyName()))
            {
                mainActivity.runOnUiThread(() ->
                {
                    onSearchCompleted(aEvent);
                });
            }
            else
            if ("TIMER_DATA_AVAILABLE".equals(aEvent.getPropertyName()) || "TIMER_REMOVED".equals(aEvent.getPropertyName())
                    || "MOVIE_FILE_MOVED".equals(aEvent.getPropertyName()) || "TIMER_STATE_CHANGED".equals(aEvent.getPropertyName())
                    || "TIMER_CONTENT_CHANGED".equals(aEvent.getPropertyName()))
            {
                // For timer and movie events the new value may be an EventPair (old, new) or a
                // plain EpgEvent; the view is refreshed in every case, even when the value is null
                // or matches neither type.
                if (aEvent.getNewValue() != null)
                {
                    if (aEvent.getNewValue() != null && aEvent.getNewValue() instanceof EventPair)
                    {
                        EventPair ep = (EventPair)aEvent.getNewValue();

                        // The pair applies when its first event matches the selected event, or
                        // when first is null and second matches; e.g. a newly created timer
                        // arrives with first null.
                        if ((ep.first != null && ep.first.isSameEvent(getSelectedEvent())) || ((ep.first == null && ep.second.isSameEvent(getSelectedEvent()))))
                        {
                            ep = (EventPair)aEvent.getNewValue();

                            setEvent(ep.second);
                            // The updated event also goes into the current pager page so that
                            // page's list reflects the change.
                            pagerAdapter.currentPage().addProgram(ep.second);
                        }
                    }
                    else if (aEvent.getNewValue() != null && aEvent.getNewValue() instanceof EpgEvent)
                    {
                        // A bare EpgEvent is taken as the new event without checking that it
                        // matches the one shown.
                        EpgEvent ev = (EpgEvent) aEvent.getNewValue();
                        setEvent(ev);
                    }
                }

                mainActivity.runOnUiThread(() ->
                {
                    refreshFromEvent();
                });
            }
            else
            if ("MOVIE_RENAMED".equals(aEvent.getPropertyName()))
            {
                // Renames the bound event in place; values that are not Strings are ignored but
                // the views are still refreshed.
                if (aEvent.getNewValue() != null && (aEvent.getNewValue() instanceof String))
                {
                    event.setName((String)aEvent.getNewValue());
                }

                mainActivity.runOnUiThread(() ->
                {
                    refreshAfterRename();
                });
            }
            else
            if ("MOVIE_TAGS_CHANGED".equals(aEvent.getPropertyName()))
            {
                // The tag string is stored in genre, which updateViews reads through getGenre for
                // the tags line.
                if (aEvent.getNewValue() != null && (aEvent.getNewValue() instanceof String))
                {
                    event.genre = (String)aEvent.getNewValue();
                }

                mainActivity.runOnUiThread(() ->
                {
                    refreshAfterTagsChange();
                });
            }
        }
        catch (Exception e)
        {
            EpgManager.logError("Error in propertyChange", e);
        }
    }

    /**
     * Binds a new event both to the instance and to the static selectedEvent, and resets per-event
     * state: the pager returns to tab 1 and the sheet stays locked until the next search
     * completes.
     */
    public void setEvent(EpgEvent aEvent)
    {
        Strings.logAppend(Strings.builder("setEvent detailview "), ((aEvent != null) ? aEvent.getDisplayName() : "null"), false, false, false);

        selectedEvent = aEvent;

        // Go to tab 1 if a new event is selected
        DetailPager.selectedTab = 1;
        // Assigned after the static field; getCurrentEvent returns this one whenever it is
        // non-null.
        event = aEvent;
        // Reset Search completed flag
        searchResultsReady = false;
    }

    public void refreshFromEvent()
    {
        updateViews();

        mainActivity.invalidateOptionsMenu();
    }

    public void refreshAfterRename()
    {
        updateViews();

        mainActivity.invalidateOptionsMenu();
    }

    public void refreshAfterTagsChange()
    {
        updateViews();

        mainActivity.invalidateOptionsMenu();
    }

    /**
     * The view and behavior are looked up on the calling thread, while the state check and change
     * run on the UI thread; nothing happens unless the sheet is collapsed and searchResultsReady
     * is true.
     */
    public final void expandBottomSheet()
    {
        final LinearLayout bottomSheetView =  rootView.findViewById(R.id.bottom_sheet);
        final ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(bottomSheetView);

        mainActivity.runOnUiThread(() ->
        {
            // Do only when complete data load is finished
            if (behavior.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED && searchResultsReady)
            {
                // Expand
                behavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /**
     * Rebuilds every view from getCurrentEvent: header, times, picon, description and cover when
     * an event exists, then the bottom sheet and navigation controls in every case. Listeners are
     * set again on each call, and outside the flag-I branch a new DetailPager replaces the static
     * pagerAdapter.
     */
    @SuppressLint("SetTextI18n")
    public void updateViews()
    {
        TextView v;
        EpgEvent selectedEvent;

        EpgManager.log("Refresh view", false, false, false);

        // This local hides the static selectedEvent field for the rest of the method.
        selectedEvent = getCurrentEvent();

        if (selectedEvent != null)
        {
            // Header
            v = rootView.findViewById(R.id.textViewEventTitle);
            final TextView description = rootView.findViewById(R.id.textViewDescription);

            // Sub header
            final TextView eventTime = rootView.findViewById(R.id.textViewEventTime);
            final TextView eventService = rootView.findViewById(R.id.textViewEventService);
            final ImageView icon = rootView.findViewById(R.id.imageViewPicon);

            // The picon is shown only when a bitmap was loaded and the check_usepicons preference,
            // which defaults to true, allows it; otherwise the icon view is removed from the
            // layout.
            Bitmap bmp = EpgManager.getInstance(mainActivity).loadPicon(selectedEvent.getServiceRef());

            if (bmp != null)
            {
                Preferences p = Preferences.peekInstance();

                if (p.getPrefs().getBoolean(p.toProfileKey("check_usepicons"), true))
                {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageBitmap(EpgManager.getInstance(mainActivity).whitenBitmap(bmp, false));
                }
                else
                {
                    icon.setVisibility(View.GONE);
                }
            }
            else
            {
                icon.setVisibility(View.GONE);
            }

            // The event URL is shown before the duration in the service line, and in place of the
            // time when the event has no EPG data.
            String location = selectedEvent.getEventUrl();

            // A display name of "*****" marks a placeholder without EPG data; the title then shows
            // the no-data string and description and service text are cleared.
            boolean noinfo = "*****".equals(selectedEvent.getDisplayName());

            if (noinfo)
            {
                v.setText(R.string.no_epg_data_dummy);
                description.setText("");
                eventService.setText("");
            }
            else
            {
                v.setText(selectedEvent.getDisplayName());

                String detailline = "";

                Preferences p = Preferences.peekInstance();

                // Only one extra line survives: when both the tags and the content-type conditions
                // hold, the content-type assignment below replaces the tags line.
                if (p.getPrefs().getBoolean(p.toProfileKey("check_showtags"), true) && selectedEvent.getGenre().length() > 0)
                {
                    detailline = Strings.builder("\n").append(getString(R.string.tags)).append(" ").append(selectedEvent.getGenre()).toString();
                }

                // The content-type line needs a non-null rating, the check_show_genre preference
                // (default true) and a name from getGenreName.
                if (selectedEvent.rating != null)
                {
                    p = Preferences.peekInstance();

                    if (p.getPrefs().getBoolean(p.toProfileKey("check_show_genre"), true))
                    {
                        String genre = EpgManager.getDefaultInstance().getGenreName(mainActivity, selectedEvent.rating, false);

                        if (genre != null)
                        {
                            detailline = Strings.builder("\n").append(getString(R.string.content_type)).append(": ").append(genre).toString();
                        }
                    }
                }

                // Movie location
                String loc = "";
                // The location line is built from the instance field event, not from the local
                // selectedEvent, so it is empty when only the static event is set.
                if (event != null && event.streamUrl != null && event.streamUrl.length() > 0)
                {
                    loc = getString(R.string.movielocation);
                    String loc_name = event.streamUrl;

                    // replace removes every occurrence of the movie directory, not only the
                    // leading one; e.g. if it returned "/hdd/movie/" then "/hdd/movie/Docs/"
                    // becomes "Docs/".
                    if (loc_name.startsWith(EpgManager.getInstance(mainActivity).getMovieDirectory(true)))
                    {
                        loc_name = loc_name.replace(EpgManager.getInstance(mainActivity).getMovieDirectory(true), "");
                    }

                    // An empty remainder means the movie sits directly in the movie directory and
                    // gets the default-location label; ".Trash" gets the trash label.
                    if (loc_name.length() == 0)
                    {
                        loc_name = getString(R.string.location_default);
                    }
                    else if (loc_name.equals(".Trash"))
                    {
                        loc_name = getString(R.string.trash);
                    }

                    loc = Strings.concat(loc, " ", loc_name);

                    // Drops one trailing slash, so "Docs/" is shown as "Docs".
                    if (loc.endsWith("/"))
                    {
                        loc = loc.substring(0, loc.length() - 1);
                    }
                }

                if (loc != null)
                {
                    detailline = Strings.concat(detailline, "\n", loc);
                }

                if (detailline.length() > 0)
                {
                    detailline = Strings.join("\n", detailline);
                }

                // Layout: display name, a blank line, the short description, then the detail line
                // built above.
                description.setText(selectedEvent.getDisplayName() + "\n\n" + selectedEvent.getShortDescription() + detailline);

                // Integer division drops leftover seconds; 5400 s gives "90" and 89 s gives "1".
                String duration = (selectedEvent.durationSeconds / 60) + " " + mainActivity.getString(R.string.minutes_short);

                if (location != null && location.trim().length() > 0)
                {
                    eventService.setText(location + ", " + duration);
                }
                else
                {
                    eventService.setText(duration);
                }
            }

            // The date text uses formatDate, followed by start and end in local time format; with
            // no end time the time line is left empty.
            if (selectedEvent.endTime != null)
            {
                eventTime.setText(
                        EpgManager.getInstance(mainActivity).formatDate(selectedEvent.startTime, false, false, false, !selectedEvent.hasPath(), false) + " "
                                + EpgDatabase.localTimeFormat().format(selectedEvent.startTime) + " - "
                                + EpgDatabase.localTimeFormat().format(selectedEvent.endTime) + " " + mainActivity.getString(R.string.oclock));
            }
            else
            {
                eventTime.setText("");
            }

            // For a placeholder event the time line is overwritten with the event URL, or cleared
            // when there is none.
            if (noinfo)
            {
                if (selectedEvent.getEventUrl() != null)
                {
                    eventTime.setText(selectedEvent.getEventUrl());
                }
                else
                {
                    eventTime.setText("");
                }
            }

            // Cover
            Preferences p = Preferences.peekInstance();
            boolean isHQ = p.getPrefs().getBoolean(p.toProfileKey("check_use_cover_hq"), false);

            p = Preferences.peekInstance();
            boolean isCover = p.getPrefs().getBoolean(p.toProfileKey("check_show_cover_detail"), true);

            // The cover path runs only when the layout has a cover view, coverEnabled is already
            // true and the check_show_cover_detail preference (default true) is on; otherwise
            // coverEnabled is switched off.
            coverView = rootView.findViewById(R.id.imageViewCover);

            // Enable cover function
            if (coverView != null && coverEnabled && isCover)
            {
                // The cover is read from the database by the event's path; a null result hides the
                // view, zeroes coverHeight and disables covers until setCoverVisible turns them
                // back on.
                Bitmap cover = EpgManager.getInstance(mainActivity).database.getCover(selectedEvent.path, true);

                if (coverView != null)
                {
                    if (cover != null)
                    {
                        coverView.setVisibility(View.VISIBLE);

                        // Limit cover height
                        int maxCoverHeight = (EpgManager.getInstance(mainActivity).getScreenHeight()) / 2;

                        // Covers are not shown taller than half of getScreenHeight(). A
                        // low-quality cover without HD icons is passed to scaleBitmap with three
                        // times its width.
                        if (!isHQ && !EpgManager.getInstance(mainActivity).useHdIcon())
                        {
                            // Without the HQ preference and without HD icons the cover is passed
                            // to scaleBitmap with three times its width before display.
                            cover = Enigma2Client.scaleBitmap(cover, cover.getWidth() * 3);
                        }

                        coverView.setImageBitmap(cover);

                        // Up to 1.2x the image size
                        double h = cover.getHeight();

                        // Target height is 1.2 times the bitmap height, capped at half the screen;
                        // with a 1920 px screen a 400 px bitmap gives 480 and a 900 px bitmap
                        // gives 1080, capped to 960.
                        int layoutHeight = (int) (h * 1.2);
                        if (layoutHeight > maxCoverHeight)
                        {
                            layoutHeight = maxCoverHeight;
                        }

                        coverHeight = layoutHeight;
                        coverView.getLayoutParams().height = coverHeight;
                    }
                    else
                    {
                        coverView.setImageBitmap(null);
                        coverHeight = 0;
                        coverView.setVisibility(View.GONE);
                        coverEnabled = false;
                    }
                }
            }
            else
            {
                if (coverView != null)
                {
                    coverHeight = 0;
                    coverView.setVisibility(View.GONE);
                    coverEnabled = false;
                }
            }
        }

        // Update view pager
        EpgManager.log("Updating viewpager", false, false, false);

        // Everything below runs even when no event is bound, so the sheet, pager and navigation
        // are set up in every case.
        final LinearLayout bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        final ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(bottomSheetView);
        final CustomTitlePageIndicator titlePager = rootView.findViewById(R.id.titlepager_details_sheet);
        final ViewPager viewPager = rootView.findViewById(R.id.viewpager_details_sheet);

        setPageIndicator(titlePager);

        // The indicator is put into detail mode, and tapping its centre item tries to expand the
        // sheet under the same rule as expandBottomSheet.
        titlePager.setAdditionalHeight(30);

        titlePager.setDetailMode(true);
        titlePager.setOnCenterItemClickListener(position -> expandBottomSheet());
        // The handle toggles the sheet between collapsed and expanded, but only once
        // searchResultsReady is true; other states such as dragging are left alone.
        rootView.findViewById(R.id.handle).setOnClickListener(v1 ->
        {
            final LinearLayout bottomSheetView1 = rootView.findViewById(R.id.bottom_sheet);
            final ViewPagerBottomSheetBehavior behavior1 = ViewPagerBottomSheetBehavior.from(bottomSheetView1);
            
            mainActivity.runOnUiThread(() ->
            {
                // Expand
                if (behavior1.getState() == ViewPagerBottomSheetBehavior.STATE_COLLAPSED && searchResultsReady)
                {
                    behavior1.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
                }
                // Collapse
                else if (behavior1.getState() == ViewPagerBottomSheetBehavior.STATE_EXPANDED && searchResultsReady)
                {
                    behavior1.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
                }
            });
        });
        if (EpgManager.getInstance(mainActivity).isFlagI())
        {
            // Hide if flag is set
            bottomSheetView.setVisibility(View.GONE);
        }
        else
        {
            // Collapsed state
            behavior.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
        }

        // The same flag decides between building the full pager here and the reduced branch below,
        // which only wires navigation and queues a NoopTask.
        if (!EpgManager.getInstance(mainActivity).isFlagI())
        {
            titlePager.setCustomSelectedColor(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.color_titlepageindicator_selected_details));

            // Find the parent view that carries the bottom sheet behavior
            View scrollableViewSrc = viewPager;
            View scrollableView = null;

            // Walks up from the view pager until a view whose CoordinatorLayout params carry a
            // ViewPagerBottomSheetBehavior is found, or the parent chain ends in a non-View.
            while (scrollableViewSrc != null)
            {
                final ViewGroup.LayoutParams lp = scrollableViewSrc.getLayoutParams();

                if (lp instanceof CoordinatorLayout.LayoutParams && ((CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof ViewPagerBottomSheetBehavior)
                {
                    // Mark for height calculations
                    scrollableView = scrollableViewSrc;
                    break;
                }

                ViewParent parentHolder = scrollableViewSrc.getParent();

                if (parentHolder != null && parentHolder instanceof View)
                {
                    scrollableViewSrc = (View) parentHolder;
                }
                else
                {
                    scrollableViewSrc = null;
                }
            }

            if (scrollableView != null)
            {
                // The height listener is attached only when such a view was found, so the sheet
                // height follows page changes only inside a matching coordinator layout.
                viewPager.addOnPageChangeListener(new PagerHeightListener(viewPager, scrollableView));
            }

            // Re-reads the event because the cover block above may have run setEvent-independent
            // changes; prev/next handlers capture this value at this moment.
            selectedEvent = getCurrentEvent();

            final ImageView eventIcon = rootView.findViewById(R.id.imageViewEventIcon);

            // Hide event icon
            eventIcon.setVisibility(View.GONE);
            eventIcon.setOnClickListener(v1 ->
            {
                onSettingChanged("movie_icon_short");
            });
            eventIcon.setOnLongClickListener(v1 ->
            {
                onSettingChanged("movie_icon_long");
                return true;
            });
            final ImageView prevImg = rootView.findViewById(R.id.imageViewPrev);
            // Final copy for the lambdas; each later updateViews call installs fresh handlers with
            // the then-current event.
            final EpgEvent finalSelectedEvent1 = selectedEvent;
            prevImg.setOnClickListener(v1 ->
            {
                navigatePrev(finalSelectedEvent1);
            });

            final TextView prevText = rootView.findViewById(R.id.textViewPrevEvent);
            prevText.setText(getPrevEventText());
            prevText.setOnClickListener(v1 ->
            {
                navigatePrev(finalSelectedEvent1);
            });

            final ImageView nextImg = rootView.findViewById(R.id.imageViewNext);
            nextImg.setOnClickListener(v1 ->
            {
                navigateNext(finalSelectedEvent1);
            });

            final TextView nextText = rootView.findViewById(R.id.textViewNextEvent);
            nextText.setText(getNextEventText());
            nextText.setOnClickListener(v1 ->
            {
                navigateNext(finalSelectedEvent1);
            });

            // Arrows and captions are shown only in the direction where the event has a linked
            // neighbour.
            prevImg.setVisibility((selectedEvent != null && selectedEvent.previousEvent != null) ? View.VISIBLE : View.GONE);
            prevText.setVisibility((selectedEvent != null && selectedEvent.previousEvent != null) ? View.VISIBLE : View.GONE);
            nextImg.setVisibility((selectedEvent != null && selectedEvent.nextEvent != null) ? View.VISIBLE : View.GONE);
            nextText.setVisibility((selectedEvent != null && selectedEvent.nextEvent != null) ? View.VISIBLE : View.GONE);

            String title;

            if (selectedEvent != null)
            {
                // The pager title is the display name after stripEpisodeCode; with no event a row
                // of underscores is used instead.
                title = EpgManager.stripEpisodeCode(selectedEvent.getDisplayName());

                // Show timer icon and set correct color
                if (selectedEvent.recording || EpgManager.getInstance(mainActivity).findTimerForEvent(selectedEvent) != null)
                {
                    // Show timer icon for current recordings or the events timer
                    eventIcon.setVisibility(View.VISIBLE);
                    eventIcon.setImageDrawable(EpgManager.getInstance(mainActivity).getThemeDrawable(R.attr.icon_details_timer));

                    Date curTime = new Date();

                    // An event counts as current when now lies strictly between start and end;
                    // current recordings get the active timer colour, other timers the inverse
                    // progress colour.
                    boolean isCurrentEvent = (selectedEvent.startTime != null && selectedEvent.startTime.getTime() < curTime.getTime() && selectedEvent.endTime != null
                            && selectedEvent.endTime.getTime() > curTime.getTime());

                    if (isCurrentEvent)
                    {
                        // Set timer color to recording type
                        eventIcon.setColorFilter(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorListIconTimerActive));
                    }
                    else
                    {
                        eventIcon.setColorFilter(EpgManager.getInstance(mainActivity).getThemeAttrColor(R.attr.colorProgressBarInverse));
                    }
                }
                else
                {
                    // Without a timer or recording, an event with a path gets the movie icon;
                    // otherwise the icon stays hidden from the earlier setVisibility.
                    if (selectedEvent.hasPath())
                    {
                        // Show movie icon
                        eventIcon.setVisibility(View.VISIBLE);
                        eventIcon.setImageDrawable(EpgManager.getInstance(mainActivity).getThemeDrawable(R.attr.icon_details_movie));
                    }
                }
            }
            else
            {
                title = "___________";
            }

            // Reset tab override
            SearchPager.tabOverride = -1;

            // Resets the search pager override and replaces the static adapter, so any previous
            // pager page state is dropped.
            pagerAdapter = new DetailPager(mainActivity, this, title, selectedEvent);
            // Keeps DetailPager.selectedTab in step with the tab the user picks; scroll callbacks
            // are not used.
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    EpgManager.log("Selected tab is: " + position, false, false, false);

                    DetailPager.selectedTab = position;
                }

                @Override
                public void onPageScrolled(int pos, float posOffset, int posOffsetPixels)
                {
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
            viewPager.setAdapter(pagerAdapter);

            // Both the ViewPager and the adapter are moved to tab 1, matching the tab setEvent
            // selects for a new event.
            viewPager.setCurrentItem(1);
            pagerAdapter.setCurrentItem(1, false);
            pageIndicator.setViewPager(viewPager);
        }
        else
        {
            // Flag-I branch: no pager is built and the sheet stays hidden, but prev/next
            // navigation works the same way as above.
            final EpgEvent currentEvent = getCurrentEvent();

            final ImageView eventIcon = rootView.findViewById(R.id.imageViewEventIcon);

            // Hide event icon
            eventIcon.setVisibility(View.GONE);
            final ImageView prevImg = rootView.findViewById(R.id.imageViewPrev);
            prevImg.setOnClickListener(v1 ->
            {
                navigatePrev(currentEvent);
            });

            final TextView prevText = rootView.findViewById(R.id.textViewPrevEvent);
            prevText.setText(getPrevEventText());
            prevText.setOnClickListener(v1 ->
            {
                navigatePrev(currentEvent);
            });

            final ImageView nextImg = rootView.findViewById(R.id.imageViewNext);
            nextImg.setOnClickListener(v1 ->
            {
                navigateNext(currentEvent);
            });

            final TextView nextText = rootView.findViewById(R.id.textViewNextEvent);
            nextText.setText(getNextEventText());
            nextText.setOnClickListener(v1 ->
            {
                navigateNext(currentEvent);
            });

            prevImg.setVisibility((currentEvent != null && currentEvent.previousEvent != null) ? View.VISIBLE : View.GONE);
            prevText.setVisibility((currentEvent != null && currentEvent.previousEvent != null) ? View.VISIBLE : View.GONE);
            nextImg.setVisibility((currentEvent != null && currentEvent.nextEvent != null) ? View.VISIBLE : View.GONE);
            nextText.setVisibility((currentEvent != null && currentEvent.nextEvent != null) ? View.VISIBLE : View.GONE);

            // Queues a no-op task at NORMAL_BEFORE priority on the shared TaskManager.
            final BaseTask t = new NoopTask("Wait", BaseTask.TaskPriority.NORMAL_BEFORE);

            TaskManager.getInstance(mainActivity).addTask(t);
        }
    }

    /**
     * Get the events of the current page, or a list holding the selected event.
     */
    @Override
    public List<EpgEvent> getEvents()
    {
        // Uses the current pager page when it holds at least one program; otherwise returns a new
        // list holding only the selected event, or an empty list when there is none.
        if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
        {
            return pagerAdapter.currentPage().getPrograms();
        }
        else
        {
            final List<EpgEvent> l = new ArrayList<>();

            if (getSelectedEvent() != null)
            {
                l.add(getSelectedEvent());
            }

            return l;
        }
    }

    /**
     * Sets the bottom margin for hasBottomMargin and, once per event, sizes the sheet from the row
     * count in the event's new value before unlocking expand and collapse.
     */
    public void onSearchCompleted(PropertyChangeEvent p)
    {
        try
        {
            LinearLayout bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
            ScrollView scrollView = rootView.findViewById(R.id.scrollViewDetailsContent);
            final View tableRowDetailsContent = rootView.findViewById(R.id.tableRowDetailsContent);

            // The margin is reapplied on every call, even after the sheet has been sized.
            if (hasBottomMargin)
            {
                int navigationHeight = mainActivity.getSupportActionBar().getHeight() + getStatusBarHeight();

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.findViewById(R.id.mainLayoutView).getLayoutParams();
                params.setMargins(0, 0, 0, navigationHeight);
            }
            else
            {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.findViewById(R.id.mainLayoutView).getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }

            String s = "Updating SEARCH_COMPLETED " + searchResultsReady;

            if (!searchResultsReady)
            {
                // The new value must be an Integer; a null value fails when unboxed and the catch
                // below logs it.
                Integer maxRows = (Integer) p.getNewValue();
                s = "Updating searchMaxRows " + maxRows;

                // 78 dp per row plus 60 dp, plus 2 dp per row; e.g. at density 2.0 and 3 rows the
                // first term is 2*78*3 = 468 px, plus dpToPx(60) and 3*dpToPx(2).
                int height = (int) (getAppResources().getDisplayMetrics().density * 78.0F * maxRows) + EpgManager.dpToPx(60);
                height = maxRows * EpgManager.dpToPx(2) + height;

                // Capped at the details scroll view's current height so the sheet cannot grow past
                // the visible content area.
                if (height > scrollView.getHeight())
                {
                    height = scrollView.getHeight();
                }

                // Zero rows overrides the cap and always gives a fixed 50 dp sheet.
                if (maxRows == 0)
                {
                    height = EpgManager.dpToPx(50);
                }

                bottomSheetView.getLayoutParams().height = height;
                bottomSheetView.setMinimumHeight(height);

                s = "Bottom Sheet size: " + height + " / " + tableRowDetailsContent.getHeight() + " Max rows: " + maxRows;

                // Set last, so an exception during sizing leaves the sheet locked.
                searchResultsReady = true;
            }
        }
        catch (Exception e)
        {
            EpgManager.logError("Exception in FragmentEventDetail.run", e);
        }
    }

    /**
     * Sheet height is what remains of the display height after status bar, action bar, nav row,
     * title and details layouts and a 50 dp bottom margin; e.g. 1920 - 48 - 112 - 100 - 150 - 200
     * - 100 = 1210 px with a 100 px margin.
     */
    public int calculateSheetHeight()
    {
        final View titleLayout = rootView.findViewById(R.id.layoutTitle);
        final View detailsLayout = rootView.findViewById(R.id.layoutDetails);
        final View nav = rootView.findViewById(R.id.layoutNav);

        final Point size = EpgManager.getInstance(mainActivity).getDisplaySize(mainActivity);

        int actionBarHeight = mainActivity.getSupportActionBar().getHeight();
        int statusHeight = getStatusBarHeight();
        final int bottomSheetMargin = EpgManager.dpToPx(50);

        Strings.builder("Height: ").append(size.y).toString();
        String actionBarText = "Actionbar: " + actionBarHeight;
        String statusBarText = "Statusbar: " + statusHeight;
        String titleText = "Title: " + titleLayout.getHeight();
        String detailsText = "Details: " + detailsLayout.getHeight();
        String navText = "Nav: " + nav.getHeight();
        String bottomSheetText = "BottomSheet: " + bottomSheetMargin;

        // The layout heights are 0 before the first layout pass, so an early call yields a larger
        // value; the result can be negative on small displays.
        return size.y - statusHeight - actionBarHeight - nav.getHeight() - titleLayout.getHeight() - detailsLayout.getHeight() - bottomSheetMargin;
    }

    public int getStatusBarHeight()
    {
        // Devices whose Build.DEVICE contains "_cheets" start from a 36 dp offset; the system
        // status_bar_height dimension is added when it resolves.
        int statusHeight;

        // Extra offset on Chrome OS devices
        if (Build.DEVICE.contains("_cheets"))
        {
            statusHeight = EpgManager.dpToPx(36);
        }
        else
        {
            statusHeight = 0;
        }

        // Lookup status_bar_height
        try
        {
            // A missing identifier (id 0) or any lookup exception leaves the offset alone, so the
            // result is 0 on ordinary devices without the resource.
            int id = getAppResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0)
            {
                statusHeight += getResources().getDimensionPixelSize(id);
            }
        }
        catch (Exception e)
        {
        }

        return statusHeight;
    }

    /**
     * The next caption comes from the adapter's subtitle and the previous caption below from its
     * title; both are empty without an adapter.
     */
    public String getNextEventText()
    {
        if (listAdapter != null)
        {
            return listAdapter.getSubtitle();
        }
        else
        {
            return "";
        }
    }

    public String getPrevEventText()
    {
        if (listAdapter != null)
        {
            return listAdapter.getTitle();
        }
        else
        {
            return "";
        }
    }

    /**
     * Prefers the first program of the current pager page, so after a search this can differ from
     * the event that was bound; otherwise it falls back to getCurrentEvent.
     */
    @Override
    public EpgEvent getSelectedEvent()
    {
        EpgEvent ret = null;

        if (pagerAdapter != null && pagerAdapter.currentPage() != null && pagerAdapter.currentPage().getPrograms().size() > 0)
        {
            EpgManager.log("Selected event for pageIdx: " + pagerAdapter.getCurrentItem() + " -> " + ((pagerAdapter.currentPage().getListView() != null) ? pagerAdapter.currentPage().getListView().getId() : "") + pagerAdapter.currentPage().getPrograms().get(0), false, false, false);

            return pagerAdapter.currentPage().getPrograms().get(0);
        }
        else
        {
            ret = getCurrentEvent();
        }

        return ret;
    }

    /**
     * Returns the instance event when set, otherwise the static selectedEvent, which may belong to
     * a different instance or be null.
     */
    public final EpgEvent getCurrentEvent()
    {
        EpgEvent res = null;

        if (this.event != null)
        {
            res = this.event;
        }
        else
        {
            res = selectedEvent;
        }

        return res;
    }

    /**
     * Lets the pager reset its current page when an action completes; does nothing before the
     * first updateViews creates an adapter.
     */
    @Override
    public void finishAction()
    {
        if (pagerAdapter != null)
        {
            pagerAdapter.resetCurrentPage();
        }
    }

    @Override
    public View getContentView()
    {
        return rootView;
    }

    @Override
    public String getTitle()
    {
        return mainActivity.getString(R.string.details);
    }

    /**
     * Asks the adapter for the next event by the given event's channel number; when one exists it
     * is bound, the cover is enabled only for events with a path, the views are rebuilt and
     * listeners are told to refresh the options menu.
     */
    public void navigateNext(EpgEvent selectedEvent)
    {
        if (listAdapter != null)
        {
            EpgEvent ev = listAdapter.getNextEvent(selectedEvent.channelNumber);

            if (ev != null)
            {
                setEvent(ev);
                setCoverVisible(ev.hasPath());
                updateViews();
                EpgManager.getInstance(mainActivity).notifyListeners("INVALIDATE_OPTIONS_MENU", null);
            }
        }
    }

    /**
     * Mirror of navigateNext using getPreviousEvent; no adapter or no previous event leaves the
     * screen unchanged.
     */
    public final void navigatePrev(EpgEvent selectedEvent)
    {
        if (listAdapter != null)
        {
            EpgEvent ev = listAdapter.getPreviousEvent(selectedEvent.channelNumber);

            if (ev != null)
            {
                setEvent(ev);
                setCoverVisible(ev.hasPath());
                updateViews();
                EpgManager.getInstance(mainActivity).notifyListeners("INVALIDATE_OPTIONS_MENU", null);
            }
        }
    }

    /**
     * Reads an integer preference with -2 as the not-set marker; values 0 to 3 pick one of four
     * external open actions, and any other value does nothing.
     */
    public void onSettingChanged(String aPrefId)
    {
        int option = Preferences.peekInstance().getInt2(aPrefId, -2);

        if (option != -2)
        {
            if (option == 0)
            {
                openYoutube();
            }
            else if (option == 1)
            {
                openImdb();
            }
            else if (option == 2)
            {
                openMovieMate();
            }
            else if (option == 3)
            {
                openSeriesMate();
            }
        }
    }

    /**
     * Only hides the cover view directly; turning covers on takes effect at the next updateViews,
     * which shows the view when a bitmap is found.
     */
    public void setCoverVisible(boolean b)
    {
        coverEnabled = b;

        if (rootView != null)
        {
            coverView = rootView.findViewById(R.id.imageViewCover);

            if (coverView != null && b == false)
            {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the adapter and, when both it and an event are present, rebinds event to the
     * adapter's own instance: by channel number when one is set, otherwise through replaceProgram
     * if findEventFallback is true. A null match keeps the current event.
     */
    public void setListAdapter(MagazineCallbacks anActiveEvent, boolean findEventFallback)
    {
        if (anActiveEvent != null && event != null)
        {
            EpgManager.log("setListAdapter " + anActiveEvent.getCurrentDateText() + " " + ((anActiveEvent.getListView() != null) ? anActiveEvent.getListView().getId() : ""), false, false, false);

            EpgEvent ev = null;

            if (event.channelNumber != null)
            {
                ev = anActiveEvent.getItemAt(event.channelNumber);
            }
            else if (findEventFallback)
            {
                ev = anActiveEvent.replaceProgram(event);
                Strings.logAppend(Strings.builder("setListAdapter fallback event "), ((event != null) ? event.getDisplayName() : "null"), false, false, false);
            }

            if (ev != null)
            {
                EpgManager.log("setListAdapter event " + ev.getDisplayName(), false, false, false);
                event = ev;
            }
        }

        // Assigned in every case, so passing null clears the adapter and disables navigation.
        listAdapter = anActiveEvent;
    }

    /**
     * Turns a mainly horizontal fling into navigation: swiping right goes to the previous event,
     * swiping left to the next.
     */
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;
            try
            {
                // Example: a touch going from x=300 to x=120 with y moving 40 gives diffX=-180,
                // which beats |diffY| and the 100 px threshold and, with enough speed, navigates
                // to the next event.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    // Both the distance (over 100 px) and the horizontal velocity (over 100) must
                    // pass; slower or shorter flings fall through to scrolling.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100)
                    {
                        if (diffX > 0)
                        {
                            // Navigation requires a linked neighbour on the bound event; the fling
                            // counts as handled even when there is none.
                            if (event != null && event.previousEvent != null)
                            {
                                navigatePrev(event);
                            }
                        }
                        else
                        {
                            if (event != null && event.nextEvent != null)
                            {
                                navigateNext(event);
                            }
                        }
                        result = true;
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }

            return result;
        }
    }
}
