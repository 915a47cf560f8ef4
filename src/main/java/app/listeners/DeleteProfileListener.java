/*
 * Deletes a profile by removing its entry from the two comma-separated lists stored under
 * "profile_list" and "profile_keys", matched by position. It then notifies listeners, cancels all
 * queued tasks, deletes the profile's EPG data, shows a toast and, if the deleted profile was
 * active, selects profile 0.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.enigma.web.EpgManager;
import app.tasks.TaskManager;

import de.zenrotec.dreamepg.free.R;

import java.util.List;

public class DeleteProfileListener implements DialogInterface.OnClickListener {

	/**
	 * Der Besitzer
	 */
	public final DeleteProfileConfirmListener owner;

	/**
	 * Die Profil Id
	 */
	public final int profileId;
	
	/**
	 * Der Profil Name
	 */
	public final String profileName;
	
	/**
	 * Muss das Profil neu aktiviert werden
	 */
	public final boolean reactivate;



    /**
     * Wird ausgefűhrt wenn ein Profil gelöscht werden soll
     *
     */

	/**
	 * Erzeugt den Listener
	 * @param owner
	 * @param profileid
	 * @param profilname
	 * @param reactiv
	 */
	public DeleteProfileListener(final DeleteProfileConfirmListener owner, final int profileid, final String profilname, final boolean reactiv) {
		this.owner = owner;
		this.profileId = profileid;
		this.profileName = profilname;
		this.reactivate = reactiv;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		String names = "";	
		String keys = "";
		final Preferences prefs = Preferences.getInstance(owner.owner.fragment.getActivity());
		
		// Profil loeschen
		final List<String> profiles = prefs.getProfileIds();
		// c is the position of the matching id in the id list, and the same position is removed
		// from the name list, so both lists must stay in the same order.
		int c = 0;
		for (final String name : profiles) {
			// Ids are compared as strings, e.g. profileId 3 becomes "3". If no id matches, nothing
			// is written, but the cleanup below still runs.
			if (!("" + profileId).equals(name)) {
				c++;
				continue;
			}
    		
    		names = "";	
    		keys = "";
    		final List<String> prof = prefs.getProfileNames();
    		final List<String> profK = prefs.getProfileIds();
    		
    		// remove(int) removes by index: with ids ["1","3","5"] and profileId 3, c is 1,
    		// leaving ["1","5"].
    		profK.remove(c);
    		prof.remove(c);
    		
    		// Joins with commas, e.g. ["A","B"] gives "A,B"; an empty list gives "".
    		for (final String name2 : prof) {
        		if (names.length() == 0)
        			names = name2;
        		else
        			names+= "," + name2;
    		}
    		
    		for (final String key : profK) {
        		if (keys.length() == 0)
        			keys = key;
        		else
        			keys+= "," + key;
    		}
    		
    		final SharedPreferences.Editor editor = (Preferences.peekInstance()).edit2();
    		editor.putString("profile_list", names);
    		editor.putString("profile_keys", keys);
    		// commit writes the change synchronously before the loop ends.
    		editor.commit();	    		
    		break;
    	}
		
		
		// Verwaiste Konstellationen sofort loeschen
		EpgManager.log("Profile delete: " + profileId, false, false, false);
		EpgManager.getInstance(prefs.context).notifyListeners("PROFILE_LIST_CHANGED", (Object) null);
		// Every queued task is cancelled, not only the tasks for this profile.
		TaskManager.getInstance(owner.owner.fragment.getActivity()).cancelAll();
		EpgManager.getInstance((Context) owner.owner.fragment.getActivity()).database.deleteEpgForProfile(profileId);
		
		// Bestaetigung
		Toast toast;
		toast = Toast.makeText(owner.owner.fragment.getActivity(), owner.owner.fragment.getString(R.string.deleted_profile) + " " + profileName, Toast.LENGTH_LONG);
		try {
			toast.show();
		} catch (final Exception e) {
		}
		
		// Reaktivieren, da wir in der Profilverwaltung sind und das aktive Profil geloescht wurde
		if (reactivate)
			Preferences.getInstance(owner.owner.fragment.getActivity()).selectProfile(0);
	}
}
