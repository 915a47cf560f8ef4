/*
 * Marker interface shared by single wizard pages and page lists, with no methods.
 */
package app.wizard.core;

public interface WizardItem {
}
