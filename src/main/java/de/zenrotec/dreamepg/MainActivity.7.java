package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.listeners.DownloadHelper;
import dream.epg.app.DropDownLayoutListener;
import app.listeners.FolderChoiceListener;
import app.listeners.NoOpDialogListener;
import app.listeners.PowerChangeListener;
import app.listeners.Preferences;
import app.listeners.SearchCloseListener;
import app.listeners.SortOptionListener;
import app.listeners.StopServiceListener;
import app.ui.channels.BouquetListFragment;
import app.ui.detail.EventDetailFragment;
import app.dialogs.AboutDialog;
import app.dialogs.BouquetSelectionSheet;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.backup.DreamFragment;
import app.info.DeviceInfoFragment;
import app.epg.list.BasePagerAdapter;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.ui.message.MessageFragment;
import app.model2.EpgEvent;
import app.model2.ExtraKeys;
import app.movies.adapter.MoviesFragment;
import app.epg.pager.EpgNowFragment;
import nowplaying.NowPlayingFragment;
import app.remote.RemoteControlFragment;
import d.a.a.screenshot.ScreenshotFragment;
import app.searchrequest.SearchFragment;
import app.searchrequest.SearchPager;
import app.searchrequest.SearchQuery;
import app.searchrequest.SearchRequestDetailFragment;
import app.searchrequest.SearchRequestFragment;
import app.signal.SignalFragment;
import app.epg.single.EpgSingleFragment;
import app.stream.StreamFragment;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerFragment;
import app.listeners2.TimerItem;
import app.listeners2.TimerListener;
import app.zapper.ZapFragment;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PropertyChangeListener{
	public Menu optionsMenu;
	/**
	 * These statics are shared by every instance of the activity and outlive its recreation.
	 */
	public static DreamFragment currentFragment;
	public static List<DreamFragment> fragmentStack = new ArrayList<>();
	public static int currentTab;
	public Fragment currentFragment2 = null;
    public static boolean detailShown = false;
    public MenuItem pendingMenuItem = null;
    public static String currentTitle = "";
    public static int selectedTab = 0;
    public static int lastDrawerPosition = -1;
    public boolean drawerOpen;
    public static String currentTag = "";
    public Spinner bouquetSpinner;
    public int downloadIndex;
    public BouquetSelectionSheet buyDialog;

    /**
     * Deletes the picons, clears the caches and then reloads picons with true, in that order, off
     * the UI thread. Once it finishes, both the confirm dialog and the progress dialog are
     * dismissed.
     */
    class DatabaseResetTask extends AsyncTask<String, Void, Object> {
        public final MainActivity activity;
        public final Activity context;
        public final DialogInterface dialog;


        public DatabaseResetTask(Activity context, MainActivity activity, DialogInterface dialog){
            this.activity = activity;
            this.context = context;
            this.dialog = dialog;
        }


        @Override
        public Object doInBackground(String... params) {
            EpgManager.getInstance(context).deletePicons();
            EpgManager.getInstance(context).clearCaches();
            EpgManager.getInstance(context).updatePicons(true);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Dismissing can throw if the dialog's window is already gone. The exception is
            // ignored so the progress dialog below is still dismissed.
            try{
                dialog.dismiss();
            }catch (Exception e){
            }

            activity.dismissProgressDialog();
        }
    }


    public boolean headerLoaded, compactHeaderMode = false;
    public static String downloadPath;





	public void setupSearchView(SearchView searchView){
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		
		if (searchView == null)
			EpgManager.log("ERROR: searchVIEW is null", false, false, false);
		else if (searchManager == null)
			EpgManager.log("ERROR: searchManager is null", false, false, false);
		else
		{
			// Each setup step is wrapped in its own try block, so a failure in one does not skip
			// the others.
			try{					
				SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
				searchView.setSearchableInfo(info);
			}catch(Exception e)
			{
				EpgManager.logError("Searchview error 1", e);
			}
			
			try{
				searchView.setIconified(true);
				searchView.setIconifiedByDefault(true);
				String stringHex = "#ffffff";
				// The hint is wrapped in a font tag so it is drawn in white.
				searchView.setQueryHint(Html.fromHtml("<font color = " + stringHex + ">" + getString(R.string.search_hint) + "</font>"));
				SearchPager.defaultTab = 1;
				
				searchView.setOnCloseListener(new SearchCloseListener(this));
			}catch(Exception e)
			{
				EpgManager.logError("Searchview error 2", e);
			}
			
			
			// Hack for positioning of dropdown
		    SearchView.SearchAutoComplete comp = (SearchView.SearchAutoComplete) searchView.findViewById(com.unnamed.b.atv.R.id.search_src_text);

		    // The dropdown anchor gets a layout listener so DropDownLayoutListener can reposition
		    // the suggestion list whenever the anchor moves or resizes. Any failure here is
		    // swallowed so the search view still works without it.
		    if (comp != null)
		    	try{
			    	searchView.findViewById(comp.getDropDownAnchor()).addOnLayoutChangeListener(new DropDownLayoutListener(this, comp));

		            // Sets the private TextView field mCursorDrawableRes through reflection so the
		            // cursor uses R.drawable.cursor_white. If the field is absent on a platform
		            // version, the exception is caught and the cursor keeps its default look.
		            final Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
		            mCursorDrawableRes.setAccessible(true);
		            mCursorDrawableRes.set(comp, R.drawable.cursor_white);
		    	}catch(Exception e)
		    	{
			    	
		    	}
			
		}	
	}

    /**
     * pos is the index of the first page title equal to the item's title. If no title matches, pos
     * ends at pageTitles.length, one past the last page. The method always returns false.
     */
    public static boolean onDestinationChosen(String[] pageTitles, DreamFragment currentFragment, MenuItem item){
        int pos = 0;

        for (String s : pageTitles){
            if (s.equals(item.getTitle())){
                break;
            }
            pos++;
        }

        currentFragment.onPageChanged(pos);

        // Both search request fragments share the static page index.
        if (currentFragment instanceof SearchRequestDetailFragment || currentFragment instanceof SearchRequestFragment)
            SearchRequestDetailFragment.pageIndex = pos;

        if (currentFragment.page != null){
            BasePagerAdapter baseAdapter = (BasePagerAdapter) currentFragment.page;
            // The cast picks the Integer overload of clearCache for the null argument.
            baseAdapter.clearCache((Integer) null);
            baseAdapter.refreshView(true, true);
        }else{
            if (currentFragment instanceof SearchRequestDetailFragment)
                ((SearchRequestDetailFragment) currentFragment).updateViews();
        }

        currentFragment.setRefreshEnabled(false, "A");
        return false;
    }


    public void showAboutDialog(FragmentManager fragmentManager) {
        AboutDialog dialog = new AboutDialog();
        dialog.activity = this;

        // The about dialog is marked premium whenever hasOneTuner() is false.
        dialog.premium = !EpgManager.getInstance(this).hasOneTuner();

        // show() can throw if the activity state was already saved. The dialog is then dropped
        // silently, as with the other show() calls in this class.
        try {
            dialog.show(fragmentManager, "fragment_about_dialog");
        } catch (Exception e) {
        }
    }

    public void confirmPowerAction(String target, int powerAction){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
        builder.setTitle(R.string.power_really_title);
        builder.setMessage(getResources().getString(R.string.power_really_msg) + " " + target);
        builder.setPositiveButton(R.string.yes, new PowerChangeListener(this, powerAction));
        builder.setNegativeButton(R.string.no, new NoOpDialogListener(this));
        AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception e) {
        }
    }

    public DreamFragment resolveFragment(DreamFragment f){
        return resolveFragment(f, true);
    }

    /**
     * Only an EventDetailFragment is redirected. While the detail pane is shown and the stack is
     * not empty, the top stack entry is returned instead, unless it is a
     * SearchRequestDetailFragment. With strict set, that entry must also hold at least one event.
     * In every other case f is returned unchanged.
     */
    public final DreamFragment resolveFragment(DreamFragment f, boolean strict){
        if (f instanceof EventDetailFragment){
            if (detailShown && MainActivity.fragmentStack.size() > 0){
                DreamFragment last = MainActivity.fragmentStack.get(MainActivity.fragmentStack.size()-1);

                if (last != null && last instanceof SearchRequestDetailFragment)
                    return f;

                if (last != null && last.getEvents() != null && (!strict || last.getEvents().size() > 0))
                    return last;
            }
        }

        return f;
    }

    public void handleIntent(Intent intent){
        EpgManager.log("handleWidgetIntent " + wasHandled(intent), false, false, false);

        // Each branch puts "Handled" into the intent once it acts on it. Intents for which
        // wasHandled() returns true are skipped, so a redelivered intent does not open the same
        // dialog or editor a second time.
        if (intent != null && !wasHandled(intent)){
            if ("INTENT_SALE".equals(intent.getAction())){
                openPremiumStore();
            }else if ("de.zenrotec.dreamepg.widget.EVENT_ID".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);

                        String serviceRef = (String) intent.getExtras().get("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF");
                        String start = (String) intent.getExtras().get("de.zenrotec.dreamepg.widget.EVENT_START");

                        if (serviceRef != null){
                            DreamFragment currentFragment = MainActivity.currentFragment;

                            if (currentFragment == null)
                                currentFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());

                            EpgManager epg = EpgManager.getInstance(this);
                            EpgEvent singleEvent = epg.database.getEvent(serviceRef, start);

                            if (singleEvent != null){
                                EpgManager.log("MainActivity.handleWidgetIntent Show event: " + singleEvent.getTitle() + " for date: " + start, false, false, false);
                                currentFragment.showDetailEpgView(this, singleEvent, null, null, false, false);
                            }else
                                EpgManager.log("MainActivity.handleWidgetIntent No Event found for " + start, false, false, false);
                        }
                    }
            } else if ("de.zenrotec.dreamepg.widget.STREAM_SERVICE".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);
                        EpgManager.log("MainActivity.handleWidgetIntent Stream", false, false, false);

                        handleDeepLink((String) intent.getExtras().get("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF"));
                    }
            } else if ("DOWNLOAD".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);

                        // Show cancel dialog
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());

                        alertDialogBuilder.setTitle(R.string.cancel_download_title);
                        alertDialogBuilder
                                .setMessage(R.string.cancel_download_msg)
                                .setPositiveButton(R.string.yes, new StopServiceListener(this, intent))
                                .setNegativeButton(R.string.no, null);

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                        }
                    }
            } else if ("DOWNLOAD_OPEN".equals(intent.getAction())) {
                    if (intent.getExtras() != null) {
                        intent.putExtra("Handled", true);

                        // Any failure while resolving the file, the event or the stream, including
                        // a missing FILENAME extra, is caught and only logged.
                        try {
                            // Intent to open movie
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);

                            Uri uri = Uri.parse(intent.getExtras().getString("FILENAME"));
                            intent2.setDataAndType(uri, "video/*");

                            // Find event for downloaded file
                            String title2 = intent.getStringExtra(ExtraKeys.title);
                            String title3 = intent.getStringExtra(ExtraKeys.file);
                            EpgEvent eventz = EpgManager.getInstance(this).database.getEventByTitle(title2);

                            String svcRef = "";
                            String svcUrl = "";
                            if (eventz.getServiceRef() != null) {
                                svcRef = eventz.getServiceRef();
                                svcUrl = eventz.getEventUrl();
                            }

                            Enigma2Client.getInstance().startStream(intent2, this, title2, title3, svcRef, title3, eventz, false, null, svcUrl, false);
                        } catch (Exception e) {
                            EpgManager.log(e.getMessage(), false, false, false);
                        }
                    }
            } else if ("DATAUPDATE".equals(intent.getAction())) {
                    try {
                        if (BackgroundService.isUpdating)
                            showCancelUpdateDialog();

                        // Handled is set whether or not an update is running, so a later
                        // redelivery never shows the cancel dialog.
                        intent.putExtra("Handled", true);
                    } catch (Exception e) {
                        EpgManager.log(e.getMessage(), false, false, false);
                    }
            } else if ("INTENT_SEARCHREQUEST".equals(intent.getAction())) {
                    try {
                        // Position 10 is SearchRequestFragment in getPositionForClass. The
                        // fragment type is checked before any cast, because the call can return
                        // another type or null.
                        DreamFragment currentFragment = navigateToPosition(10, 0, false);

                        if (currentFragment instanceof SearchRequestDetailFragment) {
                            // Find search request and bring up editor
                            EpgManager epg = EpgManager.getInstance(this);

                            SearchQuery query = epg.database.getSearchQuery(intent.getStringExtra("title"));

                            ((SearchRequestDetailFragment) currentFragment).setSearchQuery(query);
                            ((SearchRequestDetailFragment) currentFragment).updateViews();
                        } else if (currentFragment instanceof SearchRequestFragment) {
                            EpgManager.log("Search request intent title: " + intent.getStringExtra("title"), false, false, false);
                            EpgManager.log("Search request intent title2: " + intent.getStringExtra("title2"), false, false, false);
                            SearchQuery query = EpgManager.getInstance(this).database.getSearchQuery(intent.getStringExtra("title"));

                            if (query != null)
                                EpgManager.log("Search request found " + query.title2, false, false, false);

                            currentFragment.showDetailEpgView(this, query, null, null, true, false);
                        }

                        intent.putExtra("Handled", true);
                    } catch (Exception e) {
                        EpgManager.log(e.getMessage(), false, false, false);
                    }
            } else if ("INTENT_TIMER".equals(intent.getAction())) {
                   EpgManager.log("Timer intent", false, false, false);

                    if (intent.getExtras() != null) {
                        try {
                            // Show timer edit dialog
                            DreamFragment fragment = navigateToPosition(5, 0, false);

                            if (fragment instanceof TimerFragment) {
                                // Find timer and bring up editor
                                String timerID = "" + intent.getExtras().getInt("timerid");

                                EpgManager.log("Timer intent ID: " + timerID, false, false, false);

                                // The timerid extra is an int, and a missing extra reads as 0.
                                // When alarmTimers has no entry for it, the services are scanned
                                // for one whose computeHash() printed as text matches. For
                                // example, timerid 42 is looked up as Integer 42 first and then
                                // compared against "42".
                                TimerItem timer = EpgManager.alarmTimers.get(Integer.valueOf(timerID));

                                // Find timer
                                if (timer == null)
                                    for (TimerItem alarm : EpgManager.getInstance(this).getServices())
                                        if (String.valueOf(alarm.computeHash()).equals(timerID)) {
                                            EpgManager.log("Timer fallback found", false, false, false);
                                            timer = alarm;
                                            break;
                                        }

                                if (timer != null) {
                                    EpgEvent event = timer.toRecord();

                                    EpgManager.log("Timer event: " + event, false, false, false);

                                    fragment.showTimerEditor(this, false, event);
                                }
                            }

                            intent.putExtra("Handled", true);
                        } catch (Exception e) {
                            EpgManager.log(e.getMessage(), false, false, false);
                        }
                    }
            } else if ("INTENT_TIMER_HIDE".equals(intent.getAction())) {
                    EpgManager.log("Timer hide intent", false, false, false);

                    try {
                        String timerID = "" + intent.getExtras().getInt("timerid");

                        EpgManager.log("Timer hide id " + timerID, false, false, false);

                        TimerItem timer = EpgManager.alarmTimers.get(Integer.valueOf(timerID));

                        // Find timer
                        if (timer == null) {
                            EpgManager.log("Timer null, searching fallback: " + EpgManager.getInstance(this).getServices().size() + "/" + timerID, false, false, false);

                            for (TimerItem alarm : EpgManager.getInstance(this).getServices())
                                if (String.valueOf(alarm.computeHash()).equals(timerID)) {
                                    EpgManager.log("Timer fallback found", false, false, false);
                                    timer = alarm;
                                    break;
                                }
                        }

                        EpgManager.getInstance(this).addPendingChannel(timer);

                        if (timerID != null) {
                            EpgManager.log("Timer hide intent ID: " + timerID, false, false, false);

                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            // The notification being removed was posted with the timer id as its
                            // notification id.
                            mNotificationManager.cancel(Integer.parseInt(timerID));
                        }

                        EpgManager.getInstance(this).updateTimerAlarms(Integer.valueOf(Integer.parseInt(timerID)));

                        goBack();

                        intent.putExtra("Handled", true);
                        // Handled is set before finish(), so the intent is marked as processed
                        // even though this path closes the activity.
                        finish();

                    } catch (Exception e) {
                        EpgManager.log(e.getMessage(), false, false, false);
                    }
            }
        }
    }

    public void showDownloadDialog(final String filename, final long size){
        if (filename == null)
            return;

        AlertDialog alert;
        try{
            // When file download is disabled, downloadPath becomes empty instead of the receiver's
            // relative download URL.
            if (!EpgManager.getInstance(this).isFileDownloadDisabled())
                downloadPath = "/file?action=download&file=" + Enigma2Client.urlEncode(filename);
            else
                downloadPath = "";

            // Index 0 matches the item preselected by setSingleChoiceItems below. Returning early
            // when write permission is missing leaves downloadPath already set for this filename.
            downloadIndex = 0;
            if (!EpgManager.getInstance(this).checkWritePermission(this))
                return;

            // Let the user choose the download destination
            final String[] dirs = DownloadHelper.findDownloadDirs(getApplication().getPackageName(), getString(R.string.custom_download), getString(R.string.custom_downloadmanager));

            AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
            builder.setTitle(getString(R.string.select_destination));
            builder.setNegativeButton(R.string.cancel, null);

            builder.setPositiveButton(R.string.ok, new FolderChoiceListener(this, dirs, filename, size));
            builder.setSingleChoiceItems(dirs, 0, new SortOptionListener(this));
            alert = builder.create();
        }catch(Exception e)
        {
            EpgManager.log("Download exception: " + e.getMessage(), false, false, false);
            return;
        }

        try{
            alert.show();
        }catch (Exception e){
        }
    }

    public DreamFragment navigateToPosition(final int position, final long id, final boolean clearStack){
        /* updating the main content by replacing fragments */
        DreamFragment currentFragment = null;

        String text = "MainActivity.navigationItemSelected pos: " + position;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // On layouts that have a detail pane, the pane is collapsed to 0x0 and its separator
        // hidden whenever no detail is showing, so the list gets the full width.
        if (findViewById(R.id.fragmentDetail) != null) {
            if (!detailShown) {
                FrameLayout l = (FrameLayout) findViewById(R.id.fragmentDetail);

                if (l != null) {
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, 0);

                    l.setLayoutParams(lParams);

                    if (findViewById(R.id.separatorview) != null) {
                        findViewById(R.id.separatorview).setVisibility(View.GONE);
                    }
                }
            }
        }

        // The back stack is cleared only when the caller asks for it and the current fragment is
        // not a TimerListener, so a timer screen keeps the stack it was opened from.
        if ((MainActivity.currentFragment == null || !(MainActivity.currentFragment instanceof TimerListener)) && clearStack)
            fragmentStack.clear();

        try {
            currentFragment = MainActivity.currentFragment;

            // Reselecting the current tab reuses the fragment already there instead of building a
            // new one. The exception is a SearchFragment, which is always replaced even when the
            // position number is the same.
            if ((currentTab == position) && (MainActivity.currentFragment == null || !(MainActivity.currentFragment instanceof SearchFragment))) {
                if (currentFragment == null)
                    currentFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
            } else {
                // Leaving an event detail collapses the pane the same way and resets detailShown.
                // The reset happens only when the pane view exists.
                if (MainActivity.currentFragment instanceof EventDetailFragment) {
                    String text2 = "MainActivity.navigationItemSelected pos: " + position + " FragmentEventDetail";

                    FrameLayout l = (FrameLayout) findViewById(R.id.fragmentDetail);

                    if (l != null) {
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, 0);

                        l.setLayoutParams(lParams);

                        if (findViewById(R.id.separatorview) != null)
                            findViewById(R.id.separatorview).setVisibility(View.GONE);

                        detailShown = false;
                    }
                }

                MainActivity.currentFragment = null;
                currentTab = position;

                currentFragment = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());

                // Opening the timeline (2) resets its date, and opening the magazine (3) resets it
                // to now. Scroll positions are kept only for position 0.
                if (position == 2) {
                    DreamTimelineView.resetDate(this);
                }

                if (position == 3) {
                    DreamMagazineView.resetToNow();
                }

                if (position != 0) {
                    if (DreamFragment.scrollPositions != null)
                        DreamFragment.scrollPositions.clear();
                }
            }

            invalidateOptionsMenu();


            // Insert the fragment by replacing any existing fragment
            android.app.FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // A new fragment is created only when none was found under the tag. Only newly created
            // fragments are added with that tag, so later findFragmentByTag calls can locate them.
            if (currentFragment == null) {
                currentFragment = (DreamFragment) Fragment.instantiate(this, getFragmentClassName());

                transaction.replace(R.id.fragmentContainer, currentFragment, getFragmentTag());
                currentFragment2 = currentFragment;
            }else
            {
                transaction.replace(R.id.fragmentContainer, currentFragment);
                currentFragment2 = currentFragment;
            }

            // commit() only schedules the replace, so the fragment returned below may not be
            // attached yet when the caller uses it straight away, as the intent branches do.
            transaction.commit();

            if (currentFragment2 instanceof DreamFragment){
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(((DreamFragment) currentFragment2).getTitle());

                return (DreamFragment) currentFragment2;
            }
        } catch (Exception e) {
            EpgManager.log("ERROR: In onNavigationItemSelected", false, false, false);
        }

        // Null is returned when anything above throws, so callers must check the result's type or
        // null before using it.
        return null;
    }

    /**
     * These numbers are the positions passed to navigateToPosition. Position 2 is the timeline and
     * 3 is the magazine, matching the resets there. Unknown class names give -1.
     */
    public int getPositionForClass(String clsName){
        if (EpgNowFragment.class.getName().equals(clsName))
            return 0;
        else if (EpgSingleFragment.class.getName().equals(clsName))
            return 1;
        else if (TimelineFragment.class.getName().equals(clsName))
            return 2;
        else if(MoviesFragment.class.getName().equals(clsName))
            return 4;
        else if(RemoteControlFragment.class.getName().equals(clsName))
            return 6;
        else if (ZapFragment.class.getName().equals(clsName))
            return 8;
        else if (StreamFragment.class.getName().equals(clsName))
            return 9;
        else if (ScreenshotFragment.class.getName().equals(clsName))
            return 12;
        else if (MessageFragment.class.getName().equals(clsName))
            return 13;
        else if (DeviceInfoFragment.class.getName().equals(clsName))
            return 15;
        else if (NowPlayingFragment.class.getName().equals(clsName))
            return 7;
        else if (TimerFragment.class.getName().equals(clsName))
            return 5;
        else if (EpgMagazineFragment.class.getName().equals(clsName))
            return 3;
        else if (SearchRequestFragment.class.getName().equals(clsName))
            return 10;
        else if (BouquetListFragment.class.getName().equals(clsName))
            return 11;
        else if (SignalFragment.class.getName().equals(clsName))
            return 14;

        return -1;
    }

    /**
     * Both preference keys are scoped to the current profile. When unset, checking defaults to off
     * and the interval to "0".
     */
    public void scheduleDataUpdate(long datetime){
        Preferences sp = Preferences.peekInstance();
        String dateUpdateKey = sp.toProfileKey("check_dataupdate");
        boolean checkDataUpdate = sp.getPrefs().getBoolean(dateUpdateKey, false);
        sp = Preferences.peekInstance();
        String dateUpdateIntervalKey = sp.toProfileKey("update_interval");
        AlarmManagerReceiver.setAlarm(this, checkDataUpdate, sp.getPrefs().getString(dateUpdateIntervalKey, "0"), datetime, false);
    }

}
