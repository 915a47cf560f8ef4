package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.searchrequest.SearchRequestDetailFragment;

import de.zenrotec.dreamepg.MainActivity;

import java.util.List;

/**
 * Deletes each selected search request from the database by its display name. It then signals the
 * fragment, tells listeners the search requests changed and, when the callback is the detail
 * fragment, navigates back.
 */
public class DeleteSearchRequestsListener implements DialogInterface.OnClickListener {
    public final List searchRequests;
    public final DreamFragment onDone;
    public final DreamFragment callback;
    public final MainActivity activity;

    public DeleteSearchRequestsListener(final MainActivity activity,
                                        final List searchRequests, final DreamFragment onDone, final DreamFragment callback) {
        this.activity = activity;
        this.searchRequests = searchRequests;
        this.onDone = onDone;
        this.callback = callback;
    }

    /**
     * Wird ausgefűhrt wenn Suchanfrage(n) gelöscht werden sollen
     *
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        for (final Object event : searchRequests) {
            // Each element must be an EpgEvent; deletion is keyed by its display name.
            EpgManager.getInstance((Context) activity).database.deleteSearchRequest(((EpgEvent) event).getDisplayName());
        }

        onDone.finishAction();
        EpgManager.getInstance((Context) activity).notifyListeners("SEARCHREQUEST_CHANGED", (Object) null);

        // A null callback fails instanceof, so the activity does not navigate back.
        if (callback instanceof SearchRequestDetailFragment) {
            activity.goBack();
        }
    }
}
