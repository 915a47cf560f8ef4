/*
 * Tracks whether the screen is on in the static active flag, using system broadcasts. It starts
 * true, so the screen counts as on before any broadcast arrives. Any other action leaves the flag
 * unchanged.
 */
package app.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the screen on/off broadcasts that MainActivity registers for and keeps the screen
 * state in one static flag.
 */
public class AppState extends BroadcastReceiver {

    /** True while the screen is on. */
    public static boolean active = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            active = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            active = true;
        }
    }
}
