/*
 * Writes the view settings dialog's widget states into profile-scoped preferences, choosing which
 * keys to write by the type of page the dialog belongs to. It then broadcasts VIEWSETTINGS_CHANGED
 * to EpgManager listeners. Each widget is read only under the page-type checks that use it.
 * Spinner positions are stored as strings, some shifted by a fixed offset, and several widgets are
 * shared between page types, so the key a widget writes depends on the page.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.epg.pager.EpgNowFragment;
import app.epg.single.EpgSingleFragment;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerFragment;
import app.movies.adapter.MoviesFragment;
import app.remote.RemoteControlFragment;
import app.zapper.ZapFragment;
import nowplaying.NowPlayingFragment;
import d.a.a.screenshot.ScreenshotFragment;

public class ViewSettingsSaveListener implements OnClickListener {
	/**
	 * Supplies getPage(), whose runtime type selects the keys below, and the host activity used
	 * for every Preferences lookup.
	 */
	public final ViewSettingsDialog fragment;
	/**
	 * Read only for the now, single-event and movies pages.
	 */
	public final CheckBox showProgressBox;
	public final Spinner piconBackground;
	public final Spinner piconShortClick;
	public final Spinner piconLongClick;
	public final CheckBox showAfterBox;
	public final CheckBox showChannelNumberBox;
	public final CheckBox showChannelNameBox;
	/**
	 * Stored as its position minus one.
	 */
	public final Spinner piconSize;
	public final Spinner textSize;
	/**
	 * Shared by the timeline and magazine pages; both store it as position minus two, under
	 * timeline_font or magazine_font.
	 */
	public final Spinner fontSize;
	/**
	 * The timeline height is stored as position minus one, while the magazine height is stored as
	 * the raw position.
	 */
	public final Spinner heightSpinner;
	public final CheckBox timelineDescBox;
	public final CheckBox showTimelineBox;
	/**
	 * Saved under a separate key for the timeline page and for the magazine page.
	 */
	public final CheckBox dayselectionBox;
	/**
	 * The timeline and magazine pages both write it to the same check_show_fab key, so the two
	 * pages share one setting.
	 */
	public final CheckBox showFabBox;
	/**
	 * Also used for the magazine page, where it is written to picon_background_magazine.
	 */
	public final Spinner piconBackgroundTimeline;
	/**
	 * Both timeline and magazine write it to the shared eventpopup_click key.
	 */
	public final Spinner eventPopupClickSpinner;
	public final Spinner magazineWidth;
	/**
	 * Used by the remote control, zap and now-playing pages, each under its own suffixed key; the
	 * screenshot page does not read it.
	 */
	public final CheckBox previewBox;
	/**
	 * Read by all four remote, zap, now-playing and screenshot pages, each under its own suffixed
	 * key.
	 */
	public final CheckBox videoScreenBox;
	public final CheckBox osdScreenBox;
	public final CheckBox remoteFitBox;
	public final CheckBox useCardViewBox;

	public ViewSettingsSaveListener(ViewSettingsDialog fragment, CheckBox showProgressBox, Spinner piconBackground,
			Spinner piconShortClick, Spinner piconLongClick, CheckBox showAfterBox, CheckBox showChannelNumberBox, CheckBox showChannelNameBox,
			Spinner piconSize, Spinner textSize, Spinner fontSize, Spinner heightSpinner, CheckBox timelineDescBox, CheckBox showTimelineBox,
			CheckBox dayselectionBox, CheckBox showFabBox, Spinner piconBackgroundTimeline, Spinner eventPopupClickSpinner, Spinner magazineWidth,
			CheckBox previewBox, CheckBox videoScreenBox, CheckBox osdScreenBox, CheckBox remoteFitBox, CheckBox useCardViewBox) {
		this.fragment = fragment;
		this.showProgressBox = showProgressBox;
		this.piconBackground = piconBackground;
		this.piconShortClick = piconShortClick;
		this.piconLongClick = piconLongClick;
		this.showAfterBox = showAfterBox;
		this.showChannelNumberBox = showChannelNumberBox;
		this.showChannelNameBox = showChannelNameBox;
		this.piconSize = piconSize;
		this.textSize = textSize;
		this.fontSize = fontSize;
		this.heightSpinner = heightSpinner;
		this.timelineDescBox = timelineDescBox;
		this.showTimelineBox = showTimelineBox;
		this.dayselectionBox = dayselectionBox;
		this.showFabBox = showFabBox;
		this.piconBackgroundTimeline = piconBackgroundTimeline;
		this.eventPopupClickSpinner = eventPopupClickSpinner;
		this.magazineWidth = magazineWidth;
		this.previewBox = previewBox;
		this.videoScreenBox = videoScreenBox;
		this.osdScreenBox = osdScreenBox;
		this.remoteFitBox = remoteFitBox;
		this.useCardViewBox = useCardViewBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The progress flag is saved for the now, single-event and movies pages only.
		if (fragment.getPage() instanceof EpgNowFragment || fragment.getPage() instanceof EpgSingleFragment
				|| fragment.getPage() instanceof MoviesFragment)
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_progress", showProgressBox.isChecked());

		// For the now, single, timer and timeline pages, check_show_movie is set to true without
		// reading any widget.
		if (fragment.getPage() instanceof EpgNowFragment || fragment.getPage() instanceof EpgSingleFragment
				|| fragment.getPage() instanceof TimerFragment || fragment.getPage() instanceof TimelineFragment)
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_movie", true);

		// The picon background is stored as the raw spinner position in text: position 2 stores
		// "2".
		if (fragment.getPage() instanceof EpgNowFragment || fragment.getPage() instanceof MoviesFragment
				|| fragment.getPage() instanceof TimerFragment)
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("picon_background",
					"" + piconBackground.getSelectedItemPosition());

		// The short-click and long-click picon actions are both stored as raw positions for these
		// five page types.
		if (fragment.getPage() instanceof EpgNowFragment || fragment.getPage() instanceof MoviesFragment || fragment.getPage() instanceof TimerFragment
				|| fragment.getPage() instanceof TimelineFragment || fragment.getPage() instanceof EpgMagazineFragment) {
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("picon_short_click",
					"" + piconShortClick.getSelectedItemPosition());
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("picon_long_click", "" + piconLongClick.getSelectedItemPosition());
		}

		if (fragment.getPage() instanceof EpgNowFragment) {
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_after", showAfterBox.isChecked());

			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("show_channel_number", showChannelNumberBox.isChecked());
		}

		// picon_size is stored one below the spinner position: position 0 saves "-1" and position
		// 3 saves "2".
		if (fragment.getPage() instanceof EpgNowFragment || fragment.getPage() instanceof TimerFragment
				|| fragment.getPage() instanceof MoviesFragment) {
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("show_channel_name", showChannelNameBox.isChecked());

			Preferences.getInstance(fragment.getHostActivity()).putProfileString("picon_size", "" + (piconSize.getSelectedItemPosition() - 1));
		}

		// textsize uses the same shift by one, so position 1 saves "0".
		if (fragment.getPage() instanceof EpgNowFragment || fragment.getPage() instanceof TimerFragment || fragment.getPage() instanceof MoviesFragment
				|| fragment.getPage() instanceof EpgSingleFragment)
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("textsize", "" + (textSize.getSelectedItemPosition() - 1));

		// The timeline font is shifted by two, so position 0 saves "-2" and position 4 saves "2".
		// The height is shifted by one.
		if (fragment.getPage() instanceof TimelineFragment) {
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("timeline_font", "" + (fontSize.getSelectedItemPosition() - 2));
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("timeline_height", "" + (heightSpinner.getSelectedItemPosition() - 1));
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("timeline_desc", timelineDescBox.isChecked());
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_timerline", showTimelineBox.isChecked());
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_dayselection_timeline", dayselectionBox.isChecked());
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_fab", showFabBox.isChecked());
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("picon_background_timeline",
					"" + piconBackgroundTimeline.getSelectedItemPosition());
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("eventpopup_click", "" + eventPopupClickSpinner.getSelectedItemPosition());
		}

		// The magazine font uses the same minus-two shift as the timeline, but magazine height and
		// width are stored unshifted.
		if (fragment.getPage() instanceof EpgMagazineFragment) {
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("magazine_font", "" + (fontSize.getSelectedItemPosition() - 2));
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("magazine_height", "" + heightSpinner.getSelectedItemPosition());
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("magazine_width", "" + magazineWidth.getSelectedItemPosition());
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("picon_background_magazine", "" + piconBackgroundTimeline.getSelectedItemPosition());
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_dayselection_magazine", dayselectionBox.isChecked());
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_show_fab", showFabBox.isChecked());
			Preferences.getInstance(fragment.getHostActivity()).putProfileString("eventpopup_click", "" + eventPopupClickSpinner.getSelectedItemPosition());
		}

		// The outer check only gates the four-way dispatch; each page type writes its own suffixed
		// keys, and the screenshot page writes no preview key.
		if (fragment.getPage() instanceof RemoteControlFragment || fragment.getPage() instanceof ZapFragment || fragment.getPage() instanceof NowPlayingFragment
				|| fragment.getPage() instanceof ScreenshotFragment) {
			if (fragment.getPage() instanceof RemoteControlFragment) {
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_showpreview_remote", previewBox.isChecked());
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_video_remote", videoScreenBox.isChecked());
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_osd_remote", osdScreenBox.isChecked());
			} else if (fragment.getPage() instanceof ZapFragment) {
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_showpreview_zap", previewBox.isChecked());
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_video_zap", videoScreenBox.isChecked());
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_osd_zap", osdScreenBox.isChecked());
			} else if (fragment.getPage() instanceof NowPlayingFragment) {
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_showpreview_nowplaying", previewBox.isChecked());
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_video_nowplaying", videoScreenBox.isChecked());
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_osd_nowplaying", osdScreenBox.isChecked());
			} else if (fragment.getPage() instanceof ScreenshotFragment) {
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_video_screenshot", videoScreenBox.isChecked());
				Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("check_screen_osd_screenshot", osdScreenBox.isChecked());
			}
		}

		// The fit flag is written for the remote control page only, after its preview and screen
		// keys.
		if (fragment.getPage() instanceof RemoteControlFragment)
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("remotecontrol_fit", remoteFitBox.isChecked());

		// The card view flag applies to the single-event page only.
		if (fragment.getPage() instanceof EpgSingleFragment)
			Preferences.getInstance(fragment.getHostActivity()).putProfileBoolean("use_cardview", useCardViewBox.isChecked());

		// Sent on every save, including for a page type that matched none of the checks above and
		// so wrote nothing.
		EpgManager.getInstance(fragment.getHostActivity()).notifyListeners("VIEWSETTINGS_CHANGED", null);
	}
}
