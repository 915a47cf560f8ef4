/*
 * Takes recordings picked elsewhere and, once the user picks a target folder in the inherited
 * location tree, queues one background copy task per recording. Callers fill either sourceFiles,
 * for several recordings, or the single-file setters before the dialog is shown. onItemSelected is
 * the only place that reads them. The folder text chosen in the tree becomes the copy target.
 */
package app.dialogs;

import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.MovieCopyTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

import java.util.List;

/**
 * The copy counterpart of MoveFileDialog: the chosen location queues one MovieCopyTask per
 * recording.
 */
public class CopyMovieAction extends RecordingPathDialog3 {

    /**
     * When sourceFiles is non-null it is used, and the single-file fields are ignored.
     */
    public EpgEvent sourceFile;
    /**
     * A non-null list wins over the single-file fields, even when the list is empty: an empty list
     * then queues nothing.
     */
    public List<EpgEvent> sourceFiles;
    public String sourcePath;
    public String sourceName;
    public Long sourceId;
    public String message;

    public void setSourceFile(EpgEvent sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setSourceFiles(List<EpgEvent> sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void onMessage(String message) {
        this.message = message;
    }

    @Override
    public int getTitleLabel() {
        return R.string.copy_file_title;
    }

    @Override
    public int getCloseLabel() {
        return R.string.cancel;
    }

    @Override
    public void onItemSelected(IconTreeItemHolderDialog.IconTreeItemDialog selectedFile) {
        // In the list branch each EpgEvent supplies its own source: imageUrl becomes the source
        // path, path the name and timerId the id. For two events, two MovieCopyTasks are queued
        // with the same target folder.
        if (sourceFiles != null) {
            for (EpgEvent singleFile : sourceFiles) {
                TaskManager.getInstance(getHostActivity())
                        .addTask(new MovieCopyTask("Copy file " + singleFile.imageUrl, BaseTask.TaskPriority.BACKGROUND, singleFile.imageUrl, singleFile.path, singleFile.timerId,
                                selectedFile.text, singleFile));
            }
        } else {
            // The single-file form takes each value from the setters. Any of them left unset is
            // passed on as null.
            TaskManager.getInstance(getHostActivity())
                    .addTask(new MovieCopyTask("Copy file " + sourcePath, BaseTask.TaskPriority.BACKGROUND, sourcePath, sourceName, sourceId, selectedFile.text, sourceFile));
        }
    }
}
