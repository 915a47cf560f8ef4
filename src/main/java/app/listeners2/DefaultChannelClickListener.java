package app.listeners2;

import android.view.View;

import app.enigma.web.EpgManager;

public class DefaultChannelClickListener implements View.OnClickListener {
    
    public final TimerEditFragment owner;
    
    public DefaultChannelClickListener(TimerEditFragment owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        // Passes EpgManager's default bouquet straight to onServiceChosen, as if the user had
        // picked it.
        owner.onServiceChosen(EpgManager.getInstance(owner.getContext()).getDefaultBouquet());
    }
}
