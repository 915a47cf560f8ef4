package app.epg.list;

import app.model2.Indexable;

/**
 * Declares no members, so implementing it adds no behaviour by itself. A column map is also an
 * Indexable, so it can be handed to attachCursor.
 */
public interface ItemMarker extends Indexable
{
}
