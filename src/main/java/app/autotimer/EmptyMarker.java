/*
 * Carries no state; it appears only as a parameter type of PreviewLoadTask's constructor.
 */
package app.autotimer;

public class EmptyMarker {
}
