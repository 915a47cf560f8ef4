/*
 * Runs one download on IntentService's worker thread. It reads the notification id and size from
 * string extras, and the file name from the file parameter of FILENAME when present.
 * DownloadHelper shows progress on the notification that TaskManager created. At the end the same
 * notification turns into a success or failure message, and on success it opens the saved file
 * through MainActivity. The work runs inside onHandleIntent, one intent at a time.
 */
package de.zenrotec.dreamepg;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import de.zenrotec.dreamepg.free.R;

import java.io.File;

import app.listeners.DownloadHelper;
import app.model2.ExtraKeys;
import app.tasks.TaskManager;

/**
 * Downloads a recording from the receiver into a folder of this device, with a progress
 * notification. TaskManager starts it with the extras URI (the receiver's download path),
 * DIRECTORY, FILENAME, SIZE and ID (the notification id).
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // ID and SIZE arrive as strings. A missing or non-numeric value makes parseInt or
        // parseLong throw, so the caller must always set both.
        int id = Integer.parseInt(intent.getStringExtra("ID"));
        String url = intent.getStringExtra("URI");
        String remote = Uri.parse(intent.getStringExtra("FILENAME")).getQueryParameter("file");
        // For a FILENAME such as "/file?action=download&file=%2Fhdd%2Fmovie%2Fa.ts", the decoded
        // file parameter is "/hdd/movie/a.ts" and the local name becomes "a.ts". Without a file
        // parameter, FILENAME is used as the name as it is.
        String name = remote == null ? intent.getStringExtra("FILENAME") : remote.substring(remote.lastIndexOf('/') + 1);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = TaskManager.showNotification(this, id, getString(R.string.downloading_file), name,
                R.drawable.ic_save_white_24dp, false, true, null, true);
        boolean ok = new DownloadHelper().download(this, url, intent.getStringExtra("DIRECTORY"), name, builder, manager, id,
                Long.parseLong(intent.getStringExtra("SIZE")), null);
        // showNotification can return null, so a download may run without a final notification.
        if (builder != null) {
            // setProgress(0, 0, false) removes the progress bar. Auto-cancel lets a tap dismiss
            // the result.
            builder.setProgress(0, 0, false).setAutoCancel(true)
                    .setSmallIcon(ok ? R.drawable.ic_check_white_24dp : R.drawable.ic_close_white_24dp)
                    .setContentTitle(getString(ok ? R.string.download_ok_title : R.string.download_failed_title) + ": " + name);
            if (ok) {
                // A tap on the finished notification opens the file in a player (DOWNLOAD_OPEN).
                File file = new File(intent.getStringExtra("DIRECTORY"), name);
                Intent open = new Intent(this, MainActivity.class).setAction("DOWNLOAD_OPEN").putExtra("FILENAME", Uri.fromFile(file).toString())
                        .putExtra(ExtraKeys.title, name).putExtra(ExtraKeys.file, file.getPath());
                // The notification id doubles as the request code, so each finished download keeps
                // its own PendingIntent instead of sharing one whose extras FLAG_UPDATE_CURRENT
                // would replace.
                builder.setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            manager.notify(id, builder.build());
        }
    }
}
