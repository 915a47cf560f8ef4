/*
 * Base task that only carries a message string and passes nulls to the base constructor.
 */
package app.tasks;

public class TaskMessage extends BaseTask {
    public String message;

    public String getMessage() {
        return this.message;
    }

    protected TaskMessage() {
        super(null, null);
    }
}
