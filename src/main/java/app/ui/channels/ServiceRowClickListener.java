/*
 * A tap anywhere on a service row flips the row's checkbox and updates
 * ChannelListAdapter.checkedRefs to match, the same map that checkbox taps update.
 */
package app.ui.channels;

import android.view.View;

import app.model2.Service2;

public class ServiceRowClickListener implements View.OnClickListener {
    public final BouquetItemHolder holder;
    public final Service2 service;

    public ServiceRowClickListener(ChannelListAdapter channelListAdapter, BouquetItemHolder bouquetItemHolder, Service2 service) {
        this.holder = bouquetItemHolder;
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        // The checkbox state is read before flipping it. setChecked does not fire the checkbox's
        // click listener, so the map is updated here directly.
        if (!this.holder.selectCheck.isChecked()) {
            this.holder.selectCheck.setChecked(true);
            ChannelListAdapter.checkedRefs.put(this.service.getServiceRef(), true);
            return;
        }
        this.holder.selectCheck.setChecked(false);
        ChannelListAdapter.checkedRefs.remove(this.service.getServiceRef());
    }
}
