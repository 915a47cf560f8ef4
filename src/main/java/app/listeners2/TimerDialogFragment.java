/*
 * Shared base for timer editing screens that supplies the bouquet, service and recording path
 * pickers. Choosing a channel runs as a loop. showBouquetDialog lists the groups, and a pick opens
 * showServiceDialog for that group. The service dialog's neutral button returns to the bouquet
 * list, and picking a service ends in the subclass's onServiceChosen. The recording path dialog
 * takes the current path from getRecordingPath and is given this fragment as its handler.
 */
package app.listeners2;

import android.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import app.adapter.BouquetAdapter;
import app.adapter.BouquetArrayAdapter;
import app.backup.DreamFragment;
import app.dialogs.RecordingPathDialog3;
import app.enigma.web.EpgManager;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

public abstract class TimerDialogFragment extends DreamFragment {
    public abstract String getRecordingPath();

    public abstract void setRecordingPath(String path);

    public abstract void onServiceChosen(Service2 service);

    public void showBouquetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, EpgManager.getInstance(mainActivity).getAlertDialogTheme());

        builder.setTitle(R.string.bouquets);

        final BouquetArrayAdapter adapter = new BouquetArrayAdapter(mainActivity,
                R.layout.dialog_select_item);

        builder.setAdapter(adapter, new BouquetItemClickListener(this, adapter));
        builder.setPositiveButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        // A failing show is ignored here and in the other pickers, so the dialog simply does not
        // appear.
        try {
            alert.show();
        } catch (Exception e) {
            //Ignore
        }

    }

    public void showRecordingPathDialog() {

        FragmentManager fm = getFragmentManager();
        RecordingPathDialog3 reco = new RecordingPathDialog3();

        reco.activity = mainActivity;
        reco.itemHandler = this;
        reco.currentPath = getRecordingPath();
        try {
            reco.show(fm, "fragment_recordingpath_dialog");
        } catch (Exception e) {
            //Ignore
        }

    }

    public void showServiceDialog(ServiceGroup bouquet) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, EpgManager.getInstance(mainActivity).getAlertDialogTheme());
        builder.setTitle(R.string.service2);

        final BouquetAdapter adapter = new BouquetAdapter(mainActivity,
                R.layout.dialog_select_item, bouquet);

        builder.setAdapter(adapter, new ServiceItemClickListener(this, adapter));
        builder.setNeutralButton(R.string.change_bouquet, new ChangeBouquetClickListener(this));
        builder.setPositiveButton(R.string.cancel, null);
        final AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception e) {
            //Ignore
        }
    }

    /**
     * Both the input and the movie directory get a trailing slash and go to
     * RecentList.stripPrefix. One trailing slash is then dropped from what it returns, and a null
     * input stays null.
     */
    public String normalizePath(String input) {
        String result = input;
        if (result != null)
            result = RecentList.stripPrefix(RecentList.withTrailingSlash(result, true), RecentList.withTrailingSlash(EpgManager.getInstance(mainActivity).getMovieDirectory(true), true), null);
        if (result != null)
            if (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Looks views up in getContentView, so it only works once the subclass has a content view.
     */
    public TextView findTextView(int resId) {
        return (TextView) getContentView().findViewById(resId);
    }

}
