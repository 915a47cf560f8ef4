/*
 * Task that reports the outcome of moving a movie. On success it moves the movie's database entry,
 * refreshes the old directory and the movieName location, sets the movie's imageUrl to the new
 * path and broadcasts MOVIE_FILE_MOVED. On failure it shows a themed alert and, when a source path
 * is known, queues a refresh of the source directory. It is queued by MovieDeleteTask at
 * BACKGROUND_MOVE priority.
 */
package app.tasks;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

public class MovieMoveTask extends BaseTask {

    public final Long fileSize;
    public EpgEvent movie;

    public final String movieName;

    public final String sourcePath;

    /**
     * targetPath is accepted but not stored; only sourcePath, movieName, fileSize and movie are
     * kept.
     */
    public MovieMoveTask(final String name, final TaskPriority priority, final String sourcePath, final String movieName, final Long fileSize, String targetPath, final EpgEvent movie) {
        super(name, priority);
        this.sourcePath = sourcePath;
        this.movieName = movieName;
        this.fileSize = fileSize;
        this.movie = movie;
    }

    @Override
    public void execute(final Activity activity) {

        if (this.finished) {

            String message = activity.getString(R.string.movie_moved_successfully);
            showMessage(activity, message);

            // Directory part including the trailing slash, for example "/media/hdd/movie/" from
            // "/media/hdd/movie/a.ts".
            String directory = sourcePath.substring(0, sourcePath.lastIndexOf("/") + 1);

            String newPath = EpgManager.getInstance(activity).database.moveMovie(sourcePath, movieName);
            EpgManager.getInstance(activity).notifyListeners("MOVIE_LOCATION_CURSOR_REFRESH", (Object) directory);
            EpgManager.getInstance(activity).notifyListeners("MOVIE_LOCATION_CURSOR_REFRESH", (Object) movieName);
            // Listeners of MOVIE_FILE_MOVED read the movie after this assignment, so the order
            // matters.
            movie.imageUrl = newPath;
            EpgManager.getInstance(activity).notifyListeners("MOVIE_FILE_MOVED", movie);
        } else {
            int theme = EpgManager.getInstance(activity).getAlertDialogTheme();
            AlertDialog.Builder params = new AlertDialog.Builder(activity, theme);
            params.setTitle(params.getContext().getText(R.string.movie_move_failed));
            params.setMessage(params.getContext().getText(R.string.movie_move_failed_msg));
            params.setPositiveButton(params.getContext().getText(R.string.close), null);
            AlertDialog dialog = params.create();
            try {
                dialog.show();
            } catch (Exception e) {
            }

            // The null check keeps substring from throwing, since the dialog path is also reached
            // when no source is set.
            if (sourcePath != null) {
                String directory = sourcePath.substring(0, sourcePath.lastIndexOf("/") + 1);
                TaskManager.getInstance(activity).addTask(new MovieUpdateAction("Movie update source", TaskPriority.NORMAL, directory, false));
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
