/*
 * Holds one boolean that is set after construction, with no name or priority.
 */
package app.tasks;

public class StandbyTask extends BaseTask {

    public boolean flag;

    protected StandbyTask() {
        // Name and priority are both null for this task type.
        super(null, null);
    }

    public boolean getFlag() {
        return flag;
    }

}
