/*
 * Moves one recording or a list of recordings to a directory chosen in the tree dialog of
 * RecordingPathDialog3. This subclass supplies the title and close labels and, in onItemSelected,
 * queues one background MovieMoveTask per file with the selected tree item's text as the target.
 * Either files or the single-file fields (file, sourceDir, fileName, fileId) must be set before an
 * item is chosen.
 */
package app.dialogs;

import app.model2.EpgEvent;
import app.tasks.BaseTask;
import app.tasks.MovieMoveTask;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

import java.util.List;

public class MoveFileDialog extends RecordingPathDialog3 {

    public EpgEvent file;
    /**
     * When non-null this list takes precedence and the single-file fields are ignored.
     */
    public List<EpgEvent> files;
    public String sourceDir;
    public String fileName;
    /**
     * Stored by setTargetDir, but onItemSelected uses the selected tree item's text as the target.
     */
    public String targetDir;

    public Long fileId;

    public MoveFileDialog() {
        super();
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setFile(EpgEvent file) {
        this.file = file;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setFiles(List<EpgEvent> files) {
        this.files = files;
    }

    @Override
    public int getTitleLabel() {
        return R.string.move_movie;
    }

    @Override
    public int getCloseLabel() {
        return R.string.cancel;
    }

    @Override
    public void onItemSelected(IconTreeItemHolderDialog.IconTreeItemDialog selectedFile) {
        // Batch mode reads each event's own imageUrl, timerId and path as the source, id and name
        // arguments. Single mode uses the separately set sourceDir, fileId and fileName instead.
        if (files != null) {
            for (EpgEvent singleFile : files) {
                // One task is queued per file, so an empty list queues nothing.
                TaskManager.getInstance(getHostActivity())
                        .addTask(new MovieMoveTask("Move file " + singleFile.imageUrl, BaseTask.TaskPriority.BACKGROUND, singleFile.imageUrl, selectedFile.text, singleFile.timerId,
                                singleFile.path, singleFile));
            }
        } else {
            // Single mode dereferences file for the task label, so file must be set when files is
            // null.
            TaskManager.getInstance(getHostActivity())
                    .addTask(new MovieMoveTask("Move file " + file.imageUrl, BaseTask.TaskPriority.BACKGROUND, sourceDir, selectedFile.text, fileId, fileName, file));
        }
    }


}
