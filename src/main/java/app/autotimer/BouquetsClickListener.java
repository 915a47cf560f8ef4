/*
 * On click, opens the editor's edit dialog for the bouquets text view. It passes the shared
 * selected and choices lists, the entry's live bouquet list, type code 2 and the bouquets title.
 */
package app.autotimer;

import android.view.View;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class BouquetsClickListener implements View.OnClickListener {
    public final AutoTimerFragmentBase editor;
    public final List<String> choices;
    public final List<String> selected;

    public BouquetsClickListener(AutoTimerFragmentBase editor, List<String> selected, List<String> choices) {
        this.editor = editor;
        this.selected = selected;
        this.choices = choices;
    }

    @Override
    public void onClick(View view) {
        this.editor.showEditDialog(R.id.textViewBouquets, this.selected, this.choices, this.editor.getEntry().getBouquets(), 2, R.string.bouquets);
    }
}
