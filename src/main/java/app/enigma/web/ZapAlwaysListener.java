/*
 * Dialog click listener that records the always-zap choice in the profile preferences and queues a
 * high-priority zap to the channel. After a one-second pause it queues a high-priority stream task
 * with the autoPlay and keepAlive flags.
 */
package app.enigma.web;

import android.app.Activity;
import android.content.DialogInterface;

import app.listeners.Preferences;
import app.model2.Service2;
import app.tasks.StreamTask;
import app.tasks.TaskManager;
import app.tasks.ZapAction;

public class ZapAlwaysListener implements DialogInterface.OnClickListener {
    public final EpgManager owner;
    public final Activity activity;
    public final String channelName;
    public final Service2 channel;
    public final boolean autoPlay;
    public final boolean keepAlive;

    public ZapAlwaysListener(EpgManager epgManager, Activity activity, String channelName, Service2 channel, boolean autoPlay, boolean keepAlive) {

        owner = epgManager;
        this.activity = activity;
        this.channelName = channelName;
        this.channel = channel;
        this.autoPlay = autoPlay;
        this.keepAlive = keepAlive;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The flag is written through the owner's activity field, not the stored activity, and it
        // is saved before any task is queued.
        Preferences.getInstance(owner.activity).putProfileBoolean("check_always_zap", true);
        TaskManager.getInstance(activity).addTask(new ZapAction("Zap" + channelName, app.tasks.BaseTask.TaskPriority.HIGH, channel));
        try {
            // Blocks the thread running onClick for 1000 ms between queuing the zap and the
            // stream, so the stream task is added at least a second after the zap task. An
            // interrupt ends the wait early and is ignored.
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        TaskManager.getInstance(activity).addTask(new StreamTask("Stream " + channelName, app.tasks.BaseTask.TaskPriority.HIGH, channel, autoPlay, keepAlive));
    }
}
