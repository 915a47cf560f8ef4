/*
 * Runs the backup or restore when the user confirms the dialog. The checked rows are first mapped
 * onto a BackupHelper. In backup mode, each chosen preference, plus search requests and locations,
 * is written as an encrypted line to a file in the public Downloads folder. In restore mode, that
 * file is read back and each line is decrypted and routed by its TYPE#key;value prefix, either to
 * preferences or to database lists collected per integer key. Both paths start a progress dialog
 * on the UI thread through ExportStarter or ImportStarter, wait one second, dismiss
 * helper.progressDialog and then report the result.
 */
package app.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import app.backup2.BackupHelper;
import app.backup2.ExportStarter;
import app.backup2.ImportStarter;
import app.enigma.web.EpgManager;
import app.listeners.Preferences;
import app.model2.FilterItem;
import app.searchrequest.SearchQuery;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackupRestoreListener implements DialogInterface.OnClickListener {
	public final BackupDialogFragment dialog;

	public BackupRestoreListener(BackupDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog2, int which) {
		// The restore path uses the same name, so a backup made with isFlagI() true is only found
		// when isFlagI() is true again.
		String filename = "dreamEPGBackup.bkp";

		if (EpgManager.getInstance(dialog.activity).isFlagI()) {
			filename = "dreamPlayerBackup.bkp";
		}

		BackupHelper helper = new BackupHelper(filename);

		// Indexes follow the label order in BackupDialogFragment. Index 0 is settings, index 1
		// search requests and the last index locations.
		helper.includeSettings = BackupDialogFragment.getCheckedItems(dialog)[0];

		// When isFlagI() is true there is no search request item, so index 1 is locations and
		// includeSearchRequests keeps its default.
		if (EpgManager.getInstance(dialog.activity).isFlagI()) {
			helper.setIncludeLocations(BackupDialogFragment.getCheckedItems(dialog)[1]);
		} else {
			helper.includeSearchRequests = BackupDialogFragment.getCheckedItems(dialog)[1];
			helper.setIncludeLocations(BackupDialogFragment.getCheckedItems(dialog)[2]);
		}

		if (BackupDialogFragment.isBackup(dialog)) {
			Activity activity = dialog.activity;
			boolean ok = true;

			// Without write permission a themed error is shown and the method returns before any
			// file or progress dialog is touched.
			if (EpgManager.getInstance(activity).checkWritePermission(activity)) {
				// This is a snapshot of all stored preferences. Integer, Boolean, Long and Set
				// values get their own type tag, and any other value is cast to String, so another
				// type such as Float throws and the outer catch reports a failed export.
				Map<String, ?> map = Preferences.getInstance(activity).getPrefs().getAll();
				// Makes sure the Downloads folder exists; the result is ignored because mkdirs
				// also returns false when the folder is already there.
				new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
						+ File.separator).mkdirs();
				String path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS)
						+ File.separator + helper.fileName;
				File file = new File(path);
				activity.runOnUiThread(new ExportStarter(helper, activity));

				try {
					// Opening with append false replaces any earlier backup that has the same
					// name.
					FileOutputStream fout = new FileOutputStream(file, false);
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fout));
					try {
						if (helper.includeSettings) {
							// Each preference is written as one encrypted line: TYPE#key;value
							for (String key : map.keySet()) {
								String out = "";
								String type = "";

								if (map.get(key) instanceof Integer) {
									type = "INT";
									out = String.valueOf(map.get(key));
								} else if (map.get(key) instanceof Boolean) {
									type = "BOOL";
									out = String.valueOf(map.get(key));
								} else if (map.get(key) instanceof Long) {
									type = "LONG";
									out = String.valueOf(map.get(key));
								} else if (map.get(key) instanceof Set<?>) {
									type = "SET";

									// Join the set entries with commas
									Object[] array = ((Set<?>) map.get(key)).toArray();
									if (array == null) {
										out = null;
									} else {
										int len = array.length;

										StringBuilder builder = new StringBuilder(16 * (len + 0));
										for (int i = 0; i < len; i++) {
											// Joins the entries with commas in the set's iteration
											// order, so a set of a and b gives "a,b"; a null entry
											// leaves an empty slot, as in "a,".
											if (i > 0)
												builder.append(",");
											if (array[i] != null)
												builder.append(array[i]);
										}
										out = builder.toString();
									}
								} else {
									type = "STRING";
									out = (String) map.get(key);
								}

								// Null or blank values are not written, so a restore never sees
								// them. A kept entry looks like "INT#count;3" before encryption.
								if (out != null && out.trim().length() > 0)
									bw.write(BackupHelper.encrypt(type + "#" + key + ";" + out));
							}
						}

						if (helper.includeSearchRequests) {
							helper.exportSearchRequests(activity, bw);
						}

						// Export locations
						if (helper.includeLocations) {
							helper.exportLocations(activity, bw);
						}
					} finally {
						bw.flush();
						bw.close();
						fout.flush();
						fout.close();
					}
					ok = helper.importFile();
				} catch (Exception e) {
					EpgManager.logError("Error exportPreferences", e);
					ok = false;
				} finally {
					// On every outcome the calling thread waits one second and then dismisses the
					// progress dialog; a failure to dismiss is only logged.
					try {
						Thread.sleep(1000);
						helper.progressDialog.dismiss();
					} catch (Exception e) {
						EpgManager.logError("Error dialog.dismiss()", e);
					}
				}
			} else {
				EpgManager.getInstance(activity).showThemedMessage(R.string.export_failed_title,
						R.string.export_permission_msg, activity,
						EpgManager.getInstance(WizardActivityMaterial.instance).getAlertDialogTheme());
				return;
			}

			if (ok) {
				// The success message has the file name formatted into export_success_msg, so the
				// user sees which file in Downloads was written.
				EpgManager.getInstance(BackupDialogFragment.activityOf(dialog)).showThemedTextMessage(dialog
						.getHostActivity().getString(R.string.export_success_title), String.format(dialog.getHostActivity().getString(R.string.export_success_msg), filename), BackupDialogFragment.activityOf(dialog),
						EpgManager.getInstance(BackupDialogFragment.activityOf(dialog)).getAlertDialogTheme());
			} else {
				EpgManager.getInstance(BackupDialogFragment.activityOf(dialog)).showThemedMessage(R.string.export_failed_title,
						R.string.export_failed_msg, BackupDialogFragment.activityOf(dialog),
						EpgManager.getInstance(BackupDialogFragment.activityOf(dialog)).getAlertDialogTheme());
			}
		} else {
			Activity activity = dialog.activity;
			String path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS)
					+ File.separator + helper.fileName;

			File file = new File(path);

			Map<Integer, List<SearchQuery>> mapSearch = new HashMap<>();

			Map<Integer, List<FilterItem>> mapLocations = new HashMap<>();

			// These are declared outside the loop so that every error log can name the last key
			// and value that were parsed.
			String key = "";
			String val = "";
			boolean ok = false;
			// ok starts false and becomes true only after the whole file has been read and its
			// database entries saved.
			activity.runOnUiThread(new ImportStarter(helper, activity));

			try {
				// A missing file throws here and is caught by the outer catch, so ok stays false
				// and the import-failed message is shown.
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line = "";
				try {
					while ((line = br.readLine()) != null) {
						if (line != null && line.trim().length() > 0) {
							// Each non-blank line is decrypted first; a line without both ';' and
							// '#' is skipped.
							line = BackupHelper.decrypt(line);

							if (line.contains(";") && line.contains("#")) {
								// The type ends at the first '#', the key at the first ';' and the
								// value is the rest; for example "BOOL#dark;true" gives type BOOL,
								// key dark and value true.
								String type = line.substring(0, line.indexOf("#"));
								key = line.substring(line.indexOf("#") + 1, line.indexOf(";"));
								val = line.substring(line.indexOf(";") + 1);

								// Keys that are never restored from a backup
								List<String> blackListSpecialKeys = new ArrayList<String>();
								blackListSpecialKeys.add("PREFS_VERSION_KEY");
								blackListSpecialKeys.add("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9");

								if (!blackListSpecialKeys.contains(key)) {
									if (helper.includeSettings) {
										// A substring is never null, so in practice a blank value
										// removes the key instead of storing it.
										if (val == null || val.trim().length() > 0) {
											if ("STRING".equals(type)) {
												Preferences.getInstance(activity).putProfileString(key, val);
											} else if ("SET".equals(type)) {
												Set<String> set = new LinkedHashSet<String>();
												// split drops trailing empty strings, so "a,b,"
												// restores {a, b}; LinkedHashSet keeps the stored
												// order.
												String[] splitted = val.split(",");
												for (String s : splitted) {
													set.add(s);
												}
												Preferences.getInstance(activity).putProfileStringSet(key, set);
											} else if ("INT".equals(type)) {
												// A malformed number throws NumberFormatException,
												// which the outer catch handles. The import then
												// stops with ok false, and preferences already
												// written stay changed.
												Preferences.getInstance(activity).putProfileInt(key, Integer.valueOf(val));
											} else if ("BOOL".equals(type)) {
												Preferences.getInstance(activity).putProfileBoolean(key, Boolean.valueOf(val));
											} else if ("LONG".equals(type)) {
												Preferences.getInstance(activity).putProfileLong(key, Long.valueOf(val));
											}
										} else {
											Preferences.getInstance(activity).removeProfileKey(key);
										}
									}

									// DB lines are not saved at once; the helper collects them
									// into maps that are written after the whole file has been
									// read.
									if ("DB".equals(type)) {
										if (key.equals("searchrequests") && helper.includeSearchRequests) {
											helper.parseSearchRequest(mapSearch, key, val);
										} else if (key.equals("locations") && helper.includeLocations) {
											helper.parseLocation(mapLocations, key, val);
										}
									}
								}
							}
						}
					}

					if (mapSearch.size() > 0) {
						for (Map.Entry<Integer, List<SearchQuery>> entry : mapSearch.entrySet()) {
							EpgManager.getInstance(activity).database.saveSearchRequests(
									entry.getValue(), false, entry.getKey());
						}
					}
					if (mapLocations.size() > 0) {
						// Locations are replaced as a whole. Every existing location is deleted
						// first, but only when the file held at least one location.
						EpgManager.getInstance(activity).database.deleteAllLocations();
						for (Map.Entry<Integer, List<FilterItem>> entry : mapLocations.entrySet()) {
							EpgManager.getInstance(activity).database.saveLocations(
									entry.getValue(), entry.getKey());
						}
					}

					ok = true;
				} catch (IOException e) {
					EpgManager.logError("ERROR in importPreferences Key: " + key + " / " + val, e);
				}
			} catch (Exception e) {
				EpgManager.logError("ERROR in importPreferences Key: " + key + " / " + val, e);
			} finally {
				try {
					Thread.sleep(1000);
					helper.progressDialog.dismiss();
				} catch (Exception e) {
					EpgManager.logError("ERROR in dialog.dismiss Key: " + key + " / " + val, e);
				}
			}

			if (ok) {
				// With the modern dialog, closing the success message restarts the app through
				// DismissListener2. Otherwise a different message is shown and there is no
				// restart.
				if (BackupDialogFragment.isModernDialog(dialog)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(dialog
							.getHostActivity(), EpgManager.getInstance(dialog.getHostActivity()).getAlertDialogTheme());
					builder.setTitle(R.string.import_success_title);
					builder.setMessage(R.string.import_success_msg);
					builder.setPositiveButton(R.string.ok, null);
					builder.setOnDismissListener(new DismissListener2(this));
					AlertDialog alert = builder.create();
					// Showing can throw, for example when the host activity is already gone; the
					// exception is ignored.
					try {
						alert.show();
					} catch (Exception e) {
						// Ignored
					}
				} else {
					Activity context = dialog.getHostActivity();
					int themeResId = EpgManager.getInstance(dialog.getHostActivity()).getAlertDialogTheme();
					AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId);
					builder.setTitle(R.string.import_success_title);
					builder.setMessage(R.string.import_success_msg_no);
					builder.setPositiveButton(R.string.ok, null);
					AlertDialog alert = builder.create();

					try {
						alert.show();
					} catch (Exception e) {
						// Ignored
					}
				}
			} else {
				EpgManager.getInstance(dialog.getHostActivity()).showThemedMessage(R.string.import_failed_title,
						R.string.import_failed_msg, dialog.getHostActivity(),
						EpgManager.getInstance(dialog.getActivity()).getAlertDialogTheme());
			}
		}
	}
}
