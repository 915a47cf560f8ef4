/*
 * View click listener that calls showEditor on the owning fragment.
 */
package app.ui.channels;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final BouquetDetailFragment owner;

    public ActionClickListener(BouquetDetailFragment owner) {

        this.owner = owner;
    }

    public void onClick(View v) {
        owner.showEditor();
    }
}
