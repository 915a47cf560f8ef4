/*
 * Holds a service for the player, set directly after construction.
 */
package app.tasks;

import app.model2.Service2;

public class PlayerTask extends BaseTask {

    public Service2 playerItem;

    public PlayerTask(String name, TaskPriority priority) {
        super(name, priority);
    }

    public Service2 getPlayerItem() {
        return playerItem;
    }

}
