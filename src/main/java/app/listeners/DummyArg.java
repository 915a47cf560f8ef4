/*
 * Declares an empty public class with no members or behaviour.
 */
package app.listeners;

public class DummyArg {}
