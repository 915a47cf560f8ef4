/*
 * Memberless class, used as a parameter type of StreamProfileLoadTask's constructor.
 */
package app.adapter;

public class EmptyHelper {}
