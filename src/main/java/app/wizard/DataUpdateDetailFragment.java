/*
 * Builds a data-update page with content checkboxes and one checkbox per bouquet returned by
 * EpgManager.getBouquets, restoring their states from profile preferences when useLocalSettings is
 * true. The EPG checkbox and the bouquet checkboxes are kept in step by SelectAllListener and
 * ServiceCheckListener, which reach the bouquet boxes through the static serviceCheckBoxes map.
 * saveSettings either writes the choices back to profile preferences or restarts BackgroundService
 * with them as intent extras. attachView must run before saveSettings, because both use the static
 * rootView.
 */
package app.wizard;

import app.listeners.Preferences;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model2.ServiceGroup;
import app.tasks.TaskManager;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUpdateDetailFragment extends WizardFragment implements PropertyChangeListener {

	/**
	 * Shared across instances; attachView sets it and saveSettings reads it, so saveSettings needs
	 * a prior attachView.
	 */
	public static View						rootView;

	/**
	 * Bouquet-to-checkbox map rebuilt by each attachView and read by SelectAllListener,
	 * ServiceCheckListener and saveSettings; as a HashMap, its iteration order is not the bouquet
	 * list order.
	 */
	public static final Map<ServiceGroup, CheckBox>		serviceCheckBoxes			= new HashMap<ServiceGroup, CheckBox>();

	/**
	 * When true, settings are read from and written to profile preferences; when false, nothing is
	 * restored and saveSettings restarts BackgroundService directly.
	 */
	public static boolean							useLocalSettings	= true;

	/**
	 * Lets ServiceCheckListener reattach the EPG listener after it has changed the EPG box with
	 * the listener removed.
	 */
	public static void refreshBinding(DataUpdateDetailFragment f, View v) {
		f.bindEpgListener(v);
	}
	
	/**
	 * Each call installs a fresh SelectAllListener, replacing whatever listener the EPG box had.
	 */
	public final void bindEpgListener(View v) {
		CheckBox checkBoxEPG = (CheckBox) v.findViewById(R.id.checkBoxEPG);
		checkBoxEPG.setOnCheckedChangeListener(new SelectAllListener(this));
	}

	@Override
	public void onDestroyView() {
		// Undoes the addListener call made in attachView.
		EpgManager.getInstance((Context) getWizard()).propertyListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public boolean saveSettings() {
		CheckBox checkBoxEPG = (CheckBox) rootView.findViewById(R.id.checkBoxEPG);
		CheckBox checkBoxMovies = (CheckBox) rootView.findViewById(R.id.checkBoxMovies);
		CheckBox checkBoxTags = (CheckBox) rootView.findViewById(R.id.checkBoxTags);
		CheckBox checkBoxTimer = (CheckBox) rootView.findViewById(R.id.checkBoxTimer);
		CheckBox checkBoxCover = (CheckBox) rootView.findViewById(R.id.checkBoxCover);
		
		if (useLocalSettings) {
			Preferences.getInstance(getWizard()).putProfileBoolean(
					"DATAUPDATE_CONTENT_TIMER", checkBoxTimer.isChecked());
			// Bouquets are always stored as selected, whatever the page shows.
			Preferences.getInstance(getWizard()).putProfileBoolean(
					"DATAUPDATE_CONTENT_BOUQUETS", true);
			Preferences.getInstance(getWizard()).putProfileBoolean(
					"DATAUPDATE_CONTENT_MOVIES", checkBoxMovies.isChecked());
			Preferences.getInstance(getWizard()).putProfileBoolean(
					"DATAUPDATE_CONTENT_TAGS", checkBoxTags.isChecked());
			Preferences.getInstance(getWizard()).putProfileBoolean(
					"DATAUPDATE_CONTENT_COVER", checkBoxCover.isChecked());
			Preferences.getInstance(getWizard()).putProfileBoolean(
					"DATAUPDATE_CONTENT_EPG", checkBoxEPG.isChecked());
		
			if (checkBoxEPG.isChecked()) {
				// Checked bouquet names are joined with commas, and commas inside a name are
				// replaced by #31# so they don't split it; for example, checked News and A,B give
				// News,A#31#B, in map iteration order.
				String detailValue = "";
				// Detail of bouquets
				for (ServiceGroup sg : serviceCheckBoxes.keySet()) {
					if (serviceCheckBoxes.get(sg).isChecked()) {
						if (detailValue.length() == 0)
							detailValue = sg.name3.replace(",", "#31#");
						else
							detailValue = detailValue + ","
									+ sg.name3.replace(",", "#31#");
					}
				}

				Preferences.getInstance(getWizard()).putProfileString(
						"DATAUPDATE_CONTENT_EPG_DETAILS", detailValue);
			} else {
				Preferences.getInstance(getWizard()).putProfileString(
						"DATAUPDATE_CONTENT_EPG_DETAILS", "");
			}
		} else {
			// Without local settings the choices go to BackgroundService as extras, and each
			// bouquet adds a boolean extra keyed by its name3.
			Intent intent = new Intent(getWizard(), BackgroundService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("UPDATE_EPG", checkBoxEPG.isChecked());
			intent.putExtra("UPDATE_TIMER", checkBoxTimer.isChecked());
			intent.putExtra("UPDATE_MOVIES", checkBoxMovies.isChecked());
			intent.putExtra("UPDATE_TAGS", checkBoxTags.isChecked());
			intent.putExtra("UPDATE_PICONS", false);
			intent.putExtra("UPDATE_BOUQUETS", true);
			intent.putExtra("UPDATE_COVER", checkBoxCover.isChecked());

			// Detail of bouquets
			for (ServiceGroup sg : serviceCheckBoxes.keySet()) {
				intent.putExtra(sg.name3, serviceCheckBoxes.get(sg).isChecked());
			}

			// Pending tasks are cancelled and the running service is stopped before it is started
			// again with these extras.
			TaskManager.getInstance(getWizard()).cancelAll();
			getWizard().stopService(new Intent(getWizard(), BackgroundService.class));

			EpgManager.getInstance((Context) getWizard()).startServiceCompat(getWizard(),
					intent);
		}

		// Returns true on both paths.
		return true;
	}

	public static DataUpdateDetailFragment newInstance(String key) {

		Bundle args = new Bundle();
		args.putString("key", key);

		DataUpdateDetailFragment instance = new DataUpdateDetailFragment();
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void attachView(View v) {		
		rootView = v;
		
		this.bindEpgListener(v);
		
		Enigma2Client.getInstance().resources = getAppResources();

		EpgManager.getInstance((Context) getWizard()).addListener(this);
		
		CheckBox checkBoxEPG = (CheckBox) v.findViewById(R.id.checkBoxEPG);
		CheckBox checkBoxMovies = (CheckBox) v.findViewById(R.id.checkBoxMovies);
		CheckBox checkBoxTags = (CheckBox) v.findViewById(R.id.checkBoxTags);
		CheckBox checkBoxTimer = (CheckBox) v.findViewById(R.id.checkBoxTimer);
		CheckBox checkBoxCover = (CheckBox) v.findViewById(R.id.checkBoxCover);
		
		LinearLayout linearLayoutServices = (LinearLayout) v
				.findViewById(R.id.linearLayoutServices);
		
		// Names of bouquets to check; it stays empty when useLocalSettings is false or EPG is
		// restored unchecked, which leaves every bouquet box unchecked.
		List<String> checkedList = new ArrayList<String>();

		// Restore general settings
		if (useLocalSettings) {
			checkBoxTimer.setChecked(Preferences.getInstance(getWizard()).getPrefs()
					.getBoolean(Preferences.getInstance(getWizard()).toProfileKey("DATAUPDATE_CONTENT_TIMER"), true));
			checkBoxMovies.setChecked(Preferences.getInstance(getWizard()).getPrefs()
					.getBoolean(Preferences.getInstance(getWizard()).toProfileKey("DATAUPDATE_CONTENT_MOVIES"), true));
			checkBoxTags.setChecked(Preferences.getInstance(getWizard()).getPrefs()
					.getBoolean(Preferences.getInstance(getWizard()).toProfileKey("DATAUPDATE_CONTENT_TAGS"), true));
			checkBoxCover.setChecked(Preferences.getInstance(getWizard()).getPrefs()
					.getBoolean(Preferences.getInstance(getWizard()).toProfileKey("DATAUPDATE_CONTENT_COVER"), false));
			// The listener is detached while restoring, since setChecked would otherwise run
			// SelectAllListener and overwrite every box still in serviceCheckBoxes.
			checkBoxEPG.setOnCheckedChangeListener(null);
			checkBoxEPG.setChecked(Preferences.getInstance(getWizard()).getPrefs()
					.getBoolean(Preferences.getInstance(getWizard()).toProfileKey("DATAUPDATE_CONTENT_EPG"), true));
			this.bindEpgListener(v);

			if (checkBoxEPG.isChecked()) {
				// Restore check state of services
				String serviceList = Preferences.getInstance(getWizard())
						.getPrefs().getString(Preferences.getInstance(getWizard()).toProfileKey("DATAUPDATE_CONTENT_EPG_DETAILS"), "ALL");

				// ALL is the default when nothing was saved and checks every bouquet; a saved list
				// such as News,Sport is split into News and Sport.
				if (serviceList.equals("ALL")) {
					for (ServiceGroup sg : EpgManager.getInstance((Context) getWizard())
							.getBouquets()) {
						checkedList.add(sg.name3);
					}
				} else {
					String[] serviceListArray = serviceList.split(",");
					Collections.addAll(checkedList, serviceListArray);
				}
			}
		}
		
		// Boxes from a previous attachView are detached and removed before the map is cleared, so
		// the map then holds only this view's boxes.
		for (ServiceGroup sg : serviceCheckBoxes.keySet()) {
			CheckBox cb = serviceCheckBoxes.get(sg);
			cb.setOnCheckedChangeListener(null);
			linearLayoutServices.removeView(cb);
		}
		
		serviceCheckBoxes.clear();
		
		List<ServiceGroup> bq = EpgManager.getInstance((Context) getWizard()).getBouquets();

		for (ServiceGroup sg : bq) {
			AppCompatCheckBox cb = new AppCompatCheckBox(new ContextThemeWrapper(getWizard(), R.style.WizardFormLabelCheckboxWizard));
									
			// Below Lollipop, the button tint is set to white for both the enabled and the
			// disabled state.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cb.setSupportButtonTintList(new ColorStateList(
				        new int[][]{
				                new int[]{-android.R.attr.state_enabled},
				                new int[]{android.R.attr.state_enabled}
				        },
				        new int[]{
				        		Color.WHITE,
				        		Color.WHITE
				        }));
			}
			
			final String name = sg.name3;
			cb.setText(name);
			cb.setTextColor(Color.WHITE);
			// A box starts checked only when its exact name3 is in checkedList.
			cb.setChecked((checkedList.indexOf(name) >= 0));
	
			EpgManager.getInstance((Context) getWizard()).applyCheckBoxTheme(cb, getWizard());
			// The listener is set after the initial setChecked, so restoring the state does not
			// run ServiceCheckListener.
			cb.setOnCheckedChangeListener(new ServiceCheckListener(this, checkBoxEPG, v, cb));
			linearLayoutServices.addView(cb);
	
			serviceCheckBoxes.put(sg, cb);
		}
	}

	/**
	 * EpgManager events reach this listener but are ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizard_06_dataupdate_detail;
	}
}
