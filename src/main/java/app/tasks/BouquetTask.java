/*
 * Holds a bouquet group that is filled in after construction, with no name or priority.
 */
package app.tasks;

import app.model2.ServiceGroup;

public class BouquetTask extends BaseTask {

    public ServiceGroup bouquetItem;

    protected BouquetTask() {
        // Name and priority are both null for this task type.
        super(null, null);
    }

    public ServiceGroup getBouquetItem() {
        return bouquetItem;
    }

}
