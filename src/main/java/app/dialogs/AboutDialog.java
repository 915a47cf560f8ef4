/*
 * Builds the about dialog by inflating a layout and filling it with the version name and code, an
 * optional build label, the last and next auto-update times and the active profile name, then
 * wraps it in an AlertDialog with OK, changelog and licenses buttons. Which rows stay visible
 * depends on flags read from the EpgManager singleton and from Preferences. Clicks are handled by
 * separate listener classes, each constructed with this fragment.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import app.util.Strings;
import app.listeners.Preferences;
import app.database.EpgDatabase;
import app.enigma.web.EpgManager;
import de.psdev.licensesdialog.licenses.License;

import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;

/**
 * Every lookup is repeated on each onCreateDialog call, so a recreated dialog shows current
 * preferences and flags.
 */
public class AboutDialog extends BaseDialogFragment {
    /**
     * Static, so one counter is shared by all instances; it is reset to 0 each time a dialog is
     * built.
     */
    public static int hitCount = 0;
    /**
     * Defaults to false and is read only while the dialog is built, so it must be set before
     * showing.
     */
    public boolean premium;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = Strings.inflate(this, R.layout.fragment_dialog_about, null);

        final TextView tvLastUpdate = (TextView) view.findViewById(R.id.textViewLastUpdate);
        TextView tvNextUpdate = (TextView) view.findViewById(R.id.textViewNextUpdate);
        TextView tvProfile = (TextView) view.findViewById(R.id.textViewActiveProfile);
        TextView tvVersion = (TextView) view.findViewById(R.id.textViewVersion);
        TextView tvVersion2 = (TextView) view.findViewById(R.id.textViewVersion2);

        try {
            // Produces "name (code)", for example "2.1 (3105)"; if the package lookup throws,
            // everything left in this try block is skipped, including the version click listener.
            String version = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionName + " (" + getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionCode + ")";

            if (EpgManager.getInstance(getHostActivity()).isFlagI()) {
                int versionCode = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionCode;
                String string2 = "universal";
                // Thresholds are checked from the highest down: code 3500 is not above 4000 but is
                // above 3000, so the label is "arm64"; a code of 2000 or less keeps "universal".
                if (versionCode > 4000)
                    string2 = "x86";
                else if (versionCode > 3000)
                    string2 = "arm64";
                else if (versionCode > 2000)
                    string2 = "arm";

                if (premium)
                    tvVersion2.setText("Premium (" + string2 + ")");
                else
                    tvVersion2.setText(string2);
            }

            tvVersion.setText(version);

            // Hiding this row does not affect the version text set just before.
            if (EpgManager.getInstance(getHostActivity()).isFlagK()) {
                view.findViewById(R.id.tableRowTitle33).setVisibility(View.GONE);
            }

            // Reset before the listener is attached so counting starts fresh for this dialog.
            hitCount = 0;
            tvVersion.setOnClickListener(new DebugUnlockListener(this));

        } catch (Exception e) {
        }

        // Only the rows are hidden; their text views are still filled in below.
        if (EpgManager.getInstance(getHostActivity()).isVersionGroupA() || EpgManager.getInstance(getHostActivity()).isFlagI()) {
            view.findViewById(R.id.tableRowLastUpdate).setVisibility(View.GONE);
            view.findViewById(R.id.tableRowNextUpdate).setVisibility(View.GONE);
        }

        tvLastUpdate.setOnClickListener(new UpdateStatusClickListener(this));

        // Defaults shown when a stored time is missing or cannot be parsed.
        tvLastUpdate.setText(R.string.unknown);
        tvNextUpdate.setText(R.string.disabled);

        Preferences prefs = Preferences.getInstance(getHostActivity());
        String lastUpdateKey = prefs.toProfileKey("last_autoupdate");
        // toProfileKey scopes the key to the current profile; a missing entry yields "", which
        // skips parsing below.
        String lastUpdate = prefs.getPreferences().getString(lastUpdateKey, "");

        prefs = Preferences.getInstance(getHostActivity());
        String nextUpdateKey = prefs.toProfileKey("next_autoupdate");
        String nextUpdate = prefs.getPreferences().getString(nextUpdateKey, "");

        if (lastUpdate != null && lastUpdate.length() > 0) {
            try {
                // The stored value is parsed with the database date-time pattern and re-rendered
                // as day, month and time; it is underlined because this view has a click listener.
                // A ParseException leaves "unknown" in place.
                tvLastUpdate.setText(Html.fromHtml("<u>" + EpgDatabase.dayMonthTimeFormat().format(DateUtils.parseDate(lastUpdate, EpgDatabase.dbDateTime().getPattern())) + "</u>"));
            } catch (ParseException e) {
            }
        }

        if (nextUpdate != null && nextUpdate.length() > 0) {
            try {
                // Same conversion as the last-update time but without underline; a failed parse
                // keeps "disabled".
                tvNextUpdate.setText(EpgDatabase.dayMonthTimeFormat().format(DateUtils.parseDate(nextUpdate, EpgDatabase.dbDateTime().getPattern())));
            } catch (ParseException e) {
            }
        }

        // While the preferences are marked dirty the profile name is replaced by the offline text.
        if (Preferences.getInstance(getHostActivity()).dirty)
            tvProfile.setText(R.string.offline);
        else
            tvProfile.setText(Preferences.getInstance(getHostActivity()).getActiveProfileName());

        final TableRow trB1 = (TableRow) view.findViewById(R.id.tableRowBuy1);
        final TableRow trB2 = (TableRow) view.findViewById(R.id.tableRowBuy2);
        // The buy rows are visible only when hasOneTuner returns true.
        if (EpgManager.getInstance(getHostActivity()).hasOneTuner()) {
            trB1.setVisibility(View.VISIBLE);
            trB2.setVisibility(View.VISIBLE);
        } else {
            trB1.setVisibility(View.GONE);
            trB2.setVisibility(View.GONE);
        }

        ImageButton buyBtn = (ImageButton) view.findViewById(R.id.imageButtonBuy);
        buyBtn.setOnClickListener(new ServiceActionListener(this));

        // The OK button has no listener; AlertDialog dismisses on any button click by default.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this)).setTitle(getSafeResources().getString(R.string.app_name)).setView(view).setCancelable(true).setPositiveButton(R.string.ok, null);

        builder.setNegativeButton(R.string.changelog_button, new ShowDialogClickListener(this));


        builder.setNeutralButton(R.string.licenses_short, new LicensesDialogListener(this));

        return builder.create();
    }

    /**
     * Returns a License whose summary and full text both come from one raw resource.
     */
    public License createLicenseText() {
        return new JschLicenseText(this);
    }
}
