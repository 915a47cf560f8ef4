package de.zenrotec.dreamepg;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.Callable;

import standin.receiver.StandInReceiver;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in receiver and points the app's first profile at it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SpinnerShadow.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ReceiverTestBase {

    protected StandInReceiver receiver;
    protected Application app;

    @Before
    public void startReceiver() throws Exception {
        receiver = StandInReceiver.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopReceiver() {
        receiver.close();
    }

    /** The settings the setup wizard stores for a receiver, pointed at the stand-in. */
    protected void configureProfile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("edittext_host_internal", "127.0.0.1")
                .putString("edittext_port_internal", String.valueOf(receiver.httpPort))
                .putString("edittext_user_internal", receiver.state.user)
                .putString("edittext_password_internal", receiver.state.password)
                .putString("edittext_portftp", String.valueOf(receiver.ftpPort))
                .putString("edittext_user_ftp", receiver.state.user)
                .putString("edittext_password_ftp", receiver.state.password)
                .putString("edittext_port_streaming_service", String.valueOf(receiver.httpPort))
                .putBoolean("setup_complete", true)
                .putBoolean("v81", true)
                .commit();
        app.getSharedPreferences("nobackup", 0).edit().putBoolean("setup_complete", true).commit();
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }
}
