/*
 * List of wizard pages that is filled in argument order by its constructor and can also serve as a
 * wizard item.
 */
package app.wizard.core;

import java.util.ArrayList;

public class WizardPageList extends ArrayList<WizardPage> implements WizardItem {
	public WizardPageList(WizardPage... pages) {
		for (WizardPage page: pages) {
			add(page);
		}
	}
}
