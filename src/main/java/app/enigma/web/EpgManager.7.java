package app.enigma.web;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import common.util.text.helper.Strings;
import app.listeners.Preferences;
import app.backup.DreamFragment;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.FileEntry;
import app.model2.Indexable;
import app.model2.RecentList;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.database.EpgDatabase;
import app.epg.list.BasePagerAdapter;
import app.tasks.BaseTask;
import app.tasks.ContactTask;
import app.tasks.TaskManager;
import app.listeners2.TimerItem;
import app.log.android.Cache;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class EpgManager
{
  public static EpgManager instance = null;

  public static boolean debugLogging = false;
  public static Map<String, Integer> attrIds = new HashMap<>();

  @SuppressLint("UseSparseArrays")
  public static Map<Integer, TimerItem> alarmTimers = new HashMap<>();
  public static List<Integer> ignoredTimerIds = new ArrayList<>();
  public final Map<String, Boolean> booleanSettings = new HashMap<>();
  public static boolean loaded = false;
  public static Cache cache = null;
  public final Map<Integer, Integer> channelCounts = new HashMap<>();
  public final Map<Integer, ArrayList<DatedLabel>> eventsByBouquet = new HashMap<>();
  public boolean dirty = false;
  public EpgDatabase database = null;
  public Activity activity = null;
  public static boolean coverSearchRunning = false;
  public static boolean busy = false;
  public static boolean altPlayerMode = false;
  public static String lastAddress = null;

  /**
   * Resolved colours are kept in channelCounts keyed by attribute id. Later calls for the same id
   * skip the theme lookup. Returns 0 without an activity or on failure.
   */
  public int getColorFromAttr(int attrId, Activity activity)
  {
    int colorResourceId = 0;
    try
    {
      if (activity != null)
      {
        if (!channelCounts.containsKey(attrId))
        {
          TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{attrId});
          channelCounts.put(attrId, activity.getResources().getColor(attrs.getResourceId(0, 0)));
        }
        return channelCounts.get(attrId);
      }
      else
        log("getColorResourceID for id " + attrId + " can not be fulfilled because not Mainactivity", false, false, false);
    }
    catch (Exception e)
    {
      log("EXCEPTION getColorResourceID for id " + attrId + " can not be fulfilled because not Mainactivity", false, false, false);

    }

    return colorResourceId;
  }

  @SuppressWarnings("deprecation")
  public int getViewHeight(boolean useScreenSize, View v, Activity activityPara)
  {

    // Returns 0 when neither the argument nor the stored activity is set.
    int height = 0;
    Activity currentActivtiy = activityPara;
    if (currentActivtiy == null)
      currentActivtiy = activity;
    if (currentActivtiy != null)
    {
      // In multi-window mode on API 24 and above, the view's own height is used instead of the
      // display, but only when a view is given.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
        if (currentActivtiy.isInMultiWindowMode() && v != null)
        {
          height = v.getHeight();
          return height;
        }
      }

      WindowManager windowManager = (WindowManager) currentActivtiy.getWindowManager();
      try
      {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
          Method mGetRawH = Display.class.getMethod("getRawHeight");
          height = (Integer) mGetRawH.invoke(windowManager.getDefaultDisplay());
        }
        else
        {
          Point size = new Point();
          if (useScreenSize)
          {
            Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
            mGetRealSize.invoke(windowManager.getDefaultDisplay(), size);
          }
          else
          {
            Method mgetSize = Display.class.getMethod("getSize", Point.class);
            mgetSize.invoke(windowManager.getDefaultDisplay(), size);
          }
          height = size.y;
        }
      }
      catch (Exception e)
      {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        height = size.y;
      }
    }
    return height;
  }

  /**
   * Matches by equals against the current profile's bouquets and returns the matching entry's
   * services. Returns null for a null argument or no match.
   */
  public List<Service2> getBouquetServices(ServiceGroup bouquet)
  {
    if (bouquet != null)
    {
      String profile = Preferences.getInstance(getContext()).getCustomProfileId();
      List<ServiceGroup> bouquets = getBouquets(profile, false, false);
      for (ServiceGroup b : bouquets)
      {
        if (bouquet.equals(b))
          return b.services;
      }
    }
    return null;
  }

  public void contactSupport(String name, String message, Activity context)
  {
    ContactTask cTask = new ContactTask("Contact support", BaseTask.TaskPriority.NORMAL_BEFORE, name, message, context);
    TaskManager.getInstance(context).addTask(cTask);
  }

  public void setRandomDate(Activity context)
  {
    try
    {
      Calendar cal = GregorianCalendar.getInstance();
      Random r = new Random();
      int randomZahl = 0 + r.nextInt(25);

      cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, 2016);
      cal.set(Calendar.MONTH, 3);
      cal.set(Calendar.DAY_OF_MONTH, 5 + randomZahl);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Only below API 21. The drawable reflects the checked state at call time, so it must be called
   * again after the state changes. A missing theme setting counts as "light".
   */
  @SuppressWarnings("deprecation")
  public void applyCheckBoxTheme(CheckBox chkbox, Activity activity)
  {
    if (Build.VERSION.SDK_INT < 21)
    {

      Preferences pref = Preferences.getInstance(activity);
      String key = pref.toProfileKey("theme_id");
      String themeId = pref.getPrefs().getString(key, "light");
      if ("light".equals(themeId))
      {
        if (chkbox.isChecked())
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_015_material);
        else
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_000_material);
      }
      else
      {
        if (chkbox.isChecked())
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_015_white);
        else
          chkbox.setButtonDrawable(de.zenrotec.dreamepg.free.R.drawable.abc_btn_check_to_on_mtrl_000_white);
      }
    }

  }

  /**
   * Duplicates are kept, since the list does not check for an existing hash.
   */
  public void addPendingChannel(TimerItem ti)
  {
    if (ti != null)
    {
      ignoredTimerIds.add(ti.computeHash());
    }
  }

  public boolean sendToAndroidTv(Service2 event, Activity context, String ip, String url, EpgEvent defaultEvent)
  {
    try
    {
      boolean result = false;

      // In this case we start the current service
      if (event != null)
        defaultEvent = getInstance(context).database.getNowPlayingEvent(event.getServiceRef(), event.eventUrl2, context.getString(de.zenrotec.dreamepg.free.R.string.no_details));

      // The port comes from getStatusCode. A reply starting with "OK" counts as success; any
      // exception yields false.
      String urlService = "http://" + ip + ":" + getStatusCode(context);
      AutoTimerAdapter con = new AutoTimerAdapter(urlService);
      con.open();
      // A movie URL plays that movie and needs defaultEvent for the svcref. Otherwise the service
      // is played, which needs event.
      if (url != null)
      {
        con.addParam("action", "PLAY_MOVIE");
        con.addParam("movie_svcref", url);
        con.addParam("svcref", defaultEvent.getServiceRef());
      }
      else
      {
        con.addParam("svcref", event.getServiceRef());
        con.addParam("action", "PLAY_SVC");
      }

      if (defaultEvent != null)
      {
        con.addParam("event_title", defaultEvent.getDisplayName());
        con.addParam("event_desc", defaultEvent.getShortDescription());
        con.addParam("event_start", defaultEvent.getStartSeconds() + "");
        // Integer division: 150 gives 2.
        con.addParam("event_duration", defaultEvent.offsetMinutes / 60 + "");
      }
      con.send();

      String res = con.getResponse();
      log("Response: " + res, false, false, false);
      if (res != null && res.startsWith("OK"))
        result = true;
      return result;
    }
    catch (Exception e)
    {
      Strings.logException(e, Strings.builder("Exception while sending to Android TV "), false, false, false);
    }
    return false;

  }

  public void openEventUrl(String eventUrl2, EpgEvent current, Activity context)
  {
    if (current != null)
    {
      try
      {

        // The episode code is stripped before the title is URL-encoded into the "<title>"
        // placeholder. A failing start, such as no app to handle the intent, is ignored.
        String title = stripEpisodeCode(current.getDisplayName());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eventUrl2.replace("<title>", Enigma2Client.urlEncode(title))));
        context.startActivity(intent);
      }
      catch (Exception e)
      {

      }
    }

  }

  public void showDeleteMoviesDialog(final Activity context, final DreamFragment fragment)
  {
    EpgManager mgr = getInstance(context);
    EpgDatabase database = mgr.database;
    // The index is built once from the cursor and reused for every row.
    Cursor movies = database.getMoviesCursorByLocation(getInstance(context).getTrashDir(true), 0, null);
    movies.moveToFirst();
    Indexable indexItem = ((BasePagerAdapter) fragment.page).getItemFactory().createIndex(movies);

    List<EpgEvent> list = new ArrayList<>();
    while (!movies.isAfterLast())
    {
      EpgEvent combitem = (EpgEvent) ((BasePagerAdapter) fragment.page).getItemFactory().createItem(movies, indexItem);
      list.add(combitem);
      movies.moveToNext();
    }

    AlertDialog.Builder builder;
    // No entries gives an information-only dialog. One entry shows its name, and several show a
    // numbered list such as "1. name".
    if (list.size() == 0)
    {
      builder = new AlertDialog.Builder(context);
      builder.setTitle(de.zenrotec.dreamepg.free.R.string.delete_movie);
      builder.setMessage(de.zenrotec.dreamepg.free.R.string.empty_trash);
      builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    }
    else
    {
      builder = new AlertDialog.Builder(context);
      if (list.size() == 1)
      {
        builder.setTitle(de.zenrotec.dreamepg.free.R.string.delete_movie);
        builder.setMessage(list.get(0).getDisplayName());
      }
      else
      {
        builder.setTitle(de.zenrotec.dreamepg.free.R.string.delete_movies);
        StringBuilder sb = new StringBuilder();
        int i = 1;
        for (EpgEvent ee : list)
        {
          sb.append(i).append(". ").append(ee.getDisplayName()).append("\n");
          i++;
        }
        builder.setMessage(sb.toString());
      }
      builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, new DeleteClickListener(this, list, context, fragment));
      builder.setNegativeButton(de.zenrotec.dreamepg.free.R.string.cancel, new CallbackClickListener(this, fragment));
    }
    // Shown through runOnUiThread so this may be called from a worker thread.
    context.runOnUiThread(new DialogShowRunnable(this, builder));
  }

  public Object[] buildPlaylistTree(boolean onlyEnabled)
  {
    ArrayList<String> existingDirectories = new ArrayList<>();
    if (onlyEnabled)
    {
      EpgDatabase db = getInstance(activity).database;
      RecentList rl = db.getLocations(true, Preferences.peekInstance().getCustomProfileId());
      existingDirectories = rl.items;
    }

    List<FileEntry> treeItems = new ArrayList<>();

    RecentList rl = loadLocations(!onlyEnabled, false, null);
    ArrayList<String> directories = new ArrayList<>(rl.items);
    // Sorting puts a parent such as "/a/" before "/a/b/", so when a child is reached its parent
    // node usually exists already.
    Collections.sort(directories);

    // Move recording dir to front
    String movieDir = getMovieDirectory(true);
    // Walks backwards so removing an entry never shifts one not yet visited; i > 0 leaves a match
    // already at the front in place. The stored entry is replaced by the movieDir string itself.
    for (int i = directories.size() - 1; i >= 0; i--)
    {
      if (i > 0 && RecentList.sameEntryNormalized(directories.get(i), movieDir))
      {
        directories.remove(i);
        directories.add(0, movieDir);
      }
    }

    int index = 0;
    for (String child : directories)
    {
      // Without onlyEnabled every entry counts as enabled; otherwise only entries also found among
      // the profile's enabled locations do.
      FileEntry curNode = new FileEntry(child, index, !onlyEnabled || existingDirectories.contains(child));
      FileEntry parentNode = findTreeNode(treeItems, curNode);

      // With no existing parent, the path is walked upward, creating one expanded placeholder node
      // (index -1, not enabled) per level until a level attaches to an existing node or "/" is
      // reached. For example, "/media/hdd/movie/" with an empty tree yields the placeholders
      // "/media/hdd/" and then "/media/", and the "/media/" node becomes a new root. The walk only
      // runs while the path ends in "/".
      if (parentNode == null)
      {
        String parentStr = child;
        while (parentStr.endsWith("/") && parentNode == null)
        {
          parentStr = parentStr.substring(0, parentStr.length() - 1);

          if (parentStr.contains("/"))
            parentStr = parentStr.substring(0, parentStr.lastIndexOf("/") + 1);

          if (parentStr.equals("/") || parentStr.length() <= 0)
          {
            treeItems.add(curNode);
            break;
          }

          FileEntry fe = new FileEntry(parentStr, -1, false);
          fe.expanded = true;
          parentNode = findTreeNode(treeItems, fe);
          if (parentNode != null)
            parentNode.children.add(fe);
          fe.children.add(curNode);
          curNode = fe;
        }
      }
      else
      {
        parentNode.children.add(curNode);
      }
      index++;
    }

    // Collapse tree
    List<FileEntry> foo = new ArrayList<>();
    // Each root is shown from its first node that is not an expanded single-child chain link. The
    // chain "/media/" → "/media/hdd/" → "/media/hdd/movie/" appears as "/media/hdd/movie/".
    for (FileEntry bar : treeItems)
    {
      FileEntry barOriginal = bar;
      boolean flag = false;
      while (bar.expanded && bar.children.size() == 1)
      {
        bar = bar.children.get(0);
        flag = true;
      }
      if (flag)
        foo.add(bar);
      else
        foo.add(barOriginal);
    }

    // Element 0 holds the root FileEntry list and element 1 the ordered directory strings.
    return new Object[]{foo, directories};
  }

  /**
   * Pre-order search: a node is tested before its children, so the first match in that order wins.
   * Returns null when nothing matches.
   */
  public final FileEntry findTreeNode(List<FileEntry> nodes, FileEntry item)
  {
    for (FileEntry treeItem : nodes)
    {
      if (item.isChildOf(treeItem))
        return treeItem;
      else
      {
        FileEntry foo = findTreeNode(treeItem.children, item);
        if (foo != null)
          return foo;
      }
    }

    return null;
  }

  public Bitmap whitenBitmap(Bitmap image, boolean color)
  {
    // In a dark theme, colour images are returned as they are.
    if (isDarkTheme())
      if (color)
        return image;

    int w = image.getWidth();
    int h = image.getHeight();
    int[] pixels = new int[w * h];
    image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    for (int i = 0; i < pixels.length; i++)
    {
      int red = Color.red(pixels[i]);
      int green = Color.green(pixels[i]);
      int blue = Color.blue(pixels[i]);
      // Only fully opaque black becomes white here, while the next two colour matches ignore
      // alpha. The input bitmap is left unchanged and a mutable ARGB_8888 copy is returned.
      if (pixels[i] == 0xFF000000)
        pixels[i] = 0xFFFFFFFF;
      if (red == 0 && green == 26 && blue == 75)
        pixels[i] = 0xFFFFFFFF;
      if (red == 63 && green == 22 && blue == 99)
        pixels[i] = 0xFFFFFFFF;
    }
    Bitmap outBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
    outBitmap.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return outBitmap;
  }

  public void startServiceCompat(Context context, Intent i)
  {
    // From API 26, starting a service from the background requires startForegroundService, and
    // that service must then call startForeground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      context.startForegroundService(i);
    else
      context.startService(i);
  }

  /**
   * The first call only records the default time zone id in lastAddress. Caches are cleared only
   * when a later call sees a different id.
   */
  public void checkTimeZoneChange()
  {
    if (lastAddress == null)
    {
      lastAddress = TimeZone.getDefault().getID();
    }
    else if (!lastAddress.equals(TimeZone.getDefault().getID()))
    {
      lastAddress = TimeZone.getDefault().getID();
      database.clearCaches();
    }

  }

  /**
   * With group marks on, the first row is highlighted when its text equals selected. Otherwise the
   * row at itemPosition is bold.
   */
  public void styleComboItem(View view, String selected, int position, int itemPosition, boolean showGroupmark)
  {
    CheckedTextView tv = ((CheckedTextView) view.findViewById(android.R.id.text1));
    if (showGroupmark && position == 0 && tv.getText().toString().equals(selected))
    {
      tv.setTextColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_first));
      tv.setBackgroundColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_back));
      tv.setTypeface(Typeface.DEFAULT);
    }
    else
    {
      if (itemPosition == position)
      {
        tv.setTextColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_default));
        tv.setBackgroundColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_back_default));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
      }
      else
      {
        tv.setTextColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_default));
        tv.setBackgroundColor(getThemeAttrColor(de.zenrotec.dreamepg.free.R.attr.color_combo_back_default));
        tv.setTypeface(Typeface.DEFAULT);
      }
    }

  }

  /**
   * Wi-Fi is required only when wifiOnly is set and the profile setting, default true, allows it.
   * The wake-lock setting also defaults to true.
   */
  public void checkAutoUpdate(Context context, boolean wifiOnly)
  {
    boolean wifiCheck = false;
    if (wifiOnly)
    {
      Preferences pref = Preferences.getInstance(context);
      String keyWifi = pref.toProfileKey("check_autoupdate_wifi");
      boolean checkWifi = pref.getPrefs().getBoolean(keyWifi, true);
      if (checkWifi)
        wifiCheck = true;
    }

    Preferences pref = Preferences.getInstance(context);
    String keyCpu = pref.toProfileKey("check_autoupdate_wakelock");
    boolean useCpu = pref.getPrefs().getBoolean(keyCpu, true);

    acquireWakeLocks(context, wifiCheck, useCpu);
  }

  public String parseSsdpResponse(DatagramPacket packet) {
    try
    {
      // Decodes with the platform default charset. An empty or blank packet ends in a null return.
      String data = new String(packet.getData(), packet.getOffset(), packet.getLength());

      if (data.trim().length() == 0)
        throw new IllegalArgumentException("Empty HTTP response message");

      StringBuffer bodyMessage = new StringBuffer();
      Map<String, String> headerFields = new HashMap<String, String>();

      boolean emptyLineEncountered = false;
      // Only CRLF separates lines. Everything after the first empty line is treated as body.
      String[] rawMessageLines = data.split("\\r\\n");
      int rawMessageLinesCount = rawMessageLines.length;
      String responseLine = rawMessageLines[0].trim();
      for (int i = 1; i < rawMessageLinesCount; i++)
      {
        if (rawMessageLines[i].length() == 0)
        {
          emptyLineEncountered = true;
          continue;
        }

        if (emptyLineEncountered)
        {
          bodyMessage.append(rawMessageLines[i]);
          bodyMessage.append("\r\n");
        }
        else if (rawMessageLines[i].length() > 0)
        {
          // Splitting at the first colon keeps values that contain colons, such as URLs, intact.
          // Names are upper-cased so lookups ignore case, and a repeated header keeps its last
          // value.
          int separatorPos = rawMessageLines[i].indexOf(':');
          if (separatorPos == -1)
            throw new IllegalArgumentException("Invalid HTTP message header :" + rawMessageLines[i]);

          String hdrName = rawMessageLines[i].substring(0, separatorPos).toUpperCase();
          String hdrValue = rawMessageLines[i].substring(separatorPos + 1).trim();
          headerFields.put(hdrName, hdrValue);
        }
      }
      String body = (emptyLineEncountered ? bodyMessage.toString() : null);

      // A location is returned only for a "HTTP/1.1 200 OK" reply that has an ST header and a
      // non-blank LOCATION. Every other case, including parse errors, returns null.
      if (responseLine != null && responseLine.startsWith("HTTP/1.1 200 OK"))
      {
        String hdrName = "st";
        String stValue = headerFields.get(hdrName.toUpperCase());

        if (stValue == null)
          throw new IllegalArgumentException("HTTP field " + hdrName + " is not present");

          if (stValue != null)
          {
            hdrName = "location";
            String locationStr = headerFields.get(hdrName.toUpperCase());
            if (locationStr == null)
              throw new IllegalArgumentException("HTTP field " + hdrName + " is not present");

            if (locationStr != null && locationStr.trim().length() > 0)
            {
              log("LOCATION: " + locationStr, false, false, false);
               return locationStr;
            }
          }
      }
    } 
    catch (Exception ex)
    {

    }

  return null;
  }

/**
 * Modes 2 and 3 offer a yes/no choice handled by ModeClickListener. Any other mode shows a dialog
 * with only a close button. Always returns false.
 */
public static boolean showNotInstalledDialog(Activity activity, String name, int mode)
{
  if (mode == 2 || mode == 3)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, getInstance(activity).getAlertDialogTheme());
    builder.setTitle(de.zenrotec.dreamepg.free.R.string.player_not_installed_title);
    // MessageFormat puts name into {0}; single quotes in the resource text act as quoting
    // characters.
    builder.setMessage(MessageFormat.format(activity.getString(de.zenrotec.dreamepg.free.R.string.player_not_installed_msg), name));
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.yes, new ModeClickListener(activity, mode));
    builder.setNegativeButton(de.zenrotec.dreamepg.free.R.string.no, new NoOpClickListener());
    Dialog pd = builder.create();
    try
    {
      pd.show();
    }
    catch (Exception e)
    {
    }
  }
  else
  {
    int dialogTheme = getInstance(activity).getAlertDialogTheme();
    AlertController.AlertParams p = new AlertController.AlertParams(new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, dialogTheme)));
    p.mTitle = p.mContext.getText(de.zenrotec.dreamepg.free.R.string.app_not_installed_title);
    p.mMessage = MessageFormat.format(activity.getString(de.zenrotec.dreamepg.free.R.string.app_not_installed_msg), name);
    p.mPositiveButtonText = p.mContext.getText(de.zenrotec.dreamepg.free.R.string.close);
    p.mPositiveButtonListener = null;

    AlertDialog dialog = new AlertDialog(p.mContext, dialogTheme);
    p.apply(dialog.mAlert);
    dialog.setCancelable(p.mCancelable);
    if (p.mCancelable)
      dialog.setCanceledOnTouchOutside(true);
    dialog.setOnCancelListener(p.mOnCancelListener);
    dialog.setOnDismissListener(p.mOnDismissListener);
    DialogInterface.OnKeyListener onKeyListener = p.mOnKeyListener;
    if (onKeyListener != null)
      dialog.setOnKeyListener(onKeyListener);
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
    }
  }
  return false;
}

  public void showThemedMessage(int title, int message, Activity activity, int dialogTheme)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogTheme);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    Dialog dialog = builder.create();
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
    }
  }

  public void showThemedTextMessage(String title, String message, Activity activity, int dialogTheme)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogTheme);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    Dialog dialog = builder.create();
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
    }
  }

  public void showMessage(int title, int message, Activity activity)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.ok, null);
    Dialog dialog = builder.create();
    try
    {
      dialog.show();
    }
    catch (Exception e)
    {
      Strings.logException(e, Strings.builder("Exception: "), false, false, false);
    }
  }

  /**
   * Substring matching excludes any installer whose package name contains one of these parts. A
   * missing or excluded installer falls back to isAmazonBuild.
   */
  public static boolean isInstalledFromStore(Application app)
  {
    String packageName = app.getPackageName();
    PackageManager packageManager = app.getPackageManager();
    String installer = packageManager.getInstallerPackageName(packageName);
    boolean b = false;
    if (installer != null && installer.length() != 0 && !installer.contains("aptoide") && !installer.contains("xiaomi") && !installer.contains("org.mozilla.firefox") && !installer.contains("com.ghisler") && !installer.contains("org.telegram"))
      b = true;
    if (!b)
    {
      EpgManager mgr = getInstance(app);
      return mgr.isAmazonBuild();
    }
    else
      return b;
  }

  /**
   * Returns silently without write permission. A full import asks for confirmation first.
   */
  public void askImport(final Activity activity, boolean fullImport)
  {
    EpgManager manager = EpgManager.getInstance(activity);
    if (!manager.checkWritePermission(activity))
      return;

    if (fullImport)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAlertDialogTheme());
      builder.setTitle(de.zenrotec.dreamepg.free.R.string.import_question_title);
      builder.setMessage(de.zenrotec.dreamepg.free.R.string.import_question_msg);
      builder.setPositiveButton(de.zenrotec.dreamepg.free.R.string.yes, new RestartClickListener(this, activity));
      builder.setNegativeButton(de.zenrotec.dreamepg.free.R.string.no, null);
      Dialog pd = builder.create();
      try
      {
        pd.show();
      }
      catch (Exception e)
      {
        logError("Exception", e);
      }
    }
    else
      showImportDialog(activity, false);
  }

  @SuppressWarnings("deprecation")
  public static void fixPreferenceClick(Preference pref)
  {
    // Only below API 21, and a listener already set is kept.
    if (Build.VERSION.SDK_INT < 21)
    {
      if (pref != null && pref.getOnPreferenceClickListener() == null)
      {
        pref.setOnPreferenceClickListener(new PreferenceClickListener());
      }
    }
  }

  public static void fixDialogBackground(Dialog dialog)
  {
    if (Build.VERSION.SDK_INT < 21)
    {
      if (dialog != null)
      {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
    }
  }

  /**
   * Null or empty paths are ignored. "/a/b" is stored as "/a/b/" with quote characters removed,
   * and it is added only when no identical entry exists.
   */
  public void addExcludedPath(String path)
  {
    if (path != null && path.length() > 0)
    {
      if (!path.endsWith("/"))
        path = Strings.concat(path, "/");

      String reckey = path.replace("'", "").replace("\"", "");
      RecentList rl = loadLocations(false, false, null);
      if (!rl.items.contains(reckey))
      {
        rl.items.add(reckey);
        database.syncLocations(rl, Preferences.getInstance(getContext()).getCustomProfileId());
      }
    }
  }

}
