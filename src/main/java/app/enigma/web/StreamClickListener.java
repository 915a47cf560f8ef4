/*
 * Dialog click listener that queues a high-priority StreamTask for the stored channel with the
 * autoPlay and keepAlive flags. The task name is "Stream " followed by the channel name.
 */
package app.enigma.web;

import android.app.Activity;
import android.content.DialogInterface;

import app.model2.Service2;
import app.tasks.StreamTask;
import app.tasks.TaskManager;

public class StreamClickListener implements DialogInterface.OnClickListener {
    public final Service2 channel;
    public final Activity activity;
    public final String channelName;
    public final boolean autoPlay;
    public final boolean keepAlive;

    public StreamClickListener(EpgManager epgManager, Service2 channel, Activity activity, String channelName, boolean autoPlay, boolean keepAlive) {

        this.channel = channel;
        this.activity = activity;
        this.channelName = channelName;
        this.autoPlay = autoPlay;
        this.keepAlive = keepAlive;
    }

    public void onClick(DialogInterface dialog, int id) {
        // With a null channel the click queues nothing, and no task name is built.
        if (channel != null) {
            TaskManager.getInstance(activity).addTask(new StreamTask("Stream " + channelName, app.tasks.BaseTask.TaskPriority.HIGH, channel, autoPlay, keepAlive));
        }
    }
}
