/*
 * Drives a fresh install end to end under Robolectric. The launcher intent opens MainActivity,
 * which starts the wizard; the test clicks through its slides, entering the receiver's address,
 * ports and login, then runs the BackgroundService update the wizard queued and opens MainActivity
 * again to read what it shows. The wizard field is shared by page, type and next, which always act
 * on the current slide, so they only work once the wizard activity is set up. main lets the test
 * run outside a JUnit runner.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URLClassLoader;

import app.epg.core.wizard.ui.WizardSlide;
import app.database.EpgDatabase;
import app.listeners.Preferences;
import de.zenrotec.dreamepg.free.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): a fresh install started through the launcher intent, the setup wizard filled
 * in as a new user would against the stand-in receiver, the first data update, then the overview.
 * Writes a PNG of the screen (-Dlauncher.png or the first argument, default target/launcher.png)
 * and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends ReceiverTestBase {

    public static void main(String[] args) throws Exception {
        if (args.length > 0)
            System.setProperty("launcher.png", args[0]);
        // exec:java's class loader looks in the jars before the JDK, so it would hand the sandbox
        // android-all's javax.xml (native SAX parser); run in a loader that asks the JDK first.
        ClassLoader loader = Launcher.class.getClassLoader();
        // Only a URLClassLoader subclass triggers the re-entry; the re-entered copy is loaded by a
        // plain URLClassLoader, so this check fails there and the switch happens at most once.
        if (loader instanceof URLClassLoader && loader.getClass() != URLClassLoader.class) {
            // With the platform loader as parent, JDK classes resolve before anything in the jar
            // URLs.
            URLClassLoader plain = new URLClassLoader(((URLClassLoader) loader).getURLs(), ClassLoader.getPlatformClassLoader());
            Thread.currentThread().setContextClassLoader(plain);
            // The Object cast passes args as the single String[] parameter instead of spreading it
            // as varargs.
            plain.loadClass(Launcher.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        // The exit code is 0 when every test passed and 1 otherwise.
        System.exit(junit.run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    private WizardActivityMaterial wizard;

    /** A fresh install: the app's singletons start empty, as in a new process. */
    @Before
    public void freshProcess() {
        // Slide views cached from an earlier run would otherwise be reused, so the wizard would
        // not start as on a new install.
        WizardSlide.SimpleFragment.viewCache.clear();
    }

    private View page() {
        // Returns null until the current slide's fragment has built its view, which is why callers
        // wait on it.
        return ((WizardSlide) wizard.getSlide(WizardActivityMaterial.currentSlide)).slideFragment.getView();
    }

    private void type(int id, String text) {
        ((EditText) page().findViewById(id)).setText(text);
    }

    /**
     * Waits until the wizard reaches expectedSlide with its view built, or until it is finishing,
     * which is how the last slide ends.
     */
    private void next(int expectedSlide) throws Exception {
        wizard.findViewById(R.id.mi_button_next).performClick();
        try {
            await(() -> wizard.isFinishing() || WizardActivityMaterial.currentSlide == expectedSlide && page() != null);
        } catch (AssertionError e) {
            // On timeout the failure names the slide and any showing dialog's message, for example
            // "stuck on slide 2, dialog: ...", since slides report rejected input through a
            // dialog.
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
            throw new AssertionError("stuck on slide " + WizardActivityMaterial.currentSlide + (message == null ? "" : ", dialog: " + message.getText()));
        }
    }

    /**
     * Appends the non-empty texts of visible views depth first; an INVISIBLE or GONE view prunes
     * its whole subtree.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void firstStartThroughWizardShowsOverview() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent wizardIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(WizardActivityMaterial.class.getName(), wizardIntent.getComponent().getClassName());

        wizard = Robolectric.buildActivity(WizardActivityMaterial.class, wizardIntent).setup().get();
        await(() -> page() != null);
        next(1);                                                          // welcome
        ((CheckBox) page().findViewById(R.id.checkBoxWizardDataPolicy)).setChecked(true);
        next(2);                                                          // data policy
        type(R.id.editTextWizardServer, "127.0.0.1");
        type(R.id.editTextWizardPort, String.valueOf(receiver.httpPort));
        next(3);                                                          // web interface, connected
        type(R.id.editTextWizardPort, String.valueOf(receiver.ftpPort));
        type(R.id.editTextWizardUser, receiver.state.user);
        type(R.id.editTextWizardPassword, receiver.state.password);
        next(4);                                                          // FTP, checked
        type(R.id.editTextWizardPortService, String.valueOf(receiver.httpPort));
        type(R.id.editTextWizardPortMovie, String.valueOf(receiver.httpPort));
        next(5);                                                          // streaming, checked
        // Read before leaving the slide so the default shown time can be checked against what gets
        // stored.
        String shownTime = ((EditText) page().findViewById(R.id.editTextWizardTime)).getText().toString();
        next(6);                                                          // data update, the shown time accepted
        next(7);                                                          // data update details
        // The picons slide is the last one, so its next click finishes the wizard and the index
        // stays at 7.
        next(7);                                                          // picons: finish
        await(wizard::isFinishing);

        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), update.getComponent().getClassName());
        // Runs the update in this thread with flags 0 and start id 1, then waits for the stored
        // status to read OK.
        Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1);
        await(() -> "OK".equals(Preferences.getInstance(app).getProfileString("updateStatus", "")));

        // the time the wizard showed is stored, and the update alarm is armed on it
        java.util.Calendar at = java.util.Calendar.getInstance(), alarm = java.util.Calendar.getInstance();
        at.setTimeInMillis(Preferences.getInstance(app).getProfileLong("update_time", 0));
        // The default shown time depends on the device's 24-hour setting.
        assertEquals(android.text.format.DateFormat.is24HourFormat(app) ? "00:00" : "11:00 PM", shownTime);
        // "11:00 PM" must be stored as hour 23, and "00:00" as hour 0.
        assertEquals(shownTime.startsWith("11") ? 23 : 0, at.get(java.util.Calendar.HOUR_OF_DAY));
        alarm.setTime(EpgDatabase.dbDateTime().parse(Preferences.getInstance(app).getProfileString("next_autoupdate", "")));
        int hours = Integer.parseInt(Preferences.getInstance(app).getProfileString("update_interval", "0"));
        assertEquals(0, alarm.get(java.util.Calendar.MINUTE));
        // The alarm hour must be a whole number of intervals after the stored hour: stored 23,
        // interval 6, alarm 5 gives (5 - 23 + 24) % 6 = 0. An interval of 0 counts as 24, so the
        // alarm hour must then equal the stored hour.
        assertEquals(0, (alarm.get(java.util.Calendar.HOUR_OF_DAY) - at.get(java.util.Calendar.HOUR_OF_DAY) + 24) % (hours > 0 ? hours : 24));

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = pastInstallPrompt(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        View root = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        // The buffer is rebuilt on each poll, so shown keeps only the last pass, which contains
        // the first service's name.
        await(() -> { shown.setLength(0); texts(root, shown); return shown.indexOf(receiver.state.bouquets.get(0).services.get(0).name) >= 0; });

        // Needs a laid-out root, since a zero width or height cannot make a bitmap.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        String png = System.getProperty("launcher.png", "target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.print(shown);
        System.out.println("Screen written to " + png);
        // The first bouquet's name must be shown along with its first service.
        assertTrue(shown.indexOf(receiver.state.bouquets.get(0).name) >= 0);
    }
}
