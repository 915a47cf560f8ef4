/*
 * Task run in two phases for moving a movie. When not yet finished, it notifies listeners that a
 * move has started, deletes the target file through the database, notifies MOVIE_DELETED, and
 * queues a MovieMoveTask at BACKGROUND_MOVE priority with the same paths, size and movie. When
 * finished, it updates the database location, refreshes both the source directory and the
 * movieName location, and broadcasts the moved movie with its new path. All of execute sits in one
 * try block, so a failure at any step silently skips the steps after it.
 */
package app.tasks;

import android.app.Activity;

import app.enigma.web.EpgManager;
import app.model2.EpgEvent;

import de.zenrotec.dreamepg.free.R;

public class MovieDeleteTask extends BaseTask {

    public EpgEvent movie;
    public final String movieName;
    public final String sourcePath;
    public final String targetPath;
    public final String fileName;
    public final Long fileSize;

    public MovieDeleteTask(String name, TaskPriority priority, final String sourcePath, final String movieName, final String fileName, final Long fileSize, String targetPath, EpgEvent movie) {
        super(name, priority);
        this.sourcePath = sourcePath;
        this.movieName = movieName;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.targetPath = targetPath;
        this.movie = movie;
    }

    @Override
    public void execute(final Activity activity) {

        try {

            if (this.finished) {

                // movie must be non-null here; a null movie throws, the catch below absorbs it,
                // and no message or database update happens.
                String message = activity.getString(R.string.movie_moved_successfully) + ": " + this.movie.getDisplayName();
                showMessage(activity, message);

                String directory = sourcePath.substring(0, sourcePath.lastIndexOf("/") + 1);

                // The database returns the movie's new path, which is later stored in imageUrl
                // before the MOVIE_FILE_MOVED broadcast, so listeners see the updated value.
                String newPath = EpgManager.getInstance(activity).database.moveMovie(sourcePath, movieName);
                EpgManager.getInstance(activity).notifyListeners("MOVIE_LOCATION_CURSOR_REFRESH", (Object) directory);
                EpgManager.getInstance(activity).notifyListeners("MOVIE_LOCATION_CURSOR_REFRESH", (Object) movieName);
                movie.imageUrl = newPath;
                EpgManager.getInstance(activity).notifyListeners("MOVIE_FILE_MOVED", movie);
            } else {

                EpgManager.getInstance(activity).notifyListeners("DATA_UPDATE_MOVE_FILE", (Object) (activity.getString(R.string.move_file) + " " + this.fileName));

                // The target file is removed before the background move is queued; fileName is
                // used only in the messages and is not passed to the move task.
                EpgManager.getInstance(activity).database.deleteFile(this.targetPath);
                EpgManager.getInstance(activity).notifyListeners("MOVIE_DELETED", (Object) null);
                showMessage(activity, activity.getString(R.string.move_file_background) + " " + this.fileName);
                TaskManager.getInstance(activity).addTask(new MovieMoveTask("SSH move file " + sourcePath, TaskPriority.BACKGROUND_MOVE, sourcePath, movieName, fileSize, targetPath, movie));
            }
        } catch (Exception e) {
        }
    }

    public String getMovieName() {
        return movieName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

}
