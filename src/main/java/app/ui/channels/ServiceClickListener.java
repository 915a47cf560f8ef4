/*
 * A tap on a service broadcasts SERVICE_CLICKED with that service through the EpgManager of the
 * owning adapter's activity.
 */
package app.ui.channels;

import android.content.Context;
import android.view.View;

import app.enigma.web.EpgManager;
import app.model2.Service2;

public class ServiceClickListener implements View.OnClickListener {

    public final Service2 service;
    public final ChannelListAdapter owner;

    public ServiceClickListener(ChannelListAdapter channelListAdapter, Service2 service) {
        this.owner = channelListAdapter;
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        EpgManager.getInstance((Context)this.owner.activity).notifyListeners("SERVICE_CLICKED", service);
    }
}
