/*
 * Holds a TimerEditFragment and, on any click, hands off to its showServiceDialog; the clicked
 * view itself is never read.
 */
package app.listeners2;

import android.view.View;

import app.enigma.web.EpgManager;

public class DefaultChannelClickListener implements View.OnClickListener {
    
    public final TimerEditFragment owner;
    
    public DefaultChannelClickListener(TimerEditFragment owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        // Opens the service picker on EpgManager's default bouquet.
        owner.showServiceDialog(EpgManager.getInstance(owner.getContext()).getDefaultBouquet());
    }
}
