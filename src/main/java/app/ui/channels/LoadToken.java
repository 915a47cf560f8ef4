/*
 * An empty marker type; ProviderCursorTask accepts one without keeping it.
 */
package app.ui.channels;

public class LoadToken {
}
