/*
 * Shows or hides the streaming-app label in the activity layout for a STREAMING_PLAYER_CHOSEN
 * event. StreamFragment posts it to the UI thread only while that fragment is current.
 */
package app.stream;

import android.view.View;
import android.widget.TextView;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;

public class StreamingAppUpdater implements Runnable {

    private final StreamFragment outerFragment;
    private final PropertyChangeEvent event;

    public StreamingAppUpdater(StreamFragment outerFragment, PropertyChangeEvent event) {
        this.outerFragment = outerFragment;
        this.event = event;
    }

    public void run() {
        TextView streamingAppTextView = (TextView) outerFragment.getMainActivity().findViewById(R.id.textViewStreamingApp);

        String appName = null;

        if (event.getNewValue() != null)
            appName = (String) event.getNewValue();

        if (appName == null) {
            streamingAppTextView.setVisibility(View.GONE);
        } else {
            // The label text comes from the stream_to_android string with the words Android TV
            // replaced by the chosen app name. A null new value hides the label instead.
            streamingAppTextView.setText(outerFragment.getMainActivity().getString(R.string.stream_to_android).replace("Android TV", appName));
            streamingAppTextView.setVisibility(View.VISIBLE);
        }
    }

}
