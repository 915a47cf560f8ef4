/*
 * Empty class with no fields or methods.
 */
package app.epg.single;

public class EpgEventMarker {
}
