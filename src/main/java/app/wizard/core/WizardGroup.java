/*
 * Abstract node of the wizard tree that holds child nodes and a page list, which the subclass
 * builds during construction. Restoring from a saved bundle takes each saved key and finds the
 * first page whose getKey matches it. It then dispatches that page through the page's parent
 * group, which forwards it to each of its children.
 */
package app.wizard.core;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class WizardGroup implements WizardNode{
    public List<WizardNode> children;
    public WizardPageList pages;

    public WizardGroup(Context context) {
        this.children = new ArrayList<WizardNode>();
        // createPages runs inside the superclass constructor, before subclass fields are
        // initialized, so it must not depend on them.
        this.pages = createPages();
    }

    public abstract WizardPageList createPages();

    public void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null || pages == null) {
            return;
        }

        for (String key : savedInstanceState.keySet()) {
            WizardPage page = null;

            // first page whose key matches
            for (WizardPage p : pages) {
                if(p.getKey().equals(key)) {
                    page = p;
                    break;
                }
            }

            if (page == null) {
                continue;
            }

            // The page's parent must be a WizardGroup, or the cast fails.
            savedInstanceState.getBundle(key);
            ((WizardGroup) page.parent).dispatchPage(page);
        }
    }

    public void dispatchPage(WizardPage page) {
        for (int i = 0; i < this.children.size(); i++) {
            // Every child must be a WizardGroup. Dispatch recurses down the tree and stops at
            // groups with no children.
            WizardGroup child = (WizardGroup) children.get(i);
            child.dispatchPage(page);
        }
    }

    public List<WizardPage> getPages() {
        ArrayList<WizardPage> list = new ArrayList<WizardPage>();

        if (pages != null) {
        	for (WizardPage page: pages) {
        		// Each page adds itself through collect, giving a new flat list in page order. A
        		// missing page list gives an empty list.
        		page.collect(list);
        	}
        }

        return list;
    }

}
