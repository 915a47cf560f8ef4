/*
 * Opens the fragment's tag selection dialog on click. It lists every tag value known to the
 * manager and pre-selects the tags stored in the shared settings' comment.
 */
package app.autotimer;

import android.view.View;

import app.enigma.web.EpgManager;
import app.model2.NamedValue;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsPickerClickListener implements View.OnClickListener {

    public final AutoTimerEditFragment fragment;

    public TagsPickerClickListener(AutoTimerEditFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        List<String> tags = new ArrayList<String>();
        List<String> tagIds = new ArrayList<String>();
        EpgManager epgManager = EpgManager.getInstance(fragment.getMainActivity());
        for (NamedValue tag : epgManager.getTags()) {
            tags.add(tag.value);
        }
        // Splitting the comment on single spaces recovers the tags saved by onListChanged. An
        // empty comment yields one empty string.
        Collections.addAll(tagIds, AutoTimerEditFragment.settings.getComment().split(" "));
        
        // The same list is passed as both the available and the full tag list, in mode 0 with the
        // editor enabled. When there are no tags at all, showEditDialog opens the tag editor
        // instead.
        fragment.showEditDialog(R.id.textViewTags, tags, tags, tagIds, 0, R.string.timer_tags);
    }
}
