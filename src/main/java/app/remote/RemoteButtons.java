/*
 * Builds the fixed table of remote-control button definitions that the adapter in this package
 * binds to views. The constructor fills one public list in a set order. Each entry is a SearchHit
 * holding a resolved label, a string code, a theme attribute, a view id and a drawable id.
 * getLabels reads the titles back out in that same order. Each new instance resolves all strings
 * again from the Context it is given.
 */
package app.remote;

import android.content.Context;
import android.content.res.Resources;

import app.model2.SearchHit;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides buttons, which only the constructor fills.
 */
public class RemoteButtons {

    /**
     * The reference is final, but callers can still add or remove entries. Order matters: the
     * adapter walks this list front to back, and its own buttons list follows the same order.
     */
    public final List<SearchHit> buttons = new ArrayList<>();

    /**
     * Label strings are looked up once here, so they follow the locale of the Context at
     * construction time.
     */
    public RemoteButtons(Context c) {

        Resources resources = c.getResources();

        // Arguments are title, a string code, a theme attribute id, a view id and a drawable id,
        // and a zero stands for none. The four colour entries carry no theme attribute.
        buttons.add(new SearchHit(resources.getString(R.string.rc_red), "398", 0, R.id.imageButtonRCRed, R.drawable.card_red));
        buttons.add(new SearchHit(resources.getString(R.string.rc_green), "399", 0, R.id.imageButtonRCGreen, R.drawable.card_green));
        buttons.add(new SearchHit(resources.getString(R.string.rc_yellow), "400", 0, R.id.imageButtonRCYellow, R.drawable.card_yellow));
        buttons.add(new SearchHit(resources.getString(R.string.rc_blue), "401", 0, R.id.imageButtonRCBlue, R.drawable.card_blue));

        // Media controls
        buttons.add(new SearchHit(resources.getString(R.string.rc_rewind), "165", R.attr.remote_button_rewind, R.id.imageButtonRCRewind, R.drawable.ic_fast_rewind_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_forward), "163", R.attr.remote_button_forward, R.id.imageButtonRCForw, R.drawable.ic_fast_forward_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_play), "164", R.attr.remote_button_play, R.id.imageButtonRCPlay, R.drawable.ic_play_arrow_white_48dp));
        // Pause has view id 0, so the adapter skips it when binding views. The entry still stays
        // in the list and appears in getLabels.
        buttons.add(new SearchHit(resources.getString(R.string.rc_pause), "119", R.attr.remote_button_pause, 0, R.drawable.ic_pause_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_stop), "128", R.attr.remote_button_stop, R.id.imageButtonRCStop, R.drawable.ic_stop_white_48dp));

        // Menu controls
        buttons.add(new SearchHit(resources.getString(R.string.rc_menu), "139", 0, R.id.imageButtonRCMenu, 0));
        // Menu and info, like several entries below, have no theme attribute and no drawable; the
        // adapter paints their faces as text bitmaps instead.
        buttons.add(new SearchHit(resources.getString(R.string.rc_info), "358", 0, R.id.imageButtonRCInfo, 0));

        // Directional controls
        buttons.add(new SearchHit(resources.getString(R.string.rc_up), "103", R.attr.remote_button_up, R.id.imageButtonRCTop, R.drawable.ic_keyboard_arrow_up_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_left), "105", R.attr.remote_button_left, R.id.imageButtonRCLeft, R.drawable.ic_keyboard_arrow_left_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_right), "106", R.attr.remote_button_right, R.id.imageButtonRCRight, R.drawable.ic_keyboard_arrow_right_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_down), "108", R.attr.remote_button_down, R.id.imageButtonRCDown, R.drawable.ic_keyboard_arrow_down_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_ok), "352", R.attr.remote_button_ok, R.id.imageButtonRCOK, 0));
        buttons.add(new SearchHit(resources.getString(R.string.rc_help), "138", 0, R.id.imageButtonRCHelp, 0));
        buttons.add(new SearchHit(resources.getString(R.string.rc_exit), "174", 0, R.id.imageButtonRCExit, 0));

        // Other controls
        buttons.add(new SearchHit(resources.getString(R.string.rc_bqup), "402", R.attr.remote_button_bqup, R.id.imageButtonRCBqUp, R.drawable.ic_file_upload_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_bqdown), "403", R.attr.remote_button_bqdown, R.id.imageButtonRCBqDown, R.drawable.ic_file_download_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_volup), "115", R.attr.remote_button_louder, R.id.imageButtonRCVolUp, R.drawable.ic_volume_up_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_voldown), "114", R.attr.remote_button_quieter, R.id.imageButtonRCVolDown, R.drawable.ic_volume_down_white_48dp));

        // Video and audio are labelled from resources here, yet the adapter paints their faces
        // with the fixed texts PVR and Audio.
        buttons.add(new SearchHit(resources.getString(R.string.rc_video), "393", 0, R.id.imageButtonRCVideo, 0));
        buttons.add(new SearchHit(resources.getString(R.string.rc_audio), "392", 0, R.id.imageButtonRCAudio, 0));

        buttons.add(new SearchHit(resources.getString(R.string.rc_prev), "412", R.attr.remote_button_back, R.id.imageButtonRCBack, R.drawable.ic_skip_previous_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_next), "407", R.attr.remote_button_next, R.id.imageButtonRCSkip, R.drawable.ic_skip_next_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_record), "167", 0, R.id.imageButtonRCRecord, 0));

        // Mute and power controls
        buttons.add(new SearchHit(resources.getString(R.string.rc_mute), "113", R.attr.remote_button_mute, R.id.imageButtonRCMute, R.drawable.ic_volume_off_white_48dp));
        buttons.add(new SearchHit(resources.getString(R.string.rc_power), "116", R.attr.remote_button_power, R.id.imageButtonRCPower, R.drawable.ic_settings_power_white_48dp));


        // Screen controls
        buttons.add(new SearchHit(resources.getString(R.string.rc_tv), "377", 0, R.id.imageButtonRCTV, 0));
        buttons.add(new SearchHit(resources.getString(R.string.rc_radio), "385", 0, R.id.imageButtonRCRadio, 0));
        buttons.add(new SearchHit(resources.getString(R.string.rc_videotext), "388", 0, R.id.imageButtonRCVideoText, 0));

        // Numeric buttons
        buttons.add(new SearchHit("0", "11", 0, R.id.imageButtonRC0, 0));
        // Digit titles are literal strings rather than resources, so they are the same in every
        // locale. None has an attribute or drawable, and the adapter renders each face from its
        // digit.
        buttons.add(new SearchHit("1", "2", 0, R.id.imageButtonRC1, 0));
        buttons.add(new SearchHit("2", "3", 0, R.id.imageButtonRC2, 0));
        buttons.add(new SearchHit("3", "4", 0, R.id.imageButtonRC3, 0));
        buttons.add(new SearchHit("4", "5", 0, R.id.imageButtonRC4, 0));
        buttons.add(new SearchHit("5", "6", 0, R.id.imageButtonRC5, 0));
        buttons.add(new SearchHit("6", "7", 0, R.id.imageButtonRC6, 0));
        buttons.add(new SearchHit("7", "8", 0, R.id.imageButtonRC7, 0));
        buttons.add(new SearchHit("8", "9", 0, R.id.imageButtonRC8, 0));
        buttons.add(new SearchHit("9", "10", 0, R.id.imageButtonRC9, 0));
    }

    /**
     * Returns a new list on each call, one title per entry in list order, so index i matches
     * buttons.get(i). The pause entry is included even though it has no view. Changing the result
     * does not touch buttons.
     */
    public List<String> getLabels() {
        List<String> labels = new ArrayList<>();
        for (SearchHit sh : buttons) {
            labels.add(sh.title);
        }

        return labels;
    }
}
