/*
 * Empty marker interface with no members.
 */
package app.model2;

public interface Selectable {
}
