/*
 * On click, broadcasts the "MAGAZINE_BQS_CLICKED" notification with a null payload through the
 * EpgManager instance fetched for the owner fragment's activity.
 */
package app.epg.magazine.listeners;

import android.view.View;

import app.enigma.web.EpgManager;

public class BqsClickListener implements View.OnClickListener {


    public BqsClickListener(EpgMagazineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EpgManager.getInstance(this.owner.getActivity()).notifyListeners("MAGAZINE_BQS_CLICKED", null);
    }

    public final EpgMagazineFragment owner;
}
