/*
 * Implements Indexable with a single public int index field.
 */
package app.model2;

public class IndexedItem implements Indexable {
    public int index;
}
