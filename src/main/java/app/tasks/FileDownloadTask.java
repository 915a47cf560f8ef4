/*
 * Describes one file download: an id, the source given as fileName, a target directory, a size,
 * and an optional output document Uri. The constructor turns the directory "Downloads" into the
 * public downloads folder and makes sure the directory ends with "/".
 */
package app.tasks;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import app.util.Strings;

public class FileDownloadTask extends BaseTask {

    /**
     * Also returned by getUrl, so this holds the download source, not a bare file name.
     */
    public String fileName;
    public String directory;
    public long size;
    public final String id;
    public final Uri uri;

    public FileDownloadTask(String name, TaskPriority priority, String id, String directory, String fileName, long size, Uri uri) {
        super(name, priority);

        this.id = id;
        this.directory = directory;
        // Exact match only: "downloads" or "Downloads/" stays as given.
        if ("Downloads".equals(directory))
            this.directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The resolved downloads path has no trailing slash, so this also covers it:
        // "/storage/emulated/0/Download" becomes "/storage/emulated/0/Download/".
        if (this.directory != null && !this.directory.endsWith("/"))
            this.directory = Strings.append(new StringBuilder(), this.directory, "/");
        this.fileName = fileName;
        this.size = size;
        this.uri = uri;
    }

    @Override
    public void execute(Activity activity) {

    }

    public String getDirectory() {
        return directory;
    }

    public String getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    public Uri getUri() {
        return uri;
    }

    /** The receiver's download path ("/file?action=download&file=..."), which the callers pass as the file name. */
    public String getUrl() {
        return fileName;
    }

    /** The document the download is written to, when the user picked one; else null. */
    public Uri getOutputUri() {
        return uri;
    }


}
