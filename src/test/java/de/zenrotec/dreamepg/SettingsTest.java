/*
 * Drives the settings screen under Robolectric and checks what its admin and profile preferences
 * do. settings() launches SettingsActivity straight onto one header's fragment through
 * EXTRA_SHOW_FRAGMENT, and shown() then finds that fragment among the attached ones. click() runs
 * a preference's click listener and idles the main looper, so the dialogs or activity starts it
 * posts exist before the assertions read them. open() calls configureProfile() first, so the
 * fragments have a profile to work on. message() and latestMessage() read the text of the newest
 * dialog.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.enigma.web.EpgManager;
import de.zenrotec.dreamepg.free.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ReceiverTestBase {

    /** Starts the settings screen on one header's fragment, as the header list does. */
    static ActivityController<SettingsActivity> settings(Context context, Class<? extends PreferenceFragment> fragment) {
        // The returned instance is dropped; the call only makes sure the manager exists for this
        // context before the activity is built.
        EpgManager.getInstance(context);
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        // setup() runs create, start, resume and visible, so the fragment named in the extra is
        // attached when this returns.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Flushes work posted during setup, so that shown() sees every fragment the activity
        // added.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** The header's fragment that the settings screen shows. */
    static PreferenceFragment shown(SettingsActivity activity, Class<? extends PreferenceFragment> fragment) {
        // The first fragment of the requested class wins; if there is none, the test fails with an
        // AssertionError that names the class.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return (PreferenceFragment) f;
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    private PreferenceFragment open(Class<? extends PreferenceFragment> fragment) {
        configureProfile();
        return shown(settings(app, fragment).get(), fragment);
    }

    /** Runs the preference's click listener, as a tap on it does. */
    static void click(PreferenceFragment fragment, String key) {
        Preference pref = fragment.findPreference(key);
        // Calls the listener directly instead of performing a click. A key with no preference, or
        // a preference with no click listener, ends in a NullPointerException here.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        ShadowLooper.idleMainLooper();
    }

    static String message(Dialog d) {
        // Only works for dialogs whose text sits in the view with id android.R.id.message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String latestMessage() {
        return message(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checksConnectionAndReopensWizard() throws Exception {
        PreferenceFragment admin = open(SettingsActivity.AdminPreferenceFragment.class);
        click(admin, "button_checkconnection");
        // The check's result shows up later, so the test waits until the newest dialog is a
        // support-library AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(app.getString(R.string.TextOK), latestMessage());

        click(admin, "button_wizard");
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WizardActivityMaterial.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("Settings", false));
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        PreferenceFragment admin = open(SettingsActivity.AdminPreferenceFragment.class);
        // the receiver now asks for another password than the profile holds
        receiver.state.requireAuth = true;
        receiver.state.password = "other";
        // With requireAuth on and a password that differs from the profile's, the check has to
        // report an error instead of TextOK.
        click(admin, "button_checkconnection");
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(latestMessage().startsWith(app.getString(R.string.TextError)));
    }

    @Test
    public void freeEditionRefusesNewProfile() throws Exception {
        PreferenceFragment profile = open(SettingsActivity.ProfilePreferenceFragment.class);
        click(profile, "button_profile_new");
        // No await here: the refusal dialog is already up once click() has idled the looper.
        assertEquals(app.getString(R.string.only_premium_msg), latestMessage());
        // A null next started activity shows that no profile editor was launched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
