package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import app.util.Strings;
import de.zenrotec.dreamepg.free.R;

/**
 * Task that reports the outcome of copying a movie. On success it shows a message and queues two
 * MovieUpdateAction tasks, one for the source directory and one for movieName. On failure it shows
 * a themed alert with a Close button.
 */
public class MovieCopyTask extends BaseTask {

    public final Long fileSize;
    public EpgEvent movie;

    public final String movieName;
    public final String sourcePath;

    public MovieCopyTask(final String name, final TaskPriority priority, final String sourcePath, final String movieName, final Long fileSize, String targetPath, final EpgEvent movie) {
        super(name, priority);
        this.sourcePath = sourcePath;
        this.movieName = targetPath;
        this.fileSize = fileSize;
        this.movie = movie;
    }

    @Override
    public void execute(final Activity activity) {

        if (this.finished) {

            String message = activity.getString(R.string.movie_copied_successfully);
            showMessage(activity, message);

            // Keeps everything up to and including the last slash; "/media/hdd/movie/a.ts" gives
            // "/media/hdd/movie/". With no slash, lastIndexOf returns -1 and the result is the
            // empty string.
            String directory = sourcePath.substring(0, sourcePath.lastIndexOf("/") + 1);

            // The concatenated name and the directory are passed to the action, which refreshes
            // that listing; both refreshes run at NORMAL priority.
            TaskManager.getInstance(activity).addTask(new MovieUpdateAction(Strings.concat("Movie update", directory), TaskPriority.NORMAL, directory, false));
            TaskManager.getInstance(activity).addTask(new MovieUpdateAction(Strings.builder("Movie update").append(movieName).toString(), TaskPriority.NORMAL, movieName, false));

        } else {
            // The failure dialog is built like the download dialogs, with Close
            // as the positive button and no listener.
            int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
            AlertDialog.Builder params = new AlertDialog.Builder(activity, theme);
            params.setTitle(params.getContext().getText(R.string.movie_copy_failed));
            params.setMessage(params.getContext().getText(R.string.movie_copy_failed_msg));
            params.setPositiveButton(params.getContext().getText(R.string.close), null);
            AlertDialog dialog = params.create();
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    public String getMovieName() {
        return movieName;
    }

    public EpgEvent getMovie() {
        return movie;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getSourcePath() {
        return sourcePath;
    }

}
