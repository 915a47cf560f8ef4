package app.epg.list;

/**
 * Declares no members, so implementing it adds no behaviour by itself.
 */
public interface ItemMarker
{
}
