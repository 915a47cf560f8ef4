/*
 * Copies a checkbox tap into the shared ChannelListAdapter.checkedRefs map, keyed by service
 * reference. A checked box adds the service as true, and an unchecked one removes it.
 */
package app.ui.channels;

import android.view.View;
import android.widget.CheckBox;

import app.model2.Service2;

public class ServiceCheckClickListener implements View.OnClickListener {
    public final Service2 service;

    public ServiceCheckClickListener(ChannelListAdapter channelListAdapter, Service2 service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        if (((CheckBox) view).isChecked()) {
            ChannelListAdapter.checkedRefs.put(this.service.getServiceRef(), true);
        } else {
            ChannelListAdapter.checkedRefs.remove(this.service.getServiceRef());
        }
    }
}
