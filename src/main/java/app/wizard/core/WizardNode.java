/*
 * Marker interface for nodes of the wizard tree, such as groups, with no methods.
 */
package app.wizard.core;

public interface WizardNode {
}
