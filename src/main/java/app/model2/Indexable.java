/*
 * Empty marker interface with no members; IndexedItem implements it.
 */
package app.model2;

public interface Indexable {
}
