/*
 * Builds the data update dialog from fixed checkboxes for each content type plus one checkbox per
 * bouquet, with initial states read from profile preferences. The lastUpdate flag picks which
 * preference key set is read and written, and when it is set the bouquet row is hidden. The EPG
 * checkbox drives all bouquet boxes through SelectAllCheckListener, and the positive button's
 * listener calls saveSettings before starting the update. Listener classes in this package reach
 * the widgets through the static accessors.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

import app.listeners.Preferences;
import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;

import app.util.Strings;
import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog for updates
 */
public class DataUpdateDialog extends BaseDialogFragment {
    /**
     * These fields stay null until onCreateDialog runs, and the accessors and saveSettings depend
     * on that having happened.
     */
    public CheckBox epgCheckBox;
    public CheckBox moviesCheckBox;
    public CheckBox movieLocationsCheckBox;
    public CheckBox tagsCheckBox;
    public CheckBox timerCheckBox;
    public CheckBox coverCheckBox;
    public CheckBox providerCheckBox;
    public CheckBox bouquetsCheckBox;
    /**
     * Filled in onCreateDialog in EpgManager's bouquet order, but as a HashMap it iterates in its
     * own order when saving.
     */
    public final Map<ServiceGroup, CheckBox> channelBoxes = new HashMap<ServiceGroup, CheckBox>();
    /**
     * Must be set before onCreateDialog: true selects the keys without the _LAST suffix, false the
     * ones with it, and true also hides the bouquets option.
     */
    public boolean lastUpdate = false;

    /**
     * These static accessors let the listener classes read the widgets and flags of a given
     * dialog.
     */
    public static CheckBox getEpgCheckBox(DataUpdateDialog dialog) {
        return dialog.epgCheckBox;
    }

    /**
     * Attaches the same select-all listener that onCreateDialog attaches at its end.
     */
    public static void bindEpgListener(DataUpdateDialog dialog) {
        dialog.epgCheckBox.setOnCheckedChangeListener(new SelectAllCheckListener(dialog));
    }

    public static CheckBox getBouquetsCheckBox(DataUpdateDialog dialog) {
        return dialog.bouquetsCheckBox;
    }

    public static Map<ServiceGroup, CheckBox> getChannelBoxes(DataUpdateDialog dialog) {
        return dialog.channelBoxes;
    }

    public static boolean isLastUpdate(DataUpdateDialog dialog) {
        return dialog.lastUpdate;
    }

    public static CheckBox getTimerCheckBox(DataUpdateDialog dialog) {
        return dialog.timerCheckBox;
    }

    public static CheckBox getMoviesCheckBox(DataUpdateDialog dialog) {
        return dialog.moviesCheckBox;
    }

    public static CheckBox getMovieLocationsCheckBox(DataUpdateDialog dialog) {
        return dialog.movieLocationsCheckBox;
    }

    public static CheckBox getTagsCheckBox(DataUpdateDialog dialog) {
        return dialog.tagsCheckBox;
    }

    public static CheckBox getProviderCheckBox(DataUpdateDialog dialog) {
        return dialog.providerCheckBox;
    }

    public static CheckBox getCoverCheckBox(DataUpdateDialog dialog) {
        return dialog.coverCheckBox;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = Strings.inflateFragmentLayout(this, R.layout.fragment_dialog_dataupdate, null);

        // Checkboxes
        epgCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxEPG);
        moviesCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxMovies);
        movieLocationsCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxMovieLocations);
        tagsCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxTags);
        timerCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxTimer);
        coverCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxCover);
        providerCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxProvider);
        bouquetsCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxBouquets);
        TableRow bqTitle = (TableRow) dialogView.findViewById(R.id.tableRowTitleBqs);
        // Container that receives the per-bouquet checkboxes created below.
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.linearLayoutServices);
        // Set checked according to Preferences
        List<String> bqs = new ArrayList<String>();

        // Each call passes a profile key and a default. The defaults turn on timer, movies, tags,
        // EPG and bouquets and leave movie locations, provider and cover off. Both branches use
        // the same defaults and differ only in the _LAST suffix.
        if (lastUpdate) {
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_TIMER"),
                    true, timerCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_MOVIES"),
                    true, moviesCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_MOVIELOCATIONS"),
                    false, movieLocationsCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_TAGS"),
                    true, tagsCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_PROVIDER"),
                    false, providerCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_COVER"),
                    false, coverCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_EPG"),
                    true, epgCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()), Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_BOUQUETS"),
                    true, bouquetsCheckBox);
        } else {
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_TIMER_LAST"), true, timerCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_MOVIES_LAST"), true, moviesCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST"), false, movieLocationsCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_TAGS_LAST"), true, tagsCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_PROVIDER_LAST"), false, providerCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_COVER_LAST"), false, coverCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_EPG_LAST"), true, epgCheckBox);
            Strings.setCheckBoxPref(Preferences.getInstance(getHostActivity()),
                    Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_BOUQUETS_LAST"), true, bouquetsCheckBox);
        }


        // In lastUpdate mode the bouquets option is hidden, and saveSettings stores it as true
        // whatever the box shows.
        if (lastUpdate) {
            bouquetsCheckBox.setVisibility(View.GONE);
            bqTitle.setVisibility(View.GONE);
        }


        // Bouquet preselection is read only when EPG is checked; otherwise bqs stays empty and
        // every bouquet box starts unchecked.
        if (epgCheckBox.isChecked()) {
            String details = Preferences.getInstance(getHostActivity()).getPrefs().getString(Preferences.getInstance(getHostActivity()).toProfileKey("DATAUPDATE_CONTENT_EPG_DETAILS"), "ALL");

            // The default ALL, used when no details were stored, preselects every bouquet
            // EpgManager returns.
            if (details.equals("ALL")) {
                for (ServiceGroup group : EpgManager.getInstance(getHostActivity()).getBouquets()) {
                    bqs.add(group.name3);
                }
            } else {
                // Stored details are a comma-joined list in which commas inside names are written
                // as #31#, the inverse of the encoding in saveSettings; for example, "A#31#B,C"
                // splits into two parts and yields the names "A,B" and "C".
                String[] parts = details.split(",");

                for (String part : parts) {
                    bqs.add(part.replace("#31#", ","));
                }
            }
        }

        // Create channel checkboxes
        for (ServiceGroup group : EpgManager.getInstance(getHostActivity()).getBouquets()) {
            // Each box is created in code with the wizard checkbox style and themed by EpgManager,
            // so the number of boxes follows the bouquet list at dialog creation.
            CheckBox checkBox = new CheckBox(new ContextThemeWrapper(getHostActivity(), R.style.WizardFormLabelCheckbox));
            checkBox.setText(group.name3);
            checkBox.setTextColor(EpgManager.getInstance(getHostActivity()).getThemeAttrColor(R.attr.color_text_title));
            // Matching uses the exact name3 string, so a bouquet whose name differs from the
            // stored one starts unchecked.
            checkBox.setChecked(bqs.indexOf(group.name3) >= 0);

            EpgManager.getInstance(getHostActivity()).applyCheckBoxTheme(checkBox, getHostActivity());

            // ChannelCheckListener is given both the dialog and its own box.
            checkBox.setOnCheckedChangeListener(new ChannelCheckListener(this, checkBox));
            linearLayout.addView(checkBox);

            channelBoxes.put(group, checkBox);
        }

        // Attached last, so setting the EPG box from preferences above cannot fire select-all and
        // replace the per-bouquet states loaded just before.
        epgCheckBox.setOnCheckedChangeListener(new SelectAllCheckListener(this));

        // OK runs DataUpdateClickListener2, Cancel cancels the dialog, and the neutral button is
        // handled by DataUpdateClickListener.
        return new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(this)).setTitle(R.string.update_data_title).setView(dialogView).setCancelable(true)
                .setPositiveButton(R.string.ok, new DataUpdateClickListener2(this)).setNegativeButton(R.string.cancel, new DataUpdateCancelListener(this))
                .setNeutralButton(R.string.default_dataupdate, new DataUpdateClickListener(this)).create();
    }

    /**
     * Writes the current checkbox states back under the key set chosen by lastUpdate, the same set
     * onCreateDialog read. It needs onCreateDialog to have run, because it reads every checkbox
     * field.
     */
    public void saveSettings() {
        if (lastUpdate) {
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_TIMER", timerCheckBox.isChecked());
            // Bouquets is stored as true here because its box is hidden in this mode.
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_BOUQUETS", true);
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_MOVIES", moviesCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", movieLocationsCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_TAGS", tagsCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_PROVIDER", providerCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_COVER", coverCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_EPG", epgCheckBox.isChecked());

            // Save checkboxes
            if (epgCheckBox.isChecked()) {
                // Builds the comma-joined bouquet list in HashMap order; a name such as "A,B" is
                // stored as "A#31#B", so a later split on commas keeps it whole.
                String result = "";

                for (ServiceGroup group : channelBoxes.keySet()) {
                    if (channelBoxes.get(group).isChecked()) {
                        // The first name starts the string and later ones are appended after a
                        // comma, so there is no leading separator.
                        if (result.length() == 0) {
                            result = group.name3.replace(",", "#31#");
                        } else {
                            result = Strings.concatBuilder(result, ",").append(group.name3.replace(",", "#31#")).toString();
                        }
                    }
                }

                Preferences.getInstance(getHostActivity()).putProfileString("DATAUPDATE_CONTENT_EPG_DETAILS", result);
            } else {
                Preferences.getInstance(getHostActivity()).putProfileString("DATAUPDATE_CONTENT_EPG_DETAILS", "");
            }
        } else {
            // Outside lastUpdate mode only the _LAST booleans are written and EPG details are not
            // saved, though onCreateDialog reads them in both modes.
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_TIMER_LAST", timerCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_BOUQUETS_LAST", bouquetsCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_MOVIES_LAST", moviesCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", movieLocationsCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_TAGS_LAST", tagsCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_PROVIDER_LAST", providerCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_COVER_LAST", coverCheckBox.isChecked());
            Preferences.getInstance(getHostActivity()).putProfileBoolean("DATAUPDATE_CONTENT_EPG_LAST", epgCheckBox.isChecked());
        }
    }
}
