package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.Spinner;
import app.listeners.AddTimersClickListener;
import app.listeners.BouquetDeleteConfirmListener;
import app.listeners.CallbackClickListener;
import app.listeners.CallbackClickListener2;
import app.listeners.CallbackDialogListener;
import app.listeners.CallbackOkListener;
import app.listeners.CallbackOnClickListener;
import app.listeners.CancelClickListener;
import app.listeners.ConfirmClickListener;
import app.listeners.DeleteAutoTimersListener;
import app.listeners.DeleteSearchRequestsListener;
import app.listeners.DeleteTimersMoviesListener;
import app.listeners.DisableTimerClickListener;
import app.listeners.DismissCallbackListener;
import app.listeners.MovieFilterMenuListener;
import app.listeners.MoveToTrashClickListener;
import app.listeners.NoOpMainClickListener;
import app.listeners.NoOpMainClickListenerA;
import app.listeners.NoOpMainClickListenerB;
import app.listeners.NoOpMainClickListenerC;
import app.listeners.PlayerSelectMenuListener;
import app.listeners.PowerMenuItemListener;
import app.listeners.Preferences;
import app.listeners.ProfileMenuClickListener;
import app.listeners.ProfileSelectMenuListener;
import app.listeners.ReturnCallbackListener;
import app.epg.core.SearchSortMenuListener;
import app.listeners.ServiceDeleteConfirmListener;
import app.listeners.TimeCleanupClickListener;
import app.listeners.TimerDeleteConfirmListener;
import app.listeners.TimerEnableConfirmListener;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerEditFragment;
import app.backup.DreamFragment;
import app.backup.TagSelectionDialog;
import app.ui.channels.BouquetDetailFragment;
import app.ui.channels.ProviderSelectionFragment;
import app.database.EpgDatabase;
import app.dialogs.AutoTimerPreviewDialog;
import app.dialogs.BouquetSelectionSheet;
import app.dialogs.CopyMovieAction;
import app.dialogs.CreateFolderDialog;
import app.dialogs.CustomSearchDialog2;
import app.dialogs.DataUpdateDialog;
import app.dialogs.DebugDialog;
import app.dialogs.MoveFileDialog;
import app.dialogs.RecordingPathDialog;
import app.dialogs.RenameBouquetDialog;
import app.dialogs.RenameMovieDialog;
import app.dialogs.SearchPreviewDialog;
import app.dialogs.TagEditorDialog;
import app.dialogs.ViewSettingsDialog;
import app.enigma.web.EpgManager;
import app.epg.list.BasePagerAdapter;
import app.epg.magazine.listeners.EpgMagazineFragment;
import app.model2.EpgEvent;
import app.model2.NamedValue;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.epg.core.movies.MoviePagerHost;
import app.movies.adapter.MovieRecyclerViewAdapter;
import app.movies.adapter.MoviesFragment;
import app.epg.pager.EpgNowFragment;
import d.a.a.screenshot.ScreenshotFragment;
import app.searchrequest.SearchEditFragment;
import app.searchrequest.SearchFragment;
import app.searchrequest.SearchQuery;
import app.searchrequest.SearchRequestDetailFragment;
import app.searchrequest.SearchRequestFragment;
import app.tasks.AndroidTvStreamTask;
import app.tasks.BaseTask.TaskPriority;
import app.tasks.EmptyTask;
import app.tasks.EventAction;
import app.tasks.FreeSpaceTask;
import app.tasks.GenericTask;
import app.tasks.ParseAutotimerTask;
import app.tasks.PlayStreamTask;
import app.tasks.TaskManager;
import app.epg.timeline.TimelineFragment;
import app.listeners2.TimerEditFragment;
import app.listeners2.TimerItem;
import common.util.text.helper.Strings;
import de.zenrotec.dreamepg.free.R;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The static fields below are shared by every instance of this activity and outlive any single one
 * of them.
 */
public class MainActivity extends AppCompatActivity implements PropertyChangeListener {

    public static int currentTab;
    public static DreamFragment currentFragment;
    public static boolean detailShown = false;
    public static String currentTitle = "";
    public static int selectedTab = 0;
    public static int lastDrawerPosition = -1;
    /**
     * Index of the last chosen stream method. It checks that entry the next time the stream popup
     * opens, so it must stay below that popup's item count.
     */
    public static int lastProfilePosition = 0;
    public static String currentTag = "";
    public boolean isDrawerOpen;
    public boolean drawerOpen;
    public BouquetSelectionSheet buyDialog;
    public boolean headerLoaded;
    public Menu optionsMenu;
    public ActionBarDrawerToggle drawerToggle;
    public boolean keyboardShown;
    public NavigationView navigationView;
    public Spinner bouquetSpinner;
    public MenuItem pendingMenuItem = null;
    public boolean refreshPending = false;
    public boolean restartPending = false;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // This runs first so a tap on the drawer indicator opens the drawer and never reaches the
        // fragment dispatch.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Settings is matched by its visible title, not its id, so the match follows the current
        // locale's menu_settings string. This path returns super's result instead of true.
        if (getString(R.string.menu_settings).equals(item.getTitle())) {
            startActivity(new Intent(this, getSettingsActivityClass()));
            return super.onOptionsItemSelected(item);
        }

        DreamFragment f1 = currentFragment;
        DreamFragment f2 = null;

        // Falls back to the fragment registered under the current tag when no current fragment is
        // stored. If neither exists, nothing below runs, yet the item is still consumed.
        if (f1 == null) {
            f2 = (DreamFragment) getFragmentManager().findFragmentByTag(getFragmentTag());
            f1 = f2;
        }

        if (f1 != null) {

            // f1 is reassigned by resolveFragment in several branches. f3 keeps the fragment
            // chosen here, and the refresh and bouquet-sheet paths use it.
            final DreamFragment f3 = f1;
            final int pos = item.getItemId();

            // When this returns true the whole dispatch below is skipped and the item still counts
            // as handled.
            boolean handled = allowFragmentSwitch(pos, f3);

            if (!handled) {

                // Reached only when the drawer toggle did not take the home item, so here home
                // means back navigation.
                if (pos == android.R.id.home) {
                    goBack();
                    return true;
                }

                if (pos == R.id.menu_load) {

                    // Help ids passed to showHelpOnce differ per topic: 0 for refresh here, 1 for
                    // the keyboard.
                    EpgManager.getInstance(this).showHelpOnce(0, R.string.help_refresh, this);

                    pendingMenuItem = item;

                    if (!pendingMenuItem.getIcon().equals(R.drawable.ic_remove_circle_outline_white_24dp)) {
                        pendingMenuItem.setIcon(R.drawable.ic_remove_circle_outline_white_24dp);
                        // The flag is true only for the now, timeline and magazine views and is
                        // passed on to the bouquet update confirmation.
                        final boolean b = f1 instanceof EpgNowFragment
                                || f1 instanceof TimelineFragment
                                || f1 instanceof EpgMagazineFragment;
                        f3.startRefreshing();
                        f3.confirmBouquetUpdate(b);
                    }

                    // Runs whether or not a refresh was started above.
                    f1.finishAction();

                } else if (pos == R.id.menu_zap || pos == R.id.menu_zap_svc) {
                    f1.tuneToService();
                } else if (pos == R.id.menu_new_autotimer) {
                    final EpgEvent selectedEvent = f1.getSelectedEvent();
                    // From a search with nothing selected, the search text becomes both name and
                    // channel name. When neither branch applies, no editor opens.
                    if (f1 instanceof SearchFragment && selectedEvent == null) {
                        String title = ((SearchFragment) f1).getSearchText();
                        AutoTimer newTimer = new AutoTimer();
                        newTimer.setName(title);
                        newTimer.setChannelName(title);
                        f1.showAutoTimerEditor(this, newTimer, false, true);
                    } else if (selectedEvent != null) {
                        AutoTimer newTimer = new AutoTimer();
                        newTimer.setName(selectedEvent.getDisplayName());
                        newTimer.setChannelName(selectedEvent.getDisplayName());
                        // Without a start time the timer keeps its default timespan and only the
                        // name, channel name and service are filled in.
                        if (selectedEvent.getStartTime() != null) {
                            // The autotimer window spans three hours on either side of the start
                            // hour, with the minutes cut off. A start at 20:45 gives 17:00 to
                            // 23:00. Calendar.add rolls the date, so 01:30 gives 22:00 on the
                            // previous day and 04:00.
                            Calendar cal1 = GregorianCalendar.getInstance();
                            cal1.setTime(selectedEvent.getStartTime());
                            cal1.set(Calendar.MINUTE, 0);
                            cal1.add(Calendar.HOUR_OF_DAY, -3);
                            Calendar cal2 = GregorianCalendar.getInstance();
                            cal2.setTime(selectedEvent.getStartTime());
                            cal2.set(Calendar.MINUTE, 0);
                            cal2.add(Calendar.HOUR_OF_DAY, 3);
                            newTimer.setTimespanFrom(EpgDatabase.timeFormat().format(cal1));
                            newTimer.setTimespanTo(EpgDatabase.timeFormat().format(cal2));
                        }
                        newTimer.setServicesString(selectedEvent.getServiceRef());
                        f1.showAutoTimerEditor(this, newTimer, false, true);
                    }
                } else if (pos == R.id.menu_searchgoogle) {
                    // Each search entry passes a URL template holding a <title> token together
                    // with the selected event, which may be null.
                    EpgManager.getInstance(this).openEventUrl("https://www.google.de/search?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchmoviepilot) {
                    EpgManager.getInstance(this).openEventUrl("http://www.moviepilot.de/suche?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchfilmstarts) {
                    EpgManager.getInstance(this).openEventUrl("http://www.filmstarts.de/suche?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchcsfd) {
                    EpgManager.getInstance(this).openEventUrl("http://www.csfd.cz/hledat?q=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchserienjunkies) {
                    EpgManager.getInstance(this).openEventUrl("http://www.serienjunkies.de/suchen.php?s=<title>", f1.getSelectedEvent(), this);
                } else if (pos == R.id.menu_searchcustom) {
                    // A non-empty "customsearch" profile value is used as the URL template
                    // directly. Otherwise the dialog opens so one can be entered, and finishAction
                    // runs even if showing it fails.
                    if (Preferences.getInstance(this).getProfileString("customsearch", "").length() > 0) {
                        EpgManager.getInstance(this).openEventUrl(Preferences.getInstance(this).getProfileString("customsearch", ""), f1.getSelectedEvent(), this);
                    } else {
                        FragmentManager fm = this.getFragmentManager();
                        CustomSearchDialog2 searchDialog = new CustomSearchDialog2();
                        try {
                            searchDialog.setCallback(f1.getSelectedEvent());
                            searchDialog.show(fm, "fragment_search_dialog");
                        } catch (Exception e) {
                        }
                        f1.finishAction();
                    }
                } else if (pos == R.id.menu_new_searchrequest) {

                    // The title defaults to "". A SearchFragment supplies its search text, and a
                    // null result skips opening the editor.
                    final EpgEvent selectedEvent = f1.getSelectedEvent();
                    String title = "";

                    if (f1 instanceof SearchFragment) {
                        title = ((SearchFragment) f1).getSearchText();
                    } else if (selectedEvent != null) {
                        title = selectedEvent.getDisplayName();
                    }

                    if (title != null) {
                        try {
                            // Drawer item 10 is expected to yield a SearchRequestFragment. Any
                            // other result, or any exception while opening the editor, is logged
                            // and the action still finishes.
                            SearchRequestFragment f = (SearchRequestFragment) this.selectDrawerItem(10, false, false);

                            if (f instanceof SearchRequestFragment) {
                                SearchQuery newQuery = new SearchQuery();
                                newQuery.setName(title);
                                newQuery.setChannelName(title);
                                f.showEditor(newQuery, true);
                            }
                        } catch (Exception e) {
                            EpgManager.logMessage(e.getMessage());
                        }
                    }
                    f1.finishAction();

                } else if (pos == R.id.menu_record) {

                    // resolveFragment may return a different fragment, and both the event list and
                    // the dialog listeners use the resolved one.
                    f1 = this.resolveFragment(f1);

                    List<EpgEvent> selEvents = f1.getEvents();

                    // Only a multi-event selection gets the confirmation list. One event or none
                    // goes straight to the timer editor for the current item.
                    if (f1.getEvents().size() > 1) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
                        alert.setTitle(R.string.menu_record);
                        StringBuilder b = new StringBuilder();

                        if (selEvents.size() == 1) {
                            b.append(selEvents.get(0).getDisplayName());

                            if (selEvents.get(0).getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selEvents.get(0).getStartTime()));
                                b.append(")");
                            }

                            alert.setMessage(b.toString());

                        } else {
                            // Entries are numbered from 1, one per line, as "1. Name (weekday date
                            // time)", with the time part left out when there is no start time.
                            int pos2 = 1;

                            String defaultDir = Preferences.peekInstance().getProfileString("default_movie_location", "");

                            for (EpgEvent selM : selEvents) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());

                                if (selM.getStartTime() != null) {
                                    b.append(" (");
                                    b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                    b.append(")");
                                }

                                // The default movie location is written onto every listed event
                                // while the message is built, before the user confirms or cancels.
                                if (defaultDir != null && defaultDir.length() > 0) {
                                    selM.setStreamUrl(defaultDir);
                                }

                                b.append("\n");
                            }
                            alert.setMessage(b.toString());
                        }

                        // OK adds timers for the listed events. Cancel hands control back to the
                        // resolved fragment.
                        alert.setPositiveButton(R.string.ok, new AddTimersClickListener(this, selEvents, f1));
                        alert.setNegativeButton(R.string.cancel, new CallbackClickListener(this, f1));

                        try {
                            AlertDialog ad = alert.create();
                            ad.show();
                        } catch (Exception e) {
                        }

                    } else {
                        f1.showTimerEditorForCurrent(this, true);
                    }

                } else if (pos == R.id.menu_imdb) {
                    f1.openImdb();
                } else if (pos == R.id.menu_moviemate) {
                    f1.openMovieMate();
                } else if (pos == R.id.menu_seriesmate) {
                    f1.openSeriesMate();
                } else if (pos == R.id.menu_timeline_bqs && f1 instanceof TimelineFragment) {
                    ((TimelineFragment) f1).showBouquetDialog();
                } else if (pos == R.id.menu_timeline_time && f1 instanceof TimelineFragment) {
                    ((TimelineFragment) f1).showTimeDialog();
                } else if (pos == R.id.menu_magazine_bqs && f1 instanceof EpgMagazineFragment) {
                    ((EpgMagazineFragment) f1).showBouquetDialog();
                } else if (pos == R.id.menu_magazine_time && f1 instanceof EpgMagazineFragment) {
                    ((EpgMagazineFragment) f1).showTimeDialog();
                } else if (pos == R.id.menu_stream_androidtv) {

                    String devicesImp = Preferences.peekInstance().getProfileString("DEVICES_INSTALLED", "");

                    // The profile value is one ';'-separated string. "a;b" gives two entries, but
                    // an empty value gives [""], a single empty entry, so the check below also
                    // treats one blank entry as "no devices".
                    String[] devices = devicesImp.split(";");

                    boolean hasDevices = !(devices == null || devices.length == 0 || (devices.length == 1 && devices[0].trim().length() == 0));

                    // call wizardactivityTV
                    if (!hasDevices) {
                        startActivity(new Intent(this, WizardActivityTV.class));
                    }

                } else if (pos >= 4000 && pos < 4010) {

                    Service2 selSvc = null;
                    String title = "";
                    String imageUrl = null;

                    String devicesImp = Preferences.peekInstance().getProfileString("DEVICES_INSTALLED", "");

                    // Same device list as the Android TV item. The wizard opens instead of
                    // streaming when it is empty or blank.
                    String[] devices = devicesImp.split(";");

                    boolean hasDevices = !(devices == null || devices.length == 0 || (devices.length == 1 && devices[0].trim().length() == 0));

                    // call wizardactivityTV
                    if (!hasDevices) {
                        startActivity(new Intent(this, WizardActivityTV.class));
                    } else {

                        // The task title starts as the event's image URL. Only when that is null
                        // does the code turn the event into a service and use its event URL, so
                        // selSvc stays null whenever an image URL exists.
                        if (f1.getSelectedEvent() != null) {
                            title = f1.getSelectedEvent().getImageUrl();
                            imageUrl = title;
                        }

                        if (imageUrl == null) {

                            if (f1.getSelectedEvent() != null) {
                                selSvc = f1.getSelectedEvent().toService();
                                title = selSvc.getEventUrl();
                            }
                        }

                        TaskManager
                                .getInstance(this)
                                .addTask(
                                        new AndroidTvStreamTask(Strings
                                                .join("Stream Android TV ", title), TaskPriority.HIGH, selSvc, true, devices[pos - 4000], imageUrl, f1.getSelectedEvent()));
                    }

                } else if (pos == R.id.menu_sort_sr || pos == R.id.menu_sort_timer) {
                    try {
                        View anchorView = findViewById(R.id.menu_sort_sr);
                        // Search-request sorting anchors to its own menu item, and timer sorting
                        // anchors to the search item.
                        if (pos == R.id.menu_sort_timer) {
                            anchorView = findViewById(R.id.menu_search);
                        }

                        PopupMenu popup = new PopupMenu(this, anchorView);

                        String[] menuValues = getResources().getStringArray(R.array.spinner_search_sort);

                        for (String s : menuValues) {
                            popup.getMenu().add(s);
                        }

                        popup.setOnMenuItemClickListener(new SearchSortMenuListener(menuValues, f1));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);
                        // The view mode selects the checked sort entry, so it must be a valid
                        // index into spinner_search_sort.
                        popup.getMenu().getItem(f1.getViewMode()).setChecked(true);
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.action_bq) {

                    buyDialog = new BouquetSelectionSheet();
                    buyDialog.setSource(f3);
                    buyDialog.setFilter("EPG_STREAMZAP_BOUQUET_SELECTED");
                    buyDialog.setShowHidden(true);
                    buyDialog.show(getSupportFragmentManager(), buyDialog.getTag());

                } else if (pos == R.id.action_airplay) {
                    try {
                        List<String> streamMethods = new ArrayList<String>();

                        View anchorView = findViewById(R.id.menu_search);
                        PopupMenu popup = new PopupMenu(this, anchorView);

                        streamMethods.add(getString(R.string.stream_to_app));
                        streamMethods.add(getString(R.string.stream_to_app_choose));

                        // The popup names come from DEVICES_INSTALLED_NAMES, while the streaming
                        // ids use DEVICES_INSTALLED. Each name appears at the same position as its
                        // device entry, after the two fixed stream entries.
                        String devicesImp = Preferences.peekInstance().getProfileString("DEVICES_INSTALLED_NAMES", "");

                        String[] devices = devicesImp.split(";");

                        boolean hasDevices = !(devices == null || devices.length == 0 || (devices.length == 1 && devices[0].trim().length() == 0));

                        if (!hasDevices) {
                            streamMethods.add(getString(R.string.setup_androidtv));
                        } else {
                            for (int i = 0; i < devices.length; i++) {
                                streamMethods.add(devices[i]);
                            }
                        }

                        for (String m : streamMethods) {
                            popup.getMenu().add(m);
                        }

                        // hasDevices tells the listener whether the third entry onward are device
                        // names or the single setup entry.
                        popup.setOnMenuItemClickListener(new PlayerSelectMenuListener(this, streamMethods, hasDevices));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);

                        // lastProfilePosition is used as a menu index. A value past the last entry
                        // makes getItem throw, and the surrounding catch swallows that, so only
                        // the checkmark is lost.
                        if (popup.getMenu().getItem(lastProfilePosition) != null) {
                            popup.getMenu().getItem(lastProfilePosition).setChecked(true);
                        }
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.action_keyboard) {
                    View anchorView = findViewById(R.id.menu_search);

                    // The keyboard is toggled only when the search item has a view to give a
                    // window token. keyboardShown is set only in that case.
                    if (anchorView != null) {
                        EpgManager.getInstance(this).showHelpOnce(1, R.string.help_keyboard, this);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(anchorView.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                        keyboardShown = true;
                    }
                } else if (pos == R.id.action_standby) {
                    try {
                        View anchorView = findViewById(R.id.menu_search);
                        // The power popup anchors to the load item when EpgManager asks for it and
                        // to the search item otherwise.
                        if (EpgManager.getInstance(this).useLoadAnchor()) {
                            anchorView = findViewById(R.id.menu_load);
                        }

                        PopupMenu popup = new PopupMenu(this, anchorView);

                        String[] menuValues = getResources().getStringArray(R.array.spinner_values_power);

                        for (String s : menuValues) {
                            popup.getMenu().add(s);
                        }

                        popup.setOnMenuItemClickListener(new PowerMenuItemListener(this, menuValues));
                        popup.show();
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_deletetimerfinished) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, EpgManager.getInstance(this).getAlertDialogTheme());
                    builder.setTitle(R.string.deletetimerfinished);
                    builder.setMessage(R.string.deletetimerfinished_msg);
                    builder.setPositiveButton(R.string.ok, new TimeCleanupClickListener(this));
                    builder.setNegativeButton(R.string.cancel, null);
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_trailer) {
                    f1.openYoutube();
                } else if (pos == R.id.menu_sort) {
                    try {
                        View anchorView = findViewById(R.id.menu_search);

                        PopupMenu popup = new PopupMenu(this, anchorView);

                        // Sort entries are added to group 0 with ids and order 0..n-1. The card
                        // view toggle follows in group 1 with id n. With four sort values, 0 to 3
                        // are sorts and 4 is the card view.
                        String[] menuValues = getResources().getStringArray(R.array.singleepg_values_sort);

                        int order = 0;

                        for (String s : menuValues) {
                            popup.getMenu().add(0, order, order, s);
                            order++;
                        }
                        popup.getMenu().add(1, order, order, getString(R.string.cardview_title));

                        popup.setOnMenuItemClickListener(new ProfileMenuClickListener(this, menuValues, f1));
                        popup.show();
                        // Group 0 is exclusive, like radio buttons, while group 1 is a plain
                        // checkbox. getItem(order) reaches the card view entry because it was
                        // added last.
                        popup.getMenu().setGroupCheckable(0, true, true);
                        // The fragment's view mode doubles as the index of the checked sort entry
                        // and must lie within the sort array. An out-of-range value ends in the
                        // catch with no checkmark shown.
                        popup.getMenu().getItem(f1.getViewMode()).setChecked(true);

                        popup.getMenu().setGroupCheckable(1, true, false);
                        popup.getMenu().getItem(order).setChecked(Preferences.getInstance(this).getProfileBoolean("use_cardview", false));
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_sort_movie) {
                    try {
                        View anchorView = findViewById(R.id.menu_search);
                        // Movie sorting anchors to the search item when one exists and to its own
                        // item otherwise.
                        if (anchorView == null) {
                            anchorView = findViewById(R.id.menu_sort_movie);

                        }
                        PopupMenu popup = new PopupMenu(this, anchorView);

                        String[] menuValues = getResources().getStringArray(R.array.spinner_values_sort);

                        for (String s : menuValues) {
                            popup.getMenu().add(s);
                        }

                        popup.setOnMenuItemClickListener(new ProfileSelectMenuListener(this, menuValues, f1));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);
                        popup.getMenu().getItem(f1.getViewMode()).setChecked(true);
                    } catch (Exception e) {
                        EpgManager.logError("Exception", e);
                    }
                } else if (pos == R.id.menu_stream || pos == R.id.menu_stream_svc) {
                    f1.zapToChannel();
                } else if (pos == R.id.menu_movie_download) {
                    restoreFragmentState(f1);
                    f1.finishAction();
                } else if (pos == R.id.menu_newtimer) {
                    // A blank event starting and ending now seeds the editor for a brand-new
                    // timer.
                    EpgEvent selectedEvent = new EpgEvent();
                    selectedEvent.setStartTime(new Date());
                    selectedEvent.setEndTime(new Date());
                    f1.showTimerEditor(this, true, selectedEvent);
                } else if (pos == R.id.menu_newautotimer) {
                    f1.showAutoTimerEditor(this, null, true, false);
                } else if (pos == R.id.menu_parse_autotimer) {
                    TaskManager.getInstance(this).addTask(new ParseAutotimerTask("Parse autotimer", TaskPriority.NORMAL, true));
                } else if (pos == R.id.menu_freespace) {
                    // The empty task is queued right after the free space task at the same
                    // priority.
                    TaskManager.getInstance(this).addTask(new FreeSpaceTask("Show free space", TaskPriority.NORMAL));
                    TaskManager.getInstance(this).addTask(new EmptyTask("FreeSpaceCheck", TaskPriority.NORMAL));
                } else if (pos == R.id.menu_delete_trash) {
                    if (f1 instanceof MoviesFragment) {
                        // Emptying the trash is queued only from the movies view, at NORMAL_BEFORE
                        // priority.
                        TaskManager.getInstance(this).addTask(new EventAction("Delete trashcan", TaskPriority.NORMAL_BEFORE, (MoviesFragment) f1));
                    }
                } else if (pos == R.id.menu_select_all) {
                    // The current action ends before select-all, and selection only happens when
                    // the page has a current adapter page.
                    f1.finishAction();
                    if (f1.getPage() != null && ((BasePagerAdapter) f1.getPage()).currentPage() != null) {
                        ((BasePagerAdapter) f1.getPage()).currentPage().selectAll();
                    }
                } else if (pos == R.id.menu_buy) {
                    EpgManager.getInstance(this).openPremiumLink(this);
                } else if (pos == R.id.menu_list || pos == R.id.menu_list_svc) {
                    f1.showServiceDetail();
                } else if (pos == R.id.menu_autotimer_save) {

                    // A device info task is queued before the preview opens, on both the valid and
                    // the invalid path.
                    TaskManager.getInstance(this).addTask(new GenericTask("DeviceInfo", TaskPriority.NORMAL));

                    FragmentManager fm = this.getFragmentManager();
                    AutoTimerPreviewDialog autoTimerDialog = new AutoTimerPreviewDialog();
                    autoTimerDialog.setActivity(this);

                    // The preview opens only for a valid autotimer editor. Any other fragment just
                    // gets finishAction below.
                    if (f1 instanceof AutoTimerEditFragment) {

                        AutoTimerEditFragment af = (AutoTimerEditFragment) f1;

                        if (af.isValid()) {
                            autoTimerDialog.setEventSource(af.collectSettings());
                            // The preview takes its search source from the editor's static default
                            // settings, not from the instance.
                            autoTimerDialog.setSearchSource(AutoTimerEditFragment.defaultSettings);
                            // The preview is marked saved when the editor is read-only or has
                            // unsaved changes.
                            autoTimerDialog.setSaved(af.isReadOnly() || af.isDirty());
                            autoTimerDialog.setAdapter(f1);
                            try {
                                autoTimerDialog.show(fm, "fragment_autotimerpreview_dialog");
                            } catch (Exception e) {
                            }
                        } else {

                            // This builds the alert by hand from AlertParams and copies the steps
                            // AlertDialog.Builder.create performs, so that the dialog uses the
                            // theme resolved from EpgManager.
                            int theme = EpgManager.getInstance(this).getAlertDialogTheme();

                            AlertController.AlertParams p = new AlertController.AlertParams(
                                    new ContextThemeWrapper(this,
                                            AlertDialog.resolveDialogTheme(this, theme)));

                            p.mTitle = p.mContext.getText(R.string.autotimer_consistency);

                            // The message is the consistency header, a blank line, then one
                            // validation error per line.
                            StringBuilder b = new StringBuilder();
                            b.append(this.getResources().getString(R.string.autotimer_consistency_msg)).append("\n\n");

                            for (String er : af.getErrors()) {
                                b.append(er).append("\n");
                            }

                            p.mMessage = b.toString();

                            DialogInterface.OnClickListener cb = new NoOpMainClickListenerA(this);
                            p.mPositiveButtonText = p.mContext.getText(R.string.ok);
                            p.mPositiveButtonListener = cb;

                            try {
                                AlertDialog dialog = new AlertDialog(p.mContext, theme);
                                p.apply(dialog.mAlert);
                                dialog.setCancelable(p.mCancelable);
                                if (p.mCancelable) {
                                    dialog.setCanceledOnTouchOutside(true);
                                }
                                dialog.setOnCancelListener(p.mOnCancelListener);
                                dialog.setOnDismissListener(p.mOnDismissListener);
                                if (p.mOnKeyListener != null) {
                                    dialog.setOnKeyListener(p.mOnKeyListener);
                                }
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Runs on every path of this branch, including invalid input and fragments
                    // that are not autotimer editors.
                    f1.finishAction();
                } else if (pos == R.id.menu_searchrequest_save) {
                    FragmentManager fm = this.getFragmentManager();
                    SearchPreviewDialog searchDialog = new SearchPreviewDialog();
                    searchDialog.setActivity(this);

                    if (f1 instanceof SearchEditFragment) {
                        SearchEditFragment se = (SearchEditFragment) f1;
                        if (se.isValid()) {
                            searchDialog.setCallback(se.collectRequest());
                            // The preview is in updating mode when either static flag of
                            // SearchEditFragment is set.
                            searchDialog.setUpdating(SearchEditFragment.isNew || SearchEditFragment.isFresh);
                            searchDialog.setSearchResult(f1);
                            try {
                                searchDialog.show(fm, "fragment_searchrequestpreview_dialog");
                            } catch (Exception e) {
                            }
                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.autotimer_consistency);

                            StringBuilder b = new StringBuilder();
                            b.append(this.getResources().getString(R.string.autotimer_consistency_msg)).append("\n\n");

                            for (String er : se.getErrors()) {
                                b.append(er).append("\n");
                            }

                            builder.setMessage(b.toString());
                            builder.setPositiveButton(R.string.ok, new NoOpMainClickListenerB(this));
                            try {
                                AlertDialog ad = builder.create();
                                ad.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_details) {
                    f1.showDetailByTitle((String) null);
                } else if (pos == R.id.menu_searchevent) {
                    if (f1.getSelectedEvent() != null) {

                        // The episode code is stripped from the name so the search looks for the
                        // title alone.
                        String title = EpgManager.stripEpisodeCode(f1.getSelectedEvent().getDisplayName());

                        f1.finishAction();

                        showSearchFragment(title, -1);

                        invalidateOptionsMenu();
                    }

                } else if (pos == R.id.menu_provider_cancel) {

                    // finishAction runs only when an action bar exists, but goBack and the menu
                    // rebuild always happen.
                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        f1.finishAction();
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }
                    goBack();
                    invalidateOptionsMenu();
                } else if (pos == R.id.menu_timer_cancel) {
                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        f1.finishAction();
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }

                    goBack();

                    invalidateOptionsMenu();
                } else if (pos == R.id.menu_searchrequest_createautotimer) {

                    SearchQuery eventF = null;

                    // Only search requests from the list or the detail view can seed an autotimer.
                    // Every field is copied across, including the include and exclude filters.
                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestFragment) {
                        eventF = (SearchQuery) f1.getSelectedEvent();
                    } else if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestDetailFragment) {
                        eventF = (SearchQuery) f1.getSelectedEvent();
                    }

                    if (eventF != null) {
                        final AutoTimer newTimer = new AutoTimer(eventF);
                        newTimer.setName(eventF.getDisplayName());
                        newTimer.setChannelName(eventF.getChannelName());
                        newTimer.setTimespanFrom(eventF.getTimespanFrom());
                        newTimer.setTimespanTo(eventF.getTimespanTo());
                        newTimer.setStartTimeString(eventF.getStartTimeString());
                        newTimer.setEndTimeString(eventF.getEndTimeString());
                        newTimer.setServices(eventF.getServices());
                        newTimer.setBouquets(eventF.getBouquets());
                        newTimer.setExcludeFiltersString(eventF.getExcludeFiltersString());
                        newTimer.setIncludeFiltersString(eventF.getIncludeFiltersString());

                        f1.showAutoTimerEditor(this, newTimer, true, true);
                    }
                } else if (pos == R.id.menu_timer_save) {
                    // The action bar title and home icon are reset before validation, so they
                    // change even when saving is refused.
                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }

                    if (f1 instanceof TimerEditFragment) {
                        TimerEditFragment f4 = (TimerEditFragment) f1;
                        if (f4.validateInput()) {

                            // Only when checkTimerConflict returns true is the timer saved, the
                            // screen left and the menu rebuilt. Otherwise the editor stays open.
                            if (f4.checkTimerConflict()) {
                                f4.saveTimer();
                                goBack();
                                invalidateOptionsMenu();
                            }
                        } else {

                            // Shows the editor's validation errors in an alert built the same way
                            // as the autotimer one.
                            int theme = EpgManager.getInstance(this).getAlertDialogTheme();

                            AlertController.AlertParams p = new AlertController.AlertParams(
                                    new ContextThemeWrapper(this,
                                            AlertDialog.resolveDialogTheme(this, theme)));

                            p.mTitle = p.mContext.getText(R.string.autotimer_consistency);

                            StringBuilder b = new StringBuilder();
                            b.append(this.getResources().getString(R.string.autotimer_consistency_msg)).append("\n\n");

                            for (String er : f4.getErrors()) {
                                b.append(er).append("\n");
                            }

                            p.mMessage = b.toString();

                            DialogInterface.OnClickListener cb = new NoOpMainClickListenerC(this);
                            p.mPositiveButtonText = p.mContext.getText(R.string.ok);
                            p.mPositiveButtonListener = cb;

                            try {
                                AlertDialog dialog = new AlertDialog(p.mContext, theme);
                                p.apply(dialog.mAlert);
                                dialog.setCancelable(p.mCancelable);
                                if (p.mCancelable) {
                                    dialog.setCanceledOnTouchOutside(true);
                                }
                                dialog.setOnCancelListener(p.mOnCancelListener);
                                dialog.setOnDismissListener(p.mOnDismissListener);
                                if (p.mOnKeyListener != null) {
                                    dialog.setOnKeyListener(p.mOnKeyListener);
                                }
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (pos == R.id.menu_provider_save) {

                    if (this.getSupportActionBar() != null) {
                        this.getSupportActionBar().setTitle(null);
                        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }

                    if (f1 instanceof ProviderSelectionFragment) {
                        ProviderSelectionFragment f4 = (ProviderSelectionFragment) f1;
                        f4.addSelectedServices();
                        goBack();
                        invalidateOptionsMenu();
                    }
                } else if (pos == R.id.menu_timer_edit) {
                    f1.showTimerEditorForCurrent(this, false);
                } else if (pos == R.id.menu_autotimer_edit) {
                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof AutoTimer) {
                        f1.showAutoTimerEditor(this, (AutoTimer) f1.getSelectedEvent(), false, false);
                    }
                } else if (pos == R.id.menu_searchrequest_edit) {
                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestFragment) {
                        ((SearchRequestFragment) f1).showEditor((SearchQuery) (f1.getSelectedEvent()), false);
                    } else if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof SearchQuery && f1 instanceof SearchRequestDetailFragment) {
                        ((SearchRequestDetailFragment) f1).showEditor((SearchQuery) (f1.getSelectedEvent()), false);
                    }
                } else if (pos == R.id.menu_autotimer_delete) {
                    // f4 keeps the fragment from before resolveFragment. The selection and the
                    // event list come from f4, while the listeners receive the resolved fragment.
                    final DreamFragment f4 = f1;
                    f1 = resolveFragment(f1);

                    EpgEvent selEvent = f4.getSelectedEvent();

                    // Inside the autotimer editor the static settings object is the one shown and
                    // deleted, in place of the list selection.
                    if (f1 instanceof AutoTimerEditFragment) {
                        selEvent = AutoTimerEditFragment.settings;
                    }

                    if (selEvent != null && selEvent instanceof AutoTimer) {
                        AutoTimer selTimer = (AutoTimer) f4.getSelectedEvent();
                        if (f1 instanceof AutoTimerEditFragment) {
                            selTimer = AutoTimerEditFragment.settings;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.delete_autotimer);
                        StringBuilder b = new StringBuilder();
                        List<EpgEvent> m = f4.getEvents();

                        // With more than one event the message numbers every entry. Otherwise only
                        // the selected timer's name is shown.
                        if (f4.getEvents().size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());

                                if (selM.getStartTime() != null) {
                                    b.append(" (");
                                    b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                    b.append(")");
                                }

                                b.append("\n");
                            }
                        } else {
                            b.append(selTimer.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new DeleteAutoTimersListener(this, m, f1));
                        builder.setNegativeButton(R.string.cancel, new DismissCallbackListener(this, f1));
                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_searchrequest_delete) {

                    // Selection and list come from the fragment before resolveFragment. The delete
                    // listener receives both fragments.
                    final DreamFragment f4 = f1;

                    f1 = resolveFragment(f1);

                    if (f4.getSelectedEvent() != null && f4.getSelectedEvent() instanceof SearchQuery) {
                        SearchQuery selTimer = (SearchQuery) f4.getSelectedEvent();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle(R.string.sr_delete);
                        StringBuilder b = new StringBuilder();

                        List<EpgEvent> m = f4.getEvents();

                        if (f4.getEvents().size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());

                                if (selM.getStartTime() != null) {
                                    b.append(" (");
                                    b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                    b.append(")");
                                }

                                b.append("\n");
                            }
                        } else {
                            b.append(selTimer.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new DeleteSearchRequestsListener(this, m, f1, f4));
                        builder.setNegativeButton(R.string.cancel, new CallbackClickListener2(this, f1));
                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_add_services) {

                    resolveFragment(f1);

                    if (f1 instanceof BouquetDetailFragment) {
                        ((BouquetDetailFragment) f1).showEditor();
                    }

                } else if (pos == R.id.menu_add_marker) {

                    resolveFragment(f1);

                    if (f1 instanceof BouquetDetailFragment) {
                        ((BouquetDetailFragment) f1).showMarkerDialog();
                    }

                    f1.finishAction();

                } else if (pos == R.id.menu_bouquet_delete) {

                    // Here the selection comes from the original fragment but the listed bouquets
                    // come from the resolved one.
                    final DreamFragment f4 = f1;

                    f1 = resolveFragment(f1);

                    if (f4.getSelectedEvent() != null && f4.getSelectedEvent() instanceof ServiceGroup) {
                        ServiceGroup selB = (ServiceGroup) f4.getSelectedEvent();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.bq_delete);

                        StringBuilder b = new StringBuilder();

                        List<EpgEvent> m = f1.getEvents();

                        if (f1.getEvents().size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());
                                b.append("\n");
                            }
                        } else {
                            b.append(selB.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new BouquetDeleteConfirmListener(this, m, f4, f1));
                        builder.setNegativeButton(R.string.cancel, new ReturnCallbackListener(this, f1));

                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_service_delete) {

                    DreamFragment f4 = f1;

                    f1 = resolveFragment(f1);

                    // Removing a service needs both a selected Service2 and a bouquet detail view
                    // as the original fragment.
                    if (f4.getSelectedEvent() != null && f4.getSelectedEvent() instanceof Service2 && f4 instanceof BouquetDetailFragment) {

                        Service2 selS = (Service2) f4.getSelectedEvent();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.bq_removeservice_from_bq);
                        StringBuilder b = new StringBuilder();

                        List<EpgEvent> m = f1.getEvents();

                        if (m.size() > 1) {
                            int pos2 = 1;
                            for (EpgEvent selM : m) {
                                b.append(pos2++);
                                b.append(". ");
                                b.append(selM.getDisplayName());
                                b.append("\n");
                            }
                        } else {
                            b.append(selS.getDisplayName());
                        }

                        builder.setMessage(b.toString());

                        builder.setPositiveButton(R.string.ok, new ServiceDeleteConfirmListener(this, f4, m, selS, f1));
                        builder.setNegativeButton(R.string.cancel, new CallbackOnClickListener(this, f1));

                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_timer_delete) {

                    f1 = resolveFragment(f1);

                    // The selected events are turned into timer events first. The count of that
                    // mapped list decides between the single and the numbered message.
                    List<EpgEvent> m = f1.mapTimerEvents(f1.getEvents());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.delete_timer);
                    if (m.size() == 1) {
                        StringBuilder b = new StringBuilder();
                        b.append(m.get(0).getDisplayName());
                        if (m.get(0).getStartTime() != null) {
                            b.append(" (");
                            b.append(EpgDatabase.weekdayDateTimeFormat().format(m.get(0).getStartTime()));
                            b.append(")");
                        }

                        builder.setMessage(b.toString());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());

                            if (selM.getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                b.append(")");
                            }
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new TimerDeleteConfirmListener(this, m, f1));
                    builder.setNegativeButton(R.string.cancel, new CallbackDialogListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                    // finishAction runs right after the dialog is shown, before the user answers.
                    // The listeners keep the fragment and list for later.
                    f1.finishAction();
                } else if (pos == R.id.menu_timer_enable) {

                    f1 = resolveFragment(f1);

                    List<EpgEvent> m = f1.mapTimerEvents(f1.getEvents());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.timer_enable);
                    if (m.size() == 1) {
                        StringBuilder b = new StringBuilder();
                        b.append(m.get(0).getDisplayName());
                        if (m.get(0).getStartTime() != null) {
                            b.append(" (");
                            b.append(EpgDatabase.weekdayDateTimeFormat().format(m.get(0).getStartTime()));
                            b.append(")");
                        }

                        builder.setMessage(b.toString());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());

                            if (selM.getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                b.append(")");
                            }
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new TimerEnableConfirmListener(this, m, f1));
                    builder.setNegativeButton(R.string.cancel, new CallbackOkListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                    // As with delete, the action ends while the enable confirmation is still open.
                    f1.finishAction();
                } else if (pos == R.id.menu_timer_disable) {

                    f1 = resolveFragment(f1);

                    List<EpgEvent> m = f1.mapTimerEvents(f1.getEvents());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.timer_disable);
                    if (m.size() == 1) {
                        StringBuilder b = new StringBuilder();
                        b.append(m.get(0).getDisplayName());
                        if (m.get(0).getStartTime() != null) {
                            b.append(" (");
                            b.append(EpgDatabase.weekdayDateTimeFormat().format(m.get(0).getStartTime()));
                            b.append(")");
                        }

                        builder.setMessage(b.toString());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());

                            if (selM.getStartTime() != null) {
                                b.append(" (");
                                b.append(EpgDatabase.weekdayDateTimeFormat().format(selM.getStartTime()));
                                b.append(")");
                            }
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new DisableTimerClickListener(this, f1, m));
                    builder.setNegativeButton(R.string.cancel, new NoOpMainClickListener(this));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }
                    // As with delete, the action ends while the disable confirmation is still
                    // open.
                    f1.finishAction();
                } else if (pos == R.id.menu_view_settings) {
                    FragmentManager fm = this.getFragmentManager();
                    ViewSettingsDialog viewDialog = new ViewSettingsDialog();
                    viewDialog.setActivity(this);
                    viewDialog.setPage(f1);
                    // The action is ended and the scroll position saved before the dialog opens,
                    // so view changes made in it start from the saved position.
                    f1.finishAction();
                    f1.savePageScroll();
                    try {
                        viewDialog.show(fm, "fragment_view_dialog");
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_bouquet_rename) {
                    FragmentManager fm = this.getFragmentManager();
                    RenameBouquetDialog editDialog = new RenameBouquetDialog();

                    DreamFragment f4 = f1;

                    if (f1.getSelectedEvent() != null && f1.getSelectedEvent() instanceof ServiceGroup) {

                        ServiceGroup selB = (ServiceGroup) f4.getSelectedEvent();
                        try {
                            // Radio bouquets open the rename dialog in read-only mode.
                            editDialog.setEditable(!selB.isRadio());
                            editDialog.setSourceId(null);
                            editDialog.setPath(selB.getPath());
                            editDialog.setName(selB.getDisplayName());
                            editDialog.show(fm, "fragment_rename_bq_dialog");
                        } catch (Exception e) {
                        }

                    }
                    f4.finishAction();
                } else if (pos == R.id.menu_movie_move) {
                    FragmentManager fm = this.getFragmentManager();
                    MoveFileDialog moveDialog = new MoveFileDialog();
                    moveDialog.setActivity(this);

                    f1 = this.resolveFragment(f1);

                    // Several events go to the dialog as a new list, so later changes to the
                    // fragment's list do not reach it. A single event maps its fields one by one:
                    // image URL as source dir, path as file name, timer id as file id and display
                    // name as target dir.
                    if (f1.getEvents().size() > 1) {
                        moveDialog.setFiles(new ArrayList<EpgEvent>(f1.getEvents()));
                        f1.finishAction();
                        try {
                            moveDialog.show(fm, "fragment_move_dialog");
                        } catch (Exception e) {
                        }
                    } else {

                        // With no selection and at most one event the dialog is never shown and
                        // the action is not finished.
                        if (f1.getSelectedEvent() != null) {
                            moveDialog.setFile(f1.getSelectedEvent());
                            moveDialog.setSourceDir(f1.getSelectedEvent().getImageUrl());
                            moveDialog.setFileName(f1.getSelectedEvent().getPath());
                            moveDialog.setFileId(f1.getSelectedEvent().getTimerId());
                            moveDialog.setTargetDir(f1.getSelectedEvent().getDisplayName());
                            f1.finishAction();

                            try {
                                moveDialog.show(fm, "fragment_move_dialog");
                            } catch (Exception e) {
                            }

                        }
                    }

                } else if (pos == R.id.menu_movie_copy) {

                    FragmentManager fm = this.getFragmentManager();

                    CopyMovieAction copyDialog = new CopyMovieAction();
                    copyDialog.setActivity(this);

                    // open is set only when there is something to copy, so an empty selection
                    // shows nothing.
                    boolean open = false;

                    f1 = this.resolveFragment(f1);

                    if (f1.getEvents().size() > 1) {
                        copyDialog.setSourceFiles(new ArrayList<EpgEvent>(f1.getEvents()));
                        f1.finishAction();
                        open = true;
                    } else {

                        if (f1.getSelectedEvent() != null) {
                            copyDialog.setSourceFile(f1.getSelectedEvent());
                            copyDialog.setSourcePath(f1.getSelectedEvent().getImageUrl());
                            copyDialog.setSourceName(f1.getSelectedEvent().getPath());
                            copyDialog.setSourceId(f1.getSelectedEvent().getTimerId());
                            copyDialog.onMessage(f1.getSelectedEvent().getDisplayName());
                            f1.finishAction();
                            open = true;
                        }
                    }

                    if (open) {
                        try {
                            copyDialog.show(fm, "fragment_copy_dialog");
                        } catch (Exception e) {
                        }
                    }
                } else if (pos == R.id.menu_debug) {
                    FragmentManager fm = this.getFragmentManager();
                    DebugDialog debugDialog = new DebugDialog();
                    debugDialog.setActivity(this);
                    try {
                        debugDialog.show(fm, "fragment_debug_dialog");
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_movie_delete) {
                    f1 = this.resolveFragment(f1);

                    List<EpgEvent> m = f1.getEvents();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    TimerItem isT = null;

                    // A matching timer is looked up only for a single movie, and it changes the
                    // title. With several movies isT stays null for the listener.
                    if (m.size() == 1) {
                        isT = EpgManager.getInstance(this).findTimerForEvent(m.get(0));
                        if (isT != null) {
                            builder.setTitle(R.string.delete_movie_timer);
                        } else {
                            builder.setTitle(R.string.delete_movie);
                        }
                        builder.setMessage(m.get(0).getDisplayName());
                    } else {
                        builder.setTitle(R.string.delete_movies);
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new DeleteTimersMoviesListener(this, m, isT, f1));
                    builder.setNegativeButton(R.string.cancel, new ConfirmClickListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }

                } else if (pos == R.id.menu_movie_trash) {
                    f1 = this.resolveFragment(f1);

                    List<EpgEvent> m = f1.getEvents();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.move_to_trash);
                    TimerItem isT = null;

                    // As with delete, only a single movie is checked for a timer, and the title
                    // changes when one exists.
                    if (m.size() == 1) {
                        isT = EpgManager.getInstance(this).findTimerForEvent(m.get(0));
                        if (isT != null) {
                            builder.setTitle(R.string.move_to_trash_timer);
                        }
                        builder.setMessage(m.get(0).getDisplayName());
                    } else {
                        StringBuilder b = new StringBuilder();
                        int pos2 = 1;

                        for (EpgEvent selM : m) {
                            b.append(pos2++);
                            b.append(". ");
                            b.append(selM.getDisplayName());
                            b.append("\n");
                        }
                        builder.setMessage(b.toString());
                    }
                    builder.setPositiveButton(R.string.ok, new MoveToTrashClickListener(this, m, isT, f1));
                    builder.setNegativeButton(R.string.cancel, new CancelClickListener(this, f1));
                    Dialog ad = builder.create();
                    try {
                        ad.show();
                    } catch (Exception e) {
                    }

                } else if (pos == R.id.menu_movie_stream) {
                    f1.streamService();
                } else if (pos == R.id.menu_movie_play) {
                    // Playback is queued at high priority with the movie path in the task name.
                    // finishAction runs even with no selection.
                    if (f1.getSelectedEvent() != null) {
                        TaskManager.getInstance(this)
                                .addTask(new PlayStreamTask(Strings.newBuilder("play ").append(f1.getSelectedEvent().getPath()).toString(), TaskPriority.HIGH, f1.getSelectedEvent()));
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_createdir) {

                    FragmentManager fm = this.getFragmentManager();

                    DialogFragment newFragment = new CreateFolderDialog();

                    try {
                        newFragment.show(fm, "fragment_create_dialog");
                    } catch (Exception e) {
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_movie_rename) {

                    FragmentManager fm = this.getFragmentManager();
                    if (f1.getSelectedEvent() != null) {

                        RenameMovieDialog fragment = new RenameMovieDialog();
                        fragment.setNewName(f1.getSelectedEvent().getDisplayName());
                        fragment.setPath(f1.getSelectedEvent().getPath());
                        fragment.setTitle2(f1.getSelectedEvent().getImageUrl());
                        try {
                            fragment.show(fm, "fragment_create_dialog");
                        } catch (Exception e) {
                        }
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_save_screenshot) {
                    if (f1 instanceof ScreenshotFragment) {
                        ((ScreenshotFragment) f1).saveScreenshot();
                    }
                } else if (pos == R.id.menu_tageditor) {
                    FragmentManager fm = this.getFragmentManager();
                    TagEditorDialog tagViewer = new TagEditorDialog();
                    tagViewer.setActivity(this);

                    try {
                        tagViewer.show(fm, "fragment_tag_editor");
                    } catch (Exception e) {
                    }
                } else if (pos == R.id.menu_movie_tags || pos == R.id.menu_movie_tags_add || pos == R.id.menu_movie_tags_delete || pos == R.id.menu_movie_tags_edit) {
                    FragmentManager fm = this.getFragmentManager();
                    TagSelectionDialog tagViewer = new TagSelectionDialog();

                    // The event count comes from the resolved fragment, but the single-event
                    // branch reads the selection of the original one.
                    List<EpgEvent> evs = resolveFragment(f1).getEvents();

                    if (evs.size() == 1) {
                        // The genre field holds the tags separated by spaces. "news sport" becomes
                        // [news, sport], and a null or empty genre gives no preselected tags.
                        String selTags = f1.getSelectedEvent().getGenre();
                        List<String> tags = new ArrayList<String>();
                        if (selTags != null && selTags.length() > 0) {
                            Collections.addAll(tags, selTags.split(" "));
                        }

                        tagViewer.setSelectedTags(tags, true);
                        tagViewer.setTitle(f1.getSelectedEvent().getImageUrl());
                        tagViewer.setChannelId(f1.getSelectedEvent().getPath());
                    } else {

                        // For several events the dialog gets the image URLs and paths as two
                        // parallel lists, one entry per event in the same order.
                        List<String> evRefs = new ArrayList<String>();
                        List<String> paths = new ArrayList<String>();

                        for (EpgEvent se : evs) {
                            evRefs.add(se.getImageUrl());
                            paths.add(se.getPath());
                        }
                        tagViewer.setExtraTags(evRefs);
                        tagViewer.setSelectedTagNames(paths);
                    }


                    List<NamedValue> tags = EpgManager.getInstance(this).getTags();
                    List<String> names = new ArrayList<String>();

                    for (NamedValue t : tags) {
                        names.add(t.getValue());
                    }

                    tagViewer.setPrefs(f1);
                    tagViewer.setAllowDuplicates(true);
                    // Add and delete mode follow the item that was picked. The plain tags item
                    // opens with both off.
                    tagViewer.setAddMode(pos == R.id.menu_movie_tags_add);
                    tagViewer.setDeleteMode(pos == R.id.menu_movie_tags_delete);
                    tagViewer.setCheckedMode(0);
                    tagViewer.setAllTags(names);
                    tagViewer.setSelectNoneEnabled(true);

                    try {
                        tagViewer.show(fm, "fragment_edit_tags");
                    } catch (Exception e) {
                    }

                    f1.finishAction();
                } else if (pos == R.id.menu_datapolicy) {
                    EpgManager.getInstance(this).showDataDialog(this, hasDrawer());
                } else if (pos == R.id.menu_about) {
                    showAboutDialog(getFragmentManager());
                    f1.finishAction();
                } else if (pos == R.id.menu_share) {

                    EpgEvent evt = f1.getSelectedEvent();

                    if (evt != null) {
                        StringBuilder b = new StringBuilder();
                        b.append(evt.getDisplayName()).append("\n");
                        b.append(evt.getEventUrl()).append("\n");

                        // The time range is added only when both start and end exist. Description
                        // and event URL are added as they are.
                        if (evt.getStartTime() != null && evt.getEndTime() != null) {
                            b.append(EpgDatabase.dayMonthTimeFormat().format(evt.getStartTime()));
                            b.append(" - ");
                            b.append(EpgDatabase.dayMonthTimeFormat().format(evt.getEndTime()));
                            b.append("\n");
                        }

                        b.append(evt.getShortDescription());

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, evt.getDisplayName());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, b.toString());
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share)));
                    }

                    f1.finishAction();

                } else if (pos == R.id.menu_calendar) {
                    try {
                        EpgEvent evt = f1.getSelectedEvent();

                        if (evt != null) {
                            String title;
                            String description;
                            String plot;
                            title = evt.getDisplayName();
                            description = evt.getShortDescription();
                            plot = title + "\n" + description;
                            // A missing start or end time, or a device with no activity for the
                            // insert intent, throws here. Either case lands in the catch and shows
                            // the not-supported dialog, and finishAction is then skipped.
                            Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, evt.getStartTime().getTime())
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, evt.getEndTime().getTime()).putExtra(CalendarContract.Events.TITLE, evt.getDisplayName())
                                    .putExtra(CalendarContract.Events.DESCRIPTION, plot);
                            startActivity(intent);
                        }

                        f1.finishAction();

                    } catch (Exception e)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.calendar_not_supported_title);
                        builder.setMessage(R.string.calendar_not_supported_msg);
                        builder.setPositiveButton(R.string.close, null);
                        Dialog ad = builder.create();
                        try {
                            ad.show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (pos == R.id.menu_updatedata) {

                    FragmentManager fm = this.getFragmentManager();

                    DataUpdateDialog newFragment = new DataUpdateDialog();
                    newFragment.setActivity(this);

                    try {
                        newFragment.show(fm, "fragment_dataupdate_dialog");
                    } catch (Exception e) {
                    }
                    f1.finishAction();
                } else if (pos == R.id.menu_managepaths) {

                    FragmentManager fm = this.getFragmentManager();

                    RecordingPathDialog newFragment = new RecordingPathDialog();
                    newFragment.setActivity(this);

                    try {
                        newFragment.show(fm, "fragment_recordingpath_dialog");
                    } catch (Exception e) {
                    }
                    f1.finishAction();

                } else if (pos == R.id.menu_tag_select) {

                    String page1 = "";

                    try {
                        // The location filter is read only when the page is a movie pager showing
                        // a movie adapter. Otherwise the empty string matches no tag.
                        if (f1.getPage() != null && f1.getPage() instanceof MoviePagerHost) {
                            if (((BasePagerAdapter) f1.getPage()).currentPage() instanceof MovieRecyclerViewAdapter) {
                                page1 = ((MovieRecyclerViewAdapter) (((BasePagerAdapter) f1.getPage()).currentPage())).getLocationFilter();
                            }
                        }

                        View anchorView = findViewById(R.id.menu_search);

                        PopupMenu popup = new PopupMenu(this, anchorView);
                        List<NamedValue> menuValues = EpgManager.getInstance(this).getTags();

                        // menu item 0 is the title entry, tags start at 1
                        int order = 1;
                        int addPos = 0;
                        boolean found = false;

                        for (NamedValue nv : menuValues) {
                            // The comparison ignores case and the last matching tag wins. With no
                            // match addPos stays 0, so the title entry ends up checked.
                            if (nv.getValue().equalsIgnoreCase(page1)) {
                                addPos = order;
                            }

                            if ("AutoTimer".equalsIgnoreCase(nv.getValue())) {
                                found = true;
                            }

                            order++;
                        }

                        // add the AutoTimer tag if missing
                        if (!found) {
                            NamedValue n1 = new NamedValue();
                            n1.setValue("AutoTimer");
                            menuValues.add(n1);
                        }

                        // The listener receives the same array the menu was built from, so menu
                        // position minus one indexes into it.
                        NamedValue[] menuValues2 = menuValues.toArray(new NamedValue[0]);
                        popup.getMenu().add(getString(R.string.tag_title));

                        for (NamedValue s : menuValues2) {
                            popup.getMenu().add(s.getValue());
                        }

                        popup.setOnMenuItemClickListener(new MovieFilterMenuListener(this, menuValues2));
                        popup.show();
                        popup.getMenu().setGroupCheckable(0, true, true);
                        popup.getMenu().getItem(addPos).setChecked(true);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Every item that reaches this point counts as handled, including unknown ids and the case
        // with no fragment at all.
        return true;
    }

    /**
     * Inner class, so each task holds a reference to the enclosing activity for its whole run.
     */
    class DatabaseResetTask extends AsyncTask {
        public final MainActivity activity;
        public final Activity context;
        public final DialogInterface dialog;

        /**
         * The first argument becomes context and the second becomes activity, the reverse of the
         * parameter names.
         */
        public DatabaseResetTask(Activity activity, MainActivity activity1, DialogInterface dialog) {
            this.activity = activity1;
            this.context = activity;
            this.dialog = dialog;

        }

        @Override
        public Object doInBackground(Object[] objects) {

            // Picons are deleted and caches cleared before the forced update, so the update
            // repopulates from an empty state.
            EpgManager.getInstance(context).deletePicons();
            EpgManager.getInstance(context).clearCaches();
            EpgManager.getInstance(context).updatePicons(true);

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            try {
                dialog.dismiss();
            } catch (Exception e) {
            }

            activity.dismissProgressDialog();
        }
    }
}
