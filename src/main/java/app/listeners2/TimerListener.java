/*
 * Declares an interface with no methods that a type can implement.
 */
package app.listeners2;

public interface TimerListener {

}
