/*
 * Empty class that declares no fields, constructors or methods.
 */
package app.searchrequest;

public class SearchPlaceholderE {}
