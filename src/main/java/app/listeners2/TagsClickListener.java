/*
 * On click, builds the tag selection dialog. Every known tag value is offered, and the words of
 * the timer's genre string are marked as selected.
 */
package app.listeners2;

import android.view.View;

import app.enigma.web.EpgManager;
import app.model2.NamedValue;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class TagsClickListener implements View.OnClickListener {
    public final TimerEditFragment fragment;

    public TagsClickListener(TimerEditFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        List<String> items = new ArrayList<String>();
        List<String> selected = new ArrayList<String>();

        for (NamedValue item : EpgManager.getInstance(fragment.getMainActivity()).getTags()) {
            items.add(item.value);
        }

        // The genre is split on single spaces, so "news sport" preselects news and sport, while
        // doubled spaces yield empty entries.
        final String[] tags = TimerEditFragment.timerOf(fragment).getGenre().split(" ");
        for (String tag : tags) {
            selected.add(tag);
        }

        fragment.showSelectionDialog(R.id.textViewTags, items, selected, 0);
    }
}
