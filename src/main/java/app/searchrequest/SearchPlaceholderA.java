/*
 * Empty class; LoadSearchCursorTask's constructor takes one as a parameter.
 */
package app.searchrequest;

public class SearchPlaceholderA {}
