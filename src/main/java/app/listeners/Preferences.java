/*
 * Wraps the app's default SharedPreferences as a lazily built singleton and stores settings per
 * profile. Profile ids are kept as a comma-separated string under "profile_keys", and names sit
 * under "profile_list" at matching positions; "active_profile" holds the active id. Keys listed in
 * profileKeys are profile-scoped: profile 0 stores them unchanged and any other id appends
 * "_<id>", while all other keys are shared. Most getters and putters pass keys through
 * toProfileKey, and each write commits at once. getInstance(Context) must run before peekInstance
 * and its aliases return a usable object.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.backup.DreamFragment;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Preferences {

  /**
   * Singleton
   */
  public static Preferences instance = null;

  /**
   * Static, so the value is shared by every instance; getInstance assigns it through instance
   * references.
   */
  public static SharedPreferences prefs;
  /**
   * A separate file named "nobackup", set only when getInstance receives a non-null context.
   */
  public static SharedPreferences noBackupPrefs;
  /**
   * Also used by getProfileList for resource strings; getInstance fills it later if it is still
   * null.
   */
  public Context context;
  /**
   * Profile-scoped keys; any key not in this list is shared by all profiles. Adding a key here
   * moves its storage for profiles other than 0 to the suffixed name.
   */
  public final List<String> profileKeys = new ArrayList<String>();
  /**
   * Id whose suffix toProfileKey applies; 0 means keys stay unsuffixed.
   */
  public int activeProfileId = 0;
  /**
   * While true, getProfileList(true) leaves the active profile unmarked.
   */
  public boolean dirty = false;

  public Preferences() {
    profileKeys.add("edittext_host_internal");
    profileKeys.add("check_https_internal");
    profileKeys.add("edittext_port_internal");
    profileKeys.add("check_useauthentication_internal");
    profileKeys.add("edittext_user_internal");
    profileKeys.add("edittext_password_internal");
    profileKeys.add("edittext_host_ftp");
    profileKeys.add("edittext_portftp");
    profileKeys.add("edittext_user_ftp");
    profileKeys.add("edittext_password_ftp");
    profileKeys.add("edittext_host_streaming");
    profileKeys.add("edittext_port_streaming_service");
    profileKeys.add("edittext_port_streaming_movie");
    profileKeys.add("profile_name");
    profileKeys.add("streaming_disabled");
    profileKeys.add("ftp_disabled");
    profileKeys.add("profile_type");
    profileKeys.add("transcoding_enabled");
    profileKeys.add("transcoding_params_enabled");
    profileKeys.add("port_transcoding");
    profileKeys.add("transcoding_behaviour");
    profileKeys.add("transcoding_framerate");
    profileKeys.add("transcoding_bitrate");
    profileKeys.add("transcoding_resolution");
    profileKeys.add("webif");
    profileKeys.add("autoswitch");
    profileKeys.add("check_https_stream");
    profileKeys.add("check_https_transcoding");
    profileKeys.add("transcoding_type");
    profileKeys.add("MAC");
    profileKeys.add("MAC_MANUAL");
    profileKeys.add("IP");
    profileKeys.add("tuner_count");
    profileKeys.add("check_useauthentication_stream");
    profileKeys.add("edittext_user_stream");
    profileKeys.add("edittext_password_stream");
    profileKeys.add("check_useauthentication_transcode");
    profileKeys.add("edittext_user_transcode");
    profileKeys.add("edittext_password_transcode");
    profileKeys.add("session_token");
    profileKeys.add("excluded_bouquets");
    profileKeys.add("devicemodel");
    profileKeys.add("tvhprofile");
    profileKeys.add("edittext_movie_dir");
    profileKeys.add("edittext_trash_dir");
    profileKeys.add("active_bq");
    profileKeys.add("timezone");
  }

  /**
   * Returns singleton
   */
  public static Preferences getInstance(Context context2) {
    // A new instance is built when none exists or the static prefs is still null, so a later call
    // with a context retries a setup that first ran without one.
    if (instance == null || instance.prefs == null) {
      instance = new Preferences();
      if (context2 != null) {
        instance.context = context2;
        instance.prefs = PreferenceManager.getDefaultSharedPreferences(context2);
        instance.noBackupPrefs = context2.getSharedPreferences("nobackup", Context.MODE_PRIVATE);
      }
      // Without a context, the fallbacks try the main activity held by DreamFragment and then the
      // wizard instance.
      if (instance.prefs == null) {
        EpgManager.log("ERROR: sharedPrefs ist null", false, false, false);
        if (context2 != null)
          instance.prefs = PreferenceManager.getDefaultSharedPreferences(context2);
        else {
          if (instance.context != null)
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(instance.context);
          else if (DreamFragment.mainActivity != null)
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(DreamFragment.mainActivity);
          else if (WizardActivityMaterial.instance != null)
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(WizardActivityMaterial.instance);
        }
      }
      // Restores the stored active id, default 0; setActiveProfile writes the same id back and
      // logs it.
      if (instance.prefs != null) {
        EpgManager.log("setActiveProfileByID" + instance.prefs.getInt("active_profile", 0), false, false, false);
        instance.setActiveProfile(instance.prefs.getInt("active_profile", 0));
      }
    }

    // A later call fills a missing context without rebuilding, and an existing context is never
    // replaced.
    if (instance.context == null)
      instance.context = context2;

    return instance;
  }

  /**
   * Returns singleton peek
   */
  public static Preferences peekInstance() {
    // This only logs; callers still get null back.
    if (instance == null)
      EpgManager.log("ERROR: Accessing null instance of Preferences. Init first", false, false, false);

    return instance;
  }

  /** The singleton, built from any context still reachable when none was given yet. */
  public static Preferences getInstance() {
    // Returns the existing instance unchanged when it already has prefs.
    return getInstance(null);
  }

  /**
   * current, getDefault and getCurrentInstance are aliases of peekInstance and never build an
   * instance.
   */
  public static Preferences current() {
    return peekInstance();
  }

  public static Preferences getDefault() {
    return peekInstance();
  }

  public static Preferences getCurrentInstance() {
    return peekInstance();
  }

  /**
   * getInt, getIntValue and getIntForProfile all resolve the key per profile through getInt2.
   */
  public int getInt(String key, int def) {
    return getInt2(key, def);
  }

  public int getIntValue(String key, int def) {
    return getInt2(key, def);
  }

  public int getIntForProfile(String key, int def) {
    return getInt2(key, def);
  }

  /**
   * getKey, getProfileKey and spn are aliases of toProfileKey.
   */
  public String getKey(String key) {
    return toProfileKey(key);
  }

  public String getProfileKey(String key) {
    return toProfileKey(key);
  }

  public String spn(String key) {
    return toProfileKey(key);
  }

  public SharedPreferences getPreferences() {
    return getPrefs();
  }

  public SharedPreferences getSharedPreferences() {
    return getPrefs();
  }

  /**
   * Each call returns a new editor, and its changes are stored only after commit or apply.
   */
  public SharedPreferences.Editor getEditor() {
    return edit2();
  }

  public SharedPreferences.Editor editPrefs() {
    return edit2();
  }

  /**
   * The value may be stored as a string or as an int, and the string form is tried first. Example:
   * "8001" gives 8001; a stored int makes getString throw, so getInt is used; "abc" fails both and
   * returns def.
   */
  public int getInt2(String key, int def) {
    key = toProfileKey(key);
    int value = def;

    try {
      value = Integer.valueOf(getPrefs().getString(key, "" + def));
    } catch (Exception e) {
      try {
        value = getPrefs().getInt(key, def);
      } catch (Exception ex) {
        // ignore
      }
    }

    return value;
  }

  /**
   * Returns the active id only when the active profile's type is "Other"; any other or missing
   * type gives 0.
   */
  public int getCustomProfileId() {
    String key = toProfileKey("profile_type");
    String type = getPrefs().getString(key, "");
    if (type.equals("Other"))
      return this.activeProfileId;

    return 0;
  }

  /**
   * The key is not passed through toProfileKey, so it is written shared across profiles even when
   * it is listed in profileKeys.
   */
  public void putString(String key, String value) {
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putString(key, value);
    editor.commit();
  }

  public SharedPreferences getNoBackupPrefs() {
    return noBackupPrefs;
  }

  public List<String> getProfileIds() {
    List<String> result = new ArrayList<String>();
    // Defaults to "0" when nothing is stored.
    String profileKeysString = getPrefs().getString("profile_keys", "0");
    String[] profileIds = profileKeysString.split(",");
    // Only a string made of commas alone, such as ",", splits to no elements; an empty stored
    // string gives one empty id.
    if (profileIds.length == 0)
      profileIds = new String[] {"0"};

    Collections.addAll(result, profileIds);

    return result;
  }

  /**
   * Returns the profile name list
   */
  public List<String> getProfileNames() {
    return getProfileList(false);
  }

  /**
   * Falls back to the default prefs of this object's context when the static field is unset.
   */
  public SharedPreferences getPrefs() {
    if (this.prefs == null)
      this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

    return this.prefs;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void putProfileString(String key, String value) {
    key = toProfileKey(key);
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * The id is stored without checking that it appears in getProfileIds; toProfileKey uses the new
   * suffix at once.
   */
  public void setActiveProfile(int id) {
    activeProfileId = id;
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putInt("active_profile", activeProfileId);
    editor.commit();
    EpgManager.log("Profile active ID: " + id, false, false, false);
  }

  public void putProfileInt(String key, int value) {
    key = toProfileKey(key);
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putInt(key, value);
    editor.commit();
  }

  public void removeProfileKey(String key) {
    key = toProfileKey(key);
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.remove(key);
    editor.commit();
  }

  /**
   * position indexes getProfileIds(). With "0,2,5", position 2 activates profile 5.
   */
  public void selectProfile(int position) {
    // A position out of range throws before anything is written; the log records the position, not
    // the id.
    activeProfileId = Integer.valueOf(getProfileIds().get(position));
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putInt("active_profile", activeProfileId);
    editor.commit();
    EpgManager.log("Profile active: " + position, false, false, false);
  }

  /**
   * Returns active profile name
   */
  public String getActiveProfileName() {
    // Finds the active id's position in the id list and returns the name at that position, using
    // the first name when the id is not listed.
    String found = activeProfileId + "";
    int profileId = getProfileIds().indexOf(found);
    if (profileId < 0)
      profileId = 0;

    return getProfileNames().get(profileId);
  }

  public void putProfileLong(String key, long value) {
    key = toProfileKey(key);
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putLong(key, value);
    editor.commit();
  }

  /**
   * Writes the value for every listed id under the key that id reads (see getStringForProfile).
   */
  public void putStringForAllProfiles(String key, String value) {
    // This local list shadows the profileKeys field, which is read below through this.
    List<String> profileKeys = getProfileIds();

    for (String profileKey : profileKeys) {
      // Example: key "timezone" with ids "0,3" writes "timezone" and "timezone_3"; a key not in
      // profileKeys is written under the same name once per id.
      String profileKeyName = "0".equals(profileKey) || this.profileKeys.indexOf(key) < 0 ? key : key + "_" + profileKey;
      SharedPreferences.Editor editor = peekInstance().edit2();
      editor.putString(profileKeyName, value);
      editor.commit();
    }
  }

  public void putProfileBoolean(String key, boolean value) {
    key = toProfileKey(key);
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public int getActiveProfileId() {
    return activeProfileId;
  }

  /**
   * Reads another profile's value without changing the active one, using the same suffix rule as
   * toProfileKey.
   */
  public String getStringForProfile(String key, String def, int profileId) {

    int positionIndex = this.profileKeys.indexOf(key);
    if (profileId == 0 || positionIndex < 0)
      return getPrefs().getString(key, def);
    else {
      String key2 = key + "_" + profileId;
      return getPrefs().getString(key2, def);
    }
  }

  /**
   * profileId is looked up in the profile id list, and the name at that list index is returned.
   */
  public String getProfileNameAt(int profileId) {
    // When the id is not listed, indexOf gives -1 and get throws IndexOutOfBoundsException.
    int index = getProfileIds().indexOf("" + profileId);
    return getProfileNames().get(index);
  }

  public boolean getBooleanForProfile(String key, boolean def, int profileId) {

    int positionIndex = this.profileKeys.indexOf(key);
    if (profileId == 0 || positionIndex < 0)
      return getPrefs().getBoolean(key, def);
    else {
      String key2 = key + "_" + profileId;
      return getPrefs().getBoolean(key2, def);
    }
  }

  public String getProfileString(String key, String def) {
    key = toProfileKey(key);
    return getPrefs().getString(key, def);
  }

  public void putProfileStringSet(String key, Set<String> values) {
    key = toProfileKey(key);
    SharedPreferences.Editor editor = peekInstance().edit2();
    editor.putStringSet(key, values);
    editor.commit();
  }

  public SharedPreferences.Editor edit2() {
    return getPrefs().edit();
  }

  public boolean getProfileBoolean(String key, boolean def) {
    key = toProfileKey(key);
    return getPrefs().getBoolean(key, def);
  }

  /**
   * Same string-then-int parsing as getInt2, returned boxed.
   */
  public Integer getProfileInt(String key, int def) {
    int value = def;
    key = toProfileKey(key);

    try {
      value = Integer.valueOf(getPrefs().getString(key, "" + def));
    } catch (Exception e) {
      try {
        value = getPrefs().getInt(key, def);
      } catch (Exception ex) {
        // ignore
      }
    }

    return value;
  }

  /**
   * Unlike the int readers there is no string fallback, so a value stored as another type makes
   * getLong throw.
   */
  public long getProfileLong(String key, long def) {
    key = toProfileKey(key);
    return getPrefs().getLong(key, def);
  }

  /**
   * Returns a profile name list
   */
  public List<String> getProfileList(boolean markActive) {
    List<String> result = new ArrayList<String>();

    // Returns null rather than an empty list when no prefs are available.
    if (getPrefs() == null) {
      EpgManager.log("SharedPrefs is null", false, false, false);
      return null;
    }

    // A missing list yields a single default-named profile.
    String profileNamesString = getPrefs().getString("profile_list", context.getString(R.string.profile_default));
    String[] profileNames = profileNamesString.split(",");
    if (profileNames.length == 0)
      profileNames = new String[] {context.getString(R.string.profile_default)};

    // Each name equal to the active profile's name gets the active label appended, duplicates
    // included, unless dirty is set. getActiveProfileName reads the stored, unmarked list.
    if (markActive) {
      for (int i = 0; i < profileNames.length; i++)
        if (profileNames[i].equals(getActiveProfileName()) && !this.dirty)
          profileNames[i] = profileNames[i] + " " + context.getString(R.string.profile_active);
    }

    Collections.addAll(result, profileNames);

    return result;
  }

  /**
   * Example: with active id 2, "ftp_disabled" becomes "ftp_disabled_2" and "use_cardview" stays
   * unchanged; with active id 0 every key stays unchanged.
   */
  public String toProfileKey(String key) {
    if (activeProfileId == 0 || this.profileKeys.indexOf(key) < 0)
      return key;
    else
      return key + "_" + activeProfileId;
  }

  /**
   * Any failure, such as a bad index or a non-numeric id, returns 0.
   */
  public int getProfileIdAt(int index) {
    int result = 0;

    try {
      result = Integer.valueOf(getProfileIds().get(index));
    } catch (Exception ex) {
    }
    return result;
  }
}
