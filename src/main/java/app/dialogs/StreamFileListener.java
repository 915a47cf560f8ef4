/*
 * Starts playback without transcoding. A pending file path goes to a high-priority
 * StreamFailedTask with transcoding false; otherwise EpgManager.startStream plays the dialog's
 * service with transcoding false. TranscodingApplyListener makes the same two calls with true.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.enigma.web.EpgManager;
import app.tasks.BaseTask;
import app.tasks.StreamFailedTask;
import app.tasks.TaskManager;

/**
 * Starts the stream without transcoding.
 */
public class StreamFileListener implements DialogInterface.OnClickListener {
    public final TranscodingDialog owner;

    public StreamFileListener(TranscodingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // pendingPath decides between file and service, and position, service, autoStart and
        // silent are only used in the service branch.
        if (TranscodingDialog.getPendingPath(owner) != null) {
            TaskManager.getInstance(owner.getHostActivity()).addTask(new StreamFailedTask("Stream file", BaseTask.TaskPriority.HIGH, TranscodingDialog.getPendingPath(owner), false, TranscodingDialog.getName(owner), TranscodingDialog.getChannelList(owner)));
        } else {
            // Do the zap
            EpgManager.getInstance(owner.getHostActivity()).startStream(owner.getHostActivity(),
                    TranscodingDialog.getPosition(owner),
                    TranscodingDialog.getService(owner),
                    false,
                    TranscodingDialog.isAutoStart(owner),
                    TranscodingDialog.isSilent(owner),
                    null,
                    TranscodingDialog.getChannelList(owner));
        }
    }
}
