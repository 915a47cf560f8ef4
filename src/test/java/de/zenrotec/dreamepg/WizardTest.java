package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;

import app.enigma.web.EpgManager;
import app.epg.core.wizard.ui.WizardSlide;
import app.listeners.Preferences;
import app.wizard.AndroidTvSetupFragment;
import app.wizard.DeviceSearchPage;
import app.wizard.PiconSetupFragment;
import app.wizard.ProfileWizardFragment;
import app.wizard.StreamingWizardPage;
import app.wizard.WebInterfaceStep;
import app.wizard.WelcomeFragment;
import app.wizard.WizardFtpFragment;
import app.wizard.core.WizardPage;
import de.zenrotec.dreamepg.free.R;
import standin.receiver.StandInTv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The setup wizard's flavours and pages (jobs S1, S3-S8) and the companion-TV wizard (T1). */
public class WizardTest extends ReceiverTestBase {

    /**
     * The activity under test, replaced by every start() call; page(), next() and the other
     * helpers all act on it.
     */
    private WizardActivityMaterial wizard;

    @Before
    public void freshProcess() {
        // These statics outlive an activity within the test JVM, so without clearing them a test
        // could see views, devices or adapters left behind by an earlier test.
        WizardSlide.SimpleFragment.viewCache.clear();
        DeviceSearchPage.devices.clear();
        DeviceSearchPage.deviceAdapter = null;
        AndroidTvSetupFragment.deviceAdapter = null;
    }

    /** Starts the wizard as its callers do, with the given extras: "Name" is true, "Name=3" a number. */
    private WizardActivityMaterial start(Class<? extends WizardActivityMaterial> type, String... extras) throws Exception {
        Intent intent = new Intent(app, type);
        // "ProfileID=0" becomes an int extra ProfileID with value 0, and "StreamMode" becomes a
        // boolean true; text after "=" that is not a number throws NumberFormatException.
        for (String extra : extras)
            if (extra.contains("="))
                intent.putExtra(extra.split("=")[0], Integer.parseInt(extra.split("=")[1]));
            else
                intent.putExtra(extra, true);
        // setup() runs the activity through create, start and resume; the current slide's fragment
        // view may only appear later, hence the wait below.
        wizard = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> page() != null);
        return wizard;
    }

    private View page() {
        // Returns null until the current slide's fragment has created its view, which the waits in
        // start() and next() rely on.
        return ((WizardSlide) wizard.getSlide(WizardActivityMaterial.currentSlide)).slideFragment.getView();
    }

    /**
     * String.valueOf lets ports be passed as ints.
     */
    private void type(int id, Object text) {
        ((EditText) page().findViewById(id)).setText(String.valueOf(text));
    }

    private void check(int id, boolean checked) {
        ((CheckBox) page().findViewById(id)).setChecked(checked);
    }

    /** Presses the wizard's next button and waits until the slide or a dialog changes. */
    private void next(int expectedSlide) throws Exception {
        // Snapshot of the dialog shown before the click, so a dialog still on screen from an
        // earlier step does not satisfy the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        wizard.findViewById(R.id.mi_button_next).performClick();
        // Stops on whichever comes first; it does not check that expectedSlide was reached, so
        // tests assert currentSlide themselves, e.g. staying on 2 when a failure dialog appears.
        await(() -> wizard.isFinishing() || WizardActivityMaterial.currentSlide == expectedSlide && page() != null
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private static String message() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Gives null for a dialog with no message view or with empty text, so an assertEquals
        // against an expected string fails rather than matching "".
        return m == null || m.getText().length() == 0 ? null : m.getText().toString();
    }

    private void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        await(() -> true);
    }

    private String pref(String key) {
        // String.valueOf turns a missing key into "null" and a stored boolean into "true" or
        // "false", which is why the tests compare strings.
        return String.valueOf(Preferences.getInstance(app).getPrefs().getAll().get(Preferences.getInstance(app).toProfileKey(key)));
    }

    private static int closedPort() throws Exception {
        // Binds a free ephemeral port and closes it again on return, so nothing is listening on
        // the returned port when the wizard tries it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Welcome and data policy pages, as a new user passes them. */
    private void passWelcome() throws Exception {
        start(WizardActivityMaterial.class);
        // Slide 1 will not advance until the data policy box is ticked; slide 2 is the web
        // interface connection page.
        next(1);
        check(R.id.checkBoxWizardDataPolicy, true);
        next(2);
    }

    private void connect() throws Exception {
        type(R.id.editTextWizardServer, "127.0.0.1");
        type(R.id.editTextWizardPort, receiver.httpPort);
        // Slide 3 is the FTP page: later tests type the FTP port into the same port id there.
        next(3);
    }

    @Test
    public void flavourFollowsExtras() throws Exception {
        // Each row holds the extras, the class of the first page's fragment, the page count and a
        // view id that must exist on the first page; with no extras, for example, the wizard has 8
        // pages and opens on WelcomeFragment.
        Object[][] flavours = {
                {new String[0], WelcomeFragment.class, 8, R.id.spinner_wizard_lang},
                {new String[]{"StreamMode"}, StreamingWizardPage.class, 1, R.id.editTextWizardPortService},
                {new String[]{"FTPMode"}, WizardFtpFragment.class, 1, R.id.checkBoxWizardDisableForProfile},
                {new String[]{"ProfileMode", "PiconMode"}, PiconSetupFragment.class, 1, R.id.checkBoxWizardLocalPicons},
                {new String[]{"ProfileMode"}, ProfileWizardFragment.class, 5, R.id.editTextWizardProfileName}};
        for (Object[] f : flavours) {
            start(WizardActivityMaterial.class, (String[]) f[0]);
            List<WizardPage> pages = WizardActivityMaterial.model.getPages();
            assertEquals(f[2], pages.size());
            assertEquals(f[1], pages.get(0).getFragment().getClass());
            assertEquals(pages.size(), wizard.getSlides().size());
            assertNotNull(page().findViewById((Integer) f[3]));
            // Ends this flavour so the next row starts a fresh activity.
            wizard.finish();
        }
        // Checked only after every flavour has started, without any next press.
        assertEquals("false", pref("DATAUPDATE_CONTENT_MOVIES"));
    }

    @Test
    public void unreachableReceiverIsReportedThenConnectionIsStored() throws Exception {
        passWelcome();
        type(R.id.editTextWizardServer, "127.0.0.1");
        type(R.id.editTextWizardPort, closedPort());
        // A closed port must keep the wizard on slide 2 and raise the connection_failed dialog
        // instead of advancing.
        next(3);
        assertEquals(2, WizardActivityMaterial.currentSlide);
        assertEquals(wizard.getString(R.string.connection_failed_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        connect();
        assertEquals(3, WizardActivityMaterial.currentSlide);
        assertEquals("127.0.0.1", pref("edittext_host_internal"));
        assertEquals(String.valueOf(receiver.httpPort), pref("edittext_port_internal"));
        // The stored timezone is the id at the timezone spinner's selected position in
        // WebInterfaceStep.timezoneIds.
        assertEquals(WebInterfaceStep.timezoneIds.get(((Spinner) WebInterfaceStep.wizardView.findViewById(R.id.spinner_timezone)).getSelectedItemPosition()), pref("timezone"));
        assertFalse(EpgManager.getInstance(app).getBouquets().isEmpty());
    }

    @Test
    public void ftpWithWrongPasswordIsReportedAndCanBeTurnedOff() throws Exception {
        passWelcome();
        connect();
        // The same id now resolves on the FTP slide, because page() reads the current slide.
        type(R.id.editTextWizardPort, receiver.ftpPort);
        type(R.id.editTextWizardUser, receiver.state.user);
        type(R.id.editTextWizardPassword, "wrong");
        next(4);
        assertEquals(3, WizardActivityMaterial.currentSlide);
        assertEquals(wizard.getString(R.string.connection_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        check(R.id.checkBoxWizardDisableForProfile, true);
        // Ticking the disable box turns the next press into a ftp_recommended_msg confirmation
        // instead of a login attempt.
        next(4);
        assertEquals(wizard.getString(R.string.ftp_recommended_msg), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The move to slide 4 happens only after the confirmation is answered, so it is awaited
        // separately.
        await(() -> WizardActivityMaterial.currentSlide == 4);
        assertEquals("true", pref("ftp_disabled"));
    }

    @Test
    public void streamingPortsAreCheckedAndStored() throws Exception {
        configureProfile();
        start(WizardActivityMaterial.class, "StreamMode");
        type(R.id.editTextWizardPortService, closedPort());
        type(R.id.editTextWizardPortMovie, receiver.httpPort);
        // A closed service port yields a dialog naming the host, and the single-page StreamMode
        // wizard stays open.
        next(1);
        assertTrue(message().contains("127.0.0.1"));
        assertFalse(wizard.isFinishing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        type(R.id.editTextWizardPortService, receiver.httpPort);
        next(1);
        // With both ports reachable, the only page's next press finishes the activity.
        assertTrue(wizard.isFinishing());
        assertEquals(String.valueOf(receiver.httpPort), pref("edittext_port_streaming_service"));
        assertEquals("127.0.0.1", pref("edittext_host_streaming"));
        assertEquals("false", pref("streaming_disabled"));
    }

    @Test
    public void autoUpdateChoicesAreStored() throws Exception {
        // The 24-hour format makes the time field read "00:00" below.
        org.robolectric.shadows.ShadowSettings.set24HourTimeFormat(true);
        String[] intervals = app.getResources().getStringArray(R.array.pref_updateinterval_value), zaps = app.getResources().getStringArray(R.array.pref_zapbefore_value);
        // Pre-stored indexes 2 and 3 let the test check that the auto-update page opens on stored
        // choices.
        Preferences.getInstance(app).putProfileString("update_interval", intervals[2]);
        Preferences.getInstance(app).putProfileString("zap_before", zaps[3]);
        passWelcome();
        connect();
        type(R.id.editTextWizardPort, receiver.ftpPort);
        type(R.id.editTextWizardPassword, receiver.state.password);
        next(4);
        type(R.id.editTextWizardPortService, receiver.httpPort);
        type(R.id.editTextWizardPortMovie, receiver.httpPort);
        // Slide 5 is the auto-update page after FTP (slide 3) and streaming (slide 4).
        next(5);
        check(R.id.checkBoxWizardDataUpdate, true);
        Spinner interval = page().findViewById(R.id.spinner_wizard_interval), zap = page().findViewById(R.id.spinner_wizard_zapbefore);
        // the page opens on the stored choices
        assertEquals(2, interval.getSelectedItemPosition());
        assertEquals(3, zap.getSelectedItemPosition());
        interval.setSelection(1);
        zap.setSelection(2);
        assertEquals("00:00", ((EditText) page().findViewById(R.id.editTextWizardTime)).getText().toString());
        next(6);
        // The stored update time, read as a local Date, must be at hour 0, matching "00:00"; -1 is
        // returned when nothing is stored.
        assertEquals(0, new java.util.Date(Preferences.getInstance(app).getProfileLong("update_time", -1)).getHours());
        assertEquals("true", pref("check_dataupdate"));
        // The selection was moved to 1 above, so the stored value must be intervals[1].
        assertEquals(app.getResources().getStringArray(R.array.pref_updateinterval_value)[interval.getSelectedItemPosition()], pref("update_interval"));
        assertEquals(app.getResources().getStringArray(R.array.pref_zapbefore_value)[zap.getSelectedItemPosition()], pref("zap_before"));
        check(R.id.checkBoxMovies, false);
        next(7);
        assertEquals("false", pref("DATAUPDATE_CONTENT_MOVIES"));
        assertEquals("true", pref("DATAUPDATE_CONTENT_EPG"));
        assertTrue(pref("DATAUPDATE_CONTENT_EPG_DETAILS").contains(receiver.state.bouquets.get(0).name));
    }

    @Test
    public void profileWizardNeedsANameAndEndsAfterStreaming() throws Exception {
        configureProfile();
        // "ProfileID=0" goes in as an int extra; "Settings" and "ProfileMode" as boolean true.
        start(WizardActivityMaterial.class, "Settings", "ProfileMode", "ProfileID=0");
        type(R.id.editTextWizardProfileName, "");
        next(1);
        // An empty profile name keeps the wizard on slide 0 and shows profile_empty_msg.
        assertEquals(0, WizardActivityMaterial.currentSlide);
        assertEquals(wizard.getString(R.string.profile_empty_msg), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        type(R.id.editTextWizardProfileName, "Living room");
        next(1);
        assertEquals(1, WizardActivityMaterial.currentSlide);
        assertEquals("Living room", pref("profile_name"));
        assertEquals("Default", pref("profile_type"));
        next(2);
        // The FTP page arrives with the disable box already ticked for this profile.
        assertTrue(((CheckBox) page().findViewById(R.id.checkBoxWizardDisableForProfile)).isChecked());
        next(3);
        assertEquals("true", pref("ftp_disabled"));
        type(R.id.editTextWizardPortMovie, receiver.httpPort);
        next(4);
        // The press that leaves slide 3 ends the wizard, before the fifth page that ProfileMode
        // built in flavourFollowsExtras.
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void piconPageFinishesSetupAndStartsFirstUpdate() throws Exception {
        configureProfile();
        // Removing setup_complete here, and clearing "nobackup" below, means the assertions can
        // only pass if finishing the wizard writes them again.
        Preferences.getInstance(app).getPrefs().edit().remove("setup_complete").commit();
        app.getSharedPreferences("nobackup", 0).edit().clear().commit();
        start(WizardActivityMaterial.class, "Settings", "ProfileMode", "PiconMode");
        check(R.id.checkBoxWizardLocalPicons, true);
        type(R.id.editTextWizardPort, receiver.ftpPort);
        type(R.id.editTextWizardPassword, receiver.state.password);
        next(1);
        await(wizard::isFinishing);
        assertEquals("true", pref("check_usepicons"));
        assertEquals("true", pref("use_receiver"));
        assertEquals("/usr/share/enigma2/picon", pref("edittext_picon_dir"));
        assertEquals("true", pref("setup_complete"));
        assertTrue(app.getSharedPreferences("nobackup", 0).getBoolean("setup_complete", false));
        // getNextStartedService takes the first queued service start, which must be the background
        // update with AUTO_UPDATE passed as the string "true".
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), update.getComponent().getClassName());
        assertEquals("true", update.getStringExtra("AUTO_UPDATE"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
