/*
 * Builds the view-settings dialog for whichever page it was opened from. It loads each option's
 * current value from profile-scoped preferences and hides the options that do not apply to that
 * page. setPage has to be called before onCreateDialog runs, because every branch there tests the
 * page's type. The widgets are looked up once in the inflated layout and handed to the OK listener
 * and three checkbox click listeners, so those listeners work on the same objects this method
 * fills in. Cancel goes to a separate listener, and nothing is written to preferences in this
 * file.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableRow;

import app.util.Strings;
import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.epg.pager.EpgNowFragment;
import app.epg.single.EpgSingleFragment;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerFragment;
import app.movies.adapter.MoviesFragment;
import nowplaying.NowPlayingFragment;
import app.remote.RemoteControlFragment;
import d.a.a.screenshot.ScreenshotFragment;
import app.zapper.ZapFragment;

import de.zenrotec.dreamepg.free.R;

/**
 * Holds one piece of state, the page. Every widget lives only inside a single onCreateDialog call
 * and is reached later only through the listeners built there.
 */
public class ViewSettingsDialog extends BaseDialogFragment {

    /**
     * Read by every visibility test in onCreateDialog. A page that matches none of those tests
     * gets a dialog with most page-specific options hidden.
     */
    public DreamFragment mPage;

    /**
     * Returns the page the dialog was opened for; it is null until setPage is called.
     */
    public DreamFragment getPage() {
        return mPage;
    }

    /**
     * Only stores the reference, with no null check. A new page takes effect only the next time
     * onCreateDialog runs.
     */
    public void setPage(DreamFragment mPage) {
        this.mPage = mPage;
    }

    /**
     * Works in three stages: look up every widget, build the AlertDialog whose listeners hold
     * those widgets, then for each option group test the page type. For each group it either loads
     * the stored value and makes the widget visible, or hides it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One layout holds the controls for every page type; the page tests below decide which of
        // them the user sees.
        View inflatedView = Strings.inflate(this, R.layout.fragment_dialog_view, null);
        CheckBox showChannelNumberCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxChannelNumber);
        CheckBox showChannelNameCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxChannelName);
        CheckBox showAfterCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowAfter);
        CheckBox showProgressCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowProgressbar);
        CheckBox showMovieCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowMovieIcon);
        CheckBox alwaysShowDescCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxAlwaysShowDesc);
        CheckBox showTunerStateCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowTunerState);
        CheckBox showPreviewCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxPreview);
        CheckBox showOSDCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowVideo);
        CheckBox showExtendedOSDCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowOSD);
        CheckBox fitScreenOSDCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxFitScreen);
        CheckBox daySelectionCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxDaySelector);
        CheckBox showFABCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowFAB);
        CheckBox showCardviewCheckbox = (CheckBox) inflatedView.findViewById(R.id.checkBoxShowCards);
        // Spinner positions are set from stored integers, some with an offset added, so the
        // position shown is not always the stored number.
        Spinner pBackgroundSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_picon_background);
        Spinner pSizeSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_picon_size);
        Spinner pBackgroundTimelineSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_picon_background_timeline);
        Spinner pShortclickSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_picon_shortclick);
        Spinner pLongclickSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_picon_longclick);
        Spinner eventPopupSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_eventPopup);
        Spinner timelineFontSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_timelineFont);
        Spinner timelineRowHeightSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_timelineRowHeight);
        Spinner timelineRowWidthSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_timelineRowWidth);
        Spinner textSizeSpinner = (Spinner) inflatedView.findViewById(R.id.spinner_textsize);
        // Several options span two table rows, a plain one and one suffixed 2; each such pair is
        // shown or hidden together below.
        TableRow tableRowPIconBackground = (TableRow) inflatedView.findViewById(R.id.layoutPiconBackground);
        TableRow tableRowPIconBackground2 = (TableRow) inflatedView.findViewById(R.id.layoutPiconBackground2);
        TableRow tableRowPIconBackgroundTimeline = (TableRow) inflatedView.findViewById(R.id.layoutPiconBackgroundTimeline);
        TableRow tableRowPIconBackgroundTimeline2 = (TableRow) inflatedView.findViewById(R.id.layoutPiconBackgroundTimeline2);
        TableRow tableRowPIconShortClick = (TableRow) inflatedView.findViewById(R.id.layoutPiconShortClick);
        TableRow tableRowPIconShortClick2 = (TableRow) inflatedView.findViewById(R.id.layoutPiconShortClick2);
        TableRow tableRowPIconLongClick = (TableRow) inflatedView.findViewById(R.id.layoutPiconLongClick);
        TableRow tableRowPIconLongClick2 = (TableRow) inflatedView.findViewById(R.id.layoutPiconLongClick2);
        TableRow tableRowTimelineFont = (TableRow) inflatedView.findViewById(R.id.layoutTimelineFont);
        TableRow tableRowTimelineFont2 = (TableRow) inflatedView.findViewById(R.id.layoutTimelineFont2);
        TableRow tableRowTimelineRowHeight = (TableRow) inflatedView.findViewById(R.id.layoutTimelineRowHeight);
        TableRow tableRowTimelineRowHeight2 = (TableRow) inflatedView.findViewById(R.id.layoutTimelineRowHeight2);
        TableRow tableRowTimelineRowSizeWidth = (TableRow) inflatedView.findViewById(R.id.layoutTimelineColWidth);
        TableRow tableRowTimelineRowSizeWidth2 = (TableRow) inflatedView.findViewById(R.id.layoutTimelineRowWidth2);
        TableRow layoutTimelineEventPopup = (TableRow) inflatedView.findViewById(R.id.layoutTimelineEventPopup);
        TableRow layoutEventPopup = (TableRow) inflatedView.findViewById(R.id.layoutEventPopup);
        TableRow layoutPiconWidth = (TableRow) inflatedView.findViewById(R.id.layoutPiconSize);
        TableRow layoutPiconWidth2 = (TableRow) inflatedView.findViewById(R.id.layoutPiconSize2);
        TableRow layoutTextWidth = (TableRow) inflatedView.findViewById(R.id.layoutTextSize);
        TableRow layoutTextWidth2 = (TableRow) inflatedView.findViewById(R.id.layoutTextSize2);

        // The video and OSD checkboxes each get a listener holding both of them, and the preview
        // checkbox gets one holding all three. These are click listeners, so they run on user
        // clicks and not on the setChecked calls further down.
        showOSDCheckbox.setOnClickListener(new FirstCheckBoxEnforcer(this, showExtendedOSDCheckbox, showOSDCheckbox));
        showExtendedOSDCheckbox.setOnClickListener(new SecondCheckBoxEnforcer(this, showExtendedOSDCheckbox, showOSDCheckbox));
        showPreviewCheckbox.setOnClickListener(new CheckBoxGroupToggler(this, showPreviewCheckbox, showOSDCheckbox, showExtendedOSDCheckbox));

        // create() runs before any checkbox or spinner is loaded. The save listener receives the
        // widget objects themselves rather than their current values, so the states loaded below
        // are the ones it holds. The widgets are positional arguments, and several share a type,
        // so a swapped pair would still compile; the order has to match the
        // ViewSettingsSaveListener constructor. showMovieCheckbox is not passed.
        AlertDialog d = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this)).setTitle(R.string.view_settings_title).setView(inflatedView).setCancelable(true)
                .setPositiveButton(R.string.ok, new ViewSettingsSaveListener(this, showProgressCheckbox, pBackgroundSpinner, pShortclickSpinner, pLongclickSpinner, showAfterCheckbox, showChannelNumberCheckbox, showChannelNameCheckbox, pSizeSpinner, textSizeSpinner, timelineFontSpinner, timelineRowHeightSpinner, alwaysShowDescCheckbox, showTunerStateCheckbox, daySelectionCheckbox, showFABCheckbox, pBackgroundTimelineSpinner, eventPopupSpinner, timelineRowWidthSpinner, showPreviewCheckbox, showOSDCheckbox, showExtendedOSDCheckbox, fitScreenOSDCheckbox, showCardviewCheckbox))
                .setNegativeButton(R.string.cancel, new ViewSettingsCancelListener(this)).create();

        // Fit-to-screen exists only on the remote control page; on every other page it is hidden
        // and left unloaded.
        if (mPage instanceof RemoteControlFragment) {
            fitScreenOSDCheckbox.setVisibility(View.VISIBLE);
            // Default is false; the helper gets the preferences, the profile key, that default and
            // the checkbox.
            Strings.setCheckedFromPreference(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("remotecontrol_fit"), false, fitScreenOSDCheckbox);
        } else
            fitScreenOSDCheckbox.setVisibility(View.GONE);

        // The four video-capable pages share the preview, video and extended OSD checkboxes, but
        // each reads its own keys, formed with a page suffix: remote, zap, nowplaying or
        // screenshot. Every one of these keys defaults to true.
        if ((mPage instanceof RemoteControlFragment) || (mPage instanceof ZapFragment)
                || (mPage instanceof NowPlayingFragment) || (mPage instanceof ScreenshotFragment)) {
            if (mPage instanceof RemoteControlFragment) {
                String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_showpreview_remote");
                // Each getBoolean default applies only when nothing is stored under the profile
                // key.
                boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
                showPreviewCheckbox.setChecked(checked);

                id = Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_video_remote");
                checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
                showOSDCheckbox.setChecked(checked);

                Strings.setCheckedFromPreference(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_osd_remote"), true, showExtendedOSDCheckbox);

            } else if (mPage instanceof ZapFragment) {
                String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_showpreview_zap");
                boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
                showPreviewCheckbox.setChecked(checked);

                id = Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_video_zap");
                checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
                showOSDCheckbox.setChecked(checked);

                Strings.setCheckedFromPreference(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_osd_zap"), true, showExtendedOSDCheckbox);
            } else if (mPage instanceof NowPlayingFragment) {
                String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_showpreview_nowplaying");
                boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
                showPreviewCheckbox.setChecked(checked);

                id = Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_video_nowplaying");
                checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
                showOSDCheckbox.setChecked(checked);

                Strings.setCheckedFromPreference(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_osd_nowplaying"), true, showExtendedOSDCheckbox);
            } else if (mPage instanceof ScreenshotFragment) {
                // Screenshots have no preview option, so only the video and OSD keys are read and
                // the preview checkbox stays unloaded.
                String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_video_screenshot");
                boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
                showOSDCheckbox.setChecked(checked);

                Strings.setCheckedFromPreference(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("check_screen_osd_screenshot"), true, showExtendedOSDCheckbox);
            }

            // Hides preview for screenshots, matching the missing preview key above; the other
            // three pages show it.
            if (mPage instanceof ScreenshotFragment)
                showPreviewCheckbox.setVisibility(View.GONE);
            else
                showPreviewCheckbox.setVisibility(View.VISIBLE);

            // Video and OSD checkboxes are shown on all four pages, screenshot included.
            showOSDCheckbox.setVisibility(View.VISIBLE);
            showExtendedOSDCheckbox.setVisibility(View.VISIBLE);

        } else {
            // On any other page the whole video group is hidden, and its checkboxes keep whatever
            // checked state the layout gave them.
            showPreviewCheckbox.setVisibility(View.GONE);
            showOSDCheckbox.setVisibility(View.GONE);
            showExtendedOSDCheckbox.setVisibility(View.GONE);
        }

        // Only fragments with progress bar
        if ((mPage instanceof EpgNowFragment)
                || (mPage instanceof EpgSingleFragment)
                || (mPage instanceof MoviesFragment)) {
            // The three pages read the same base key, check_show_progress, with default true,
            // rather than one key per page.
            String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_show_progress");
            boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
            showProgressCheckbox.setChecked(checked);
            showProgressCheckbox.setVisibility(View.VISIBLE);
        } else
            showProgressCheckbox.setVisibility(View.GONE);

        // Picon background appears on the now, movies and timer pages; timeline and magazine have
        // their own background spinner further down.
        if ((mPage instanceof EpgNowFragment) || (mPage instanceof MoviesFragment) || (mPage instanceof TimerFragment)) {
            // Background choice is stored as the spinner position itself, with no offset, so the
            // default 0 selects the first entry.
            pBackgroundSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("picon_background", 0));
            tableRowPIconBackground.setVisibility(View.VISIBLE);
            tableRowPIconBackground2.setVisibility(View.VISIBLE);
        } else {
            tableRowPIconBackground.setVisibility(View.GONE);
            tableRowPIconBackground2.setVisibility(View.GONE);
        }

        if ((mPage instanceof EpgNowFragment) || (mPage instanceof MoviesFragment) || (mPage instanceof TimerFragment) || (mPage instanceof TimelineFragment) || (mPage instanceof EpgMagazineFragment)) {
            // Short and long click default to positions 1 and 2. These two spinners are shown for
            // five page types, a wider set than the background spinner above.
            pShortclickSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("picon_short_click", 1));
            pLongclickSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("picon_long_click", 2));
            tableRowPIconShortClick.setVisibility(View.VISIBLE);
            tableRowPIconLongClick.setVisibility(View.VISIBLE);
            tableRowPIconShortClick2.setVisibility(View.VISIBLE);
            tableRowPIconLongClick2.setVisibility(View.VISIBLE);
        } else {
            tableRowPIconShortClick.setVisibility(View.GONE);
            tableRowPIconLongClick.setVisibility(View.GONE);
            tableRowPIconShortClick2.setVisibility(View.GONE);
            tableRowPIconLongClick2.setVisibility(View.GONE);
        }

        // The movie icon option is loaded but always stays hidden
        if ((mPage instanceof EpgNowFragment) || (mPage instanceof EpgSingleFragment) || (mPage instanceof TimerFragment) || (mPage instanceof TimelineFragment)) {
            String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_show_movie");
            boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
            showMovieCheckbox.setChecked(checked);
            showMovieCheckbox.setVisibility(View.GONE);
        } else
            showMovieCheckbox.setVisibility(View.GONE);

        if ((mPage instanceof EpgNowFragment) || (mPage instanceof TimerFragment)
                || (mPage instanceof MoviesFragment)) {
            // Channel name and picon size appear together on the now, timer and movies pages;
            // channel name defaults to off.
            String id = Preferences.getInstance(getHostActivity()).toProfileKey("show_channel_name");
            boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, false);
            showChannelNameCheckbox.setChecked(checked);
            showChannelNameCheckbox.setVisibility(View.VISIBLE);

            // Picon size is stored one lower than its spinner position: a stored 0 selects
            // position 1, and the first entry corresponds to a stored -1.
            pSizeSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("picon_size", 0) + 1);
            pSizeSpinner.setVisibility(View.VISIBLE);
            layoutPiconWidth.setVisibility(View.VISIBLE);
            layoutPiconWidth2.setVisibility(View.VISIBLE);
        } else {
            showChannelNameCheckbox.setVisibility(View.GONE);
            pSizeSpinner.setVisibility(View.GONE);
            layoutPiconWidth.setVisibility(View.GONE);
            layoutPiconWidth2.setVisibility(View.GONE);
        }

        if ((mPage instanceof EpgNowFragment) || (mPage instanceof TimerFragment)
                || (mPage instanceof MoviesFragment) || (mPage instanceof EpgSingleFragment)) {
            // Text size uses the same +1 shift, so the default 0 selects the second entry. Unlike
            // picon size, it is also offered on the single-event page.
            textSizeSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("textsize", 0) + 1);
            textSizeSpinner.setVisibility(View.VISIBLE);
            layoutTextWidth.setVisibility(View.VISIBLE);
            layoutTextWidth2.setVisibility(View.VISIBLE);
        } else {
            textSizeSpinner.setVisibility(View.GONE);
            layoutTextWidth.setVisibility(View.GONE);
            layoutTextWidth2.setVisibility(View.GONE);
        }

        // Two options exist only on the now page: show-after, default on, and channel number,
        // default off.
        if (mPage instanceof EpgNowFragment) {
            String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_show_after");
            boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
            showAfterCheckbox.setChecked(checked);
            showAfterCheckbox.setVisibility(View.VISIBLE);

            id = Preferences.getInstance(getHostActivity()).toProfileKey("show_channel_number");
            checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, false);
            showChannelNumberCheckbox.setChecked(checked);
            showChannelNumberCheckbox.setVisibility(View.VISIBLE);
        } else {
            showAfterCheckbox.setVisibility(View.GONE);
            showChannelNumberCheckbox.setVisibility(View.GONE);
        }

        // Card view is offered only on the single-event page and defaults to off.
        if (mPage instanceof EpgSingleFragment) {
            String id = Preferences.getInstance(getHostActivity()).toProfileKey("use_cardview");
            boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, false);
            showCardviewCheckbox.setChecked(checked);
            showCardviewCheckbox.setVisibility(View.VISIBLE);
        } else {
            showCardviewCheckbox.setVisibility(View.GONE);
        }

        // Timeline and magazine pages share the font, row height, picon background and event popup
        // widgets but read different keys. The same spinner therefore means a timeline setting on
        // one page and a magazine setting on the other.
        if (mPage instanceof TimelineFragment) {
            // Event popup click uses one key, eventpopup_click, for both timeline and magazine,
            // with default position 1.
            eventPopupSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("eventpopup_click", 1));
            // The font is read through peekInstance and getIntValue with the plain key, not
            // getProfileInt, and shifted by two. Version group A defaults to 8, shown at position
            // 10; other versions default to 2, shown at position 4.
            timelineFontSpinner.setSelection(Preferences.peekInstance().getIntValue("timeline_font", EpgManager.getInstance(getHostActivity()).isVersionGroupA() ? 8 : 2) + 2);
            // Row height uses a +1 shift with a version-dependent default: group A stores 0, shown
            // at position 1; others store 1, shown at position 2.
            timelineRowHeightSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("timeline_height",
                    EpgManager.getInstance(getHostActivity()).isVersionGroupA() ? 0 : 1) + 1);
            // Timeline picon background has its own key, default 0, used directly as the position.
            pBackgroundTimelineSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("picon_background_timeline", 0));
            String id = Preferences.getInstance(getHostActivity()).toProfileKey("timeline_desc");
            // The always-show-description default is the version group test itself: on for group A
            // and off otherwise.
            boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, EpgManager.getInstance(getHostActivity()).isVersionGroupA());
            alwaysShowDescCheckbox.setChecked(checked);

            id = Preferences.getInstance(getHostActivity()).toProfileKey("check_show_timerline");
            checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, false);
            showTunerStateCheckbox.setChecked(checked);

            // Day selection has separate timeline and magazine keys, both defaulting to on.
            id = Preferences.getInstance(getHostActivity()).toProfileKey("check_show_dayselection_timeline");
            checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
            daySelectionCheckbox.setChecked(checked);

            // The FAB key check_show_fab is the same for the timeline and magazine pages.
            Strings.setCheckedFromPreference(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("check_show_fab"), true, showFABCheckbox);

            alwaysShowDescCheckbox.setVisibility(View.VISIBLE);
            showTunerStateCheckbox.setVisibility(View.VISIBLE);
            daySelectionCheckbox.setVisibility(View.VISIBLE);
            tableRowTimelineFont.setVisibility(View.VISIBLE);
            tableRowTimelineRowHeight.setVisibility(View.VISIBLE);
            tableRowPIconBackgroundTimeline.setVisibility(View.VISIBLE);
            tableRowTimelineFont2.setVisibility(View.VISIBLE);
            tableRowTimelineRowHeight2.setVisibility(View.VISIBLE);
            tableRowPIconBackgroundTimeline2.setVisibility(View.VISIBLE);

            // Timeline has no column-width option, so the width rows stay hidden and
            // timelineRowWidthSpinner is not loaded here.
            tableRowTimelineRowSizeWidth.setVisibility(View.GONE);
            tableRowTimelineRowSizeWidth2.setVisibility(View.GONE);


            eventPopupSpinner.setVisibility(View.VISIBLE);
            layoutTimelineEventPopup.setVisibility(View.VISIBLE);
            layoutEventPopup.setVisibility(View.VISIBLE);
        } else if (mPage instanceof EpgMagazineFragment) {
            eventPopupSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("eventpopup_click", 1));
            // Magazine font uses the same +2 shift and version defaults as the timeline font, read
            // from magazine_font.
            timelineFontSpinner.setSelection(Preferences.peekInstance().getIntValue("magazine_font", EpgManager.getInstance(getHostActivity()).isVersionGroupA() ? 8 : 2) + 2);
            // Unlike timeline height, magazine height and width are stored as raw spinner
            // positions with no shift, default 1 each.
            timelineRowHeightSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("magazine_height", 1));
            timelineRowWidthSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("magazine_width", 1));
            // Magazine picon background has its own key, separate from the timeline's, but fills
            // the same spinner.
            pBackgroundTimelineSpinner.setSelection(Preferences.getInstance(getHostActivity()).getProfileInt("picon_background_magazine", 0));

            String id = Preferences.getInstance(getHostActivity()).toProfileKey("check_show_dayselection_magazine");
            boolean checked = Preferences.getInstance(getHostActivity()).getPrefs().getBoolean(id, true);
            daySelectionCheckbox.setChecked(checked);

            Strings.setCheckedFromPreference(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("check_show_fab"), true, showFABCheckbox);

            // The magazine page offers no always-show-description or tuner-state option; those
            // checkboxes are hidden and not loaded.
            alwaysShowDescCheckbox.setVisibility(View.GONE);
            daySelectionCheckbox.setVisibility(View.VISIBLE);
            showTunerStateCheckbox.setVisibility(View.GONE);
            tableRowTimelineFont.setVisibility(View.VISIBLE);
            tableRowTimelineRowHeight.setVisibility(View.VISIBLE);
            tableRowPIconBackgroundTimeline.setVisibility(View.VISIBLE);
            tableRowTimelineFont2.setVisibility(View.VISIBLE);
            tableRowTimelineRowHeight2.setVisibility(View.VISIBLE);
            tableRowPIconBackgroundTimeline2.setVisibility(View.VISIBLE);

            // Width rows are shown only for the magazine, the one page whose width spinner was
            // loaded above.
            tableRowTimelineRowSizeWidth.setVisibility(View.VISIBLE);
            tableRowTimelineRowSizeWidth2.setVisibility(View.VISIBLE);

            eventPopupSpinner.setVisibility(View.VISIBLE);
            layoutTimelineEventPopup.setVisibility(View.VISIBLE);
            layoutEventPopup.setVisibility(View.VISIBLE);
        } else {
            // Other pages hide the timeline and magazine controls, the FAB checkbox and the event
            // popup spinner.
            alwaysShowDescCheckbox.setVisibility(View.GONE);
            daySelectionCheckbox.setVisibility(View.GONE);
            showFABCheckbox.setVisibility(View.GONE);
            showTunerStateCheckbox.setVisibility(View.GONE);
            tableRowTimelineFont.setVisibility(View.GONE);
            tableRowTimelineRowHeight.setVisibility(View.GONE);
            tableRowPIconBackgroundTimeline.setVisibility(View.GONE);
            tableRowTimelineFont2.setVisibility(View.GONE);
            tableRowTimelineRowHeight2.setVisibility(View.GONE);
            tableRowPIconBackgroundTimeline2.setVisibility(View.GONE);

            tableRowTimelineRowSizeWidth.setVisibility(View.GONE);
            tableRowTimelineRowSizeWidth2.setVisibility(View.GONE);

            eventPopupSpinner.setVisibility(View.GONE);
            layoutTimelineEventPopup.setVisibility(View.GONE);
            layoutEventPopup.setVisibility(View.VISIBLE);
        }

        // The dialog is returned unshown, with every option already loaded and its visibility set
        // for the page.
        return d;
    }

}
