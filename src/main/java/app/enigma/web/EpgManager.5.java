package app.enigma.web;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import app.enigma.AppConfig;
import app.listeners.AppState;
import app.database.EpgDatabase;
import app.model2.DatedLabel;
import app.model2.EpgEvent;
import app.model2.SearchHit;
import app.model2.Service2;
import app.model2.ServiceGroup;
import app.tasks.BaseTask;
import app.tasks.MovieLinkAction;
import app.tasks.TaskManager;
import app.listeners2.TimerItem;
import app.log.android.Cache;

import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EpgManager
{
	public static boolean			debugLogging	= false;

	public static CopyOnWriteArrayList<String>			logBuffer   = new CopyOnWriteArrayList<String>();

	public static EpgManager		instance		= null;

	public  final CopyOnWriteArrayList<PropertyChangeListener>				propertyListeners	= new CopyOnWriteArrayList<PropertyChangeListener>();

	public static boolean 			busy 			= false;

	public static boolean 	altPlayerMode 	= false;

	public static boolean	dvbPlayerMode	= false;

	public static int 				defaultMaxServices = 1000;

	public static Cache 			cache 				= null;

	public static String 			lastAddress 		= null;

	public ServiceGroup			bouquets;

	public CopyOnWriteArrayList<TimerItem>	timers;

	public final Map<Integer, Integer>				channelCounts		= new HashMap<Integer, Integer>();

	public final Map<Integer, ArrayList<DatedLabel>>	eventsByBouquet	= new HashMap<Integer, ArrayList<DatedLabel>>();

	public boolean 				dirty 				= false;

	public EpgDatabase				database=null;

	public Context				context = null;

	public Date firstOverviewTime = null;

	public Activity activity = null;

	public boolean updateEventList(String serviceName, Service2 service, boolean zap, boolean zapInternet, boolean sendNotification, boolean saveOnly, boolean fullReload)
	{
		boolean ret = false;

		int customProfileId = AppConfig.getInstance(context).getCustomProfileId();

		log("Singleton: Start updating eventlist for " + serviceName, false, false, false);

		//Get instance of Enigma2Client object
		final Enigma2Client enigma2Client = Enigma2Client.getInstance();

		AppConfig pref = AppConfig.getCurrentInstance();
		String zap_before = pref.getPreferences().getString(pref.getKey("zap_before"), "0");
		// With a full reload both zap flags are off; otherwise zap_before "3" always forces
		// zapping and "7" always forces the stream (internet) zap.
		List<EpgEvent> epgEvents = enigma2Client.getEventList(service, !fullReload && (zap || "3".equals(zap_before)), !fullReload && (zapInternet || "7".equals(zap_before)));

		// Fewer than two events counts as empty here, so a list holding only the current event
		// also triggers one retry with zapping ("1") or a stream zap ("5").
		if (epgEvents != null && "1".equals(zap_before) && epgEvents.size() < 2 && !zap && !fullReload)
		{
			log("Singleton: Received empty eventlist for " + serviceName + " Trying with zapping.", false, false, false);
			epgEvents = enigma2Client.getEventList(service, true, false);
		}
		else if (epgEvents != null && "5".equals(zap_before) && epgEvents.size() < 2 && !zap && !fullReload)
		{
			log("Singleton: Received empty eventlist for " + serviceName + " Trying with zapping (stream).", false, false, false);
			epgEvents = enigma2Client.getEventList(service, false, true);
		}

		if (epgEvents != null)
		{
			log("Singleton: Received eventlist for " + serviceName + " #events: " + epgEvents.size(), false, false, false);

			// The result only reports whether the receiver sent any events, even if none get saved
			// below.
			if (epgEvents.size() == 0)
			{
				ret = false;
			}
			else
				ret = true;

			EpgDatabase eventDb = database;

			// Cleanup old events from database
			// ------------------------------------------------------
			AppConfig prefDreamEpg = AppConfig.getInstance(eventDb.context);


			// Throws NumberFormatException if the stored preference is not an integer.
			int days = Integer.valueOf(prefDreamEpg.getPreferences().getString(prefDreamEpg.getKey("epg_data_days"), "1"));
			// Deletes this service's rows that end now or later, or that ended more than "days"
			// ago. With days = 1 at 12:00, a row that ended yesterday at 13:00 is kept and one
			// that ended yesterday at 11:00 is deleted.
			String where = "serviceref = ?" +
					" AND (" + "end" + " >= ? OR " + "end" + " < ?)";
			String[] whereArgs = new String[] {
					service.getServiceRef(),
					EpgDatabase.dbDateTime().format(new Date()),
					EpgDatabase.dbDateTime().format(DateUtils.addDays(new Date(), -days)) };

			// The profile filter must match how pid is written further down: -1 means every
			// profile except 999, 999 means only 999, 0 means only rows without a pid, and any
			// other value means exactly that pid.
			if(customProfileId == -1)
				where += " AND (pid != 999 OR pid IS NULL)";
			else if(customProfileId == 999)
				where += " AND pid = 999";
			else if(customProfileId == 0)
				where += " AND (pid IS NULL)";
			else
				where += " AND (pid = " + customProfileId + ")";

			// ------------------------------------------------------

			// Save list
			// ------------------------------------------------------
			List<String> startsWithSr = new ArrayList<String>();

			// Reads the start times of rows flagged sr = 1 before the delete, so the flag can be
			// put back on new rows with the same start string. Moving this after the delete would
			// lose every flag.
			Cursor query = eventDb.database.query("events", null, where + " AND " + "sr" + " = 1", whereArgs, null, null, null);
			try
			{
				// On an empty cursor isAfterLast() is already true, so the loop does not run.
				query.moveToFirst();
				while (!query.isAfterLast())
				{
					String t = query.getString(query.getColumnIndex("start"));
					startsWithSr.add(t);
					query.moveToNext();
				}
			}
			finally
			{
				if (query != null)
					query.close();
			}

			// The delete and all inserts share one transaction. A failed delete is only logged,
			// and the inserts still run.
			eventDb.database.beginTransactionNonExclusive();
			
			try
			{
				eventDb.database.delete("events", where, whereArgs);
			}
			catch(Exception e)
			{
				log(e.getMessage(), false, false, false);
			}

			Date updateTime = new Date();

			// Check sortorder information
			Map<ServiceGroup, Integer> sortorders = new HashMap<ServiceGroup, Integer>();
			// A negative sort order means the bouquet does not hold this service. If no bouquet
			// holds it, the old rows are deleted and nothing is inserted.
			for (ServiceGroup bouquet : getInstance(eventDb.context).getBouquets())
			{
				int sortorder = bouquet.getSortOrder(service);

				if (sortorder >= 0)
				{
					sortorders.put(bouquet, sortorder);
				}
			}

			List<ContentValues> eventContentValues = new ArrayList<ContentValues>();
			
			// End of the last accepted event. An event that starts before it is clipped to start
			// there, and one that also ends before it is skipped.
			long lastEnd = 0;
			// create data for new events
			for (int i = 0; i < epgEvents.size(); i++)
			{
				boolean err = false;
				EpgEvent event = epgEvents.get(i);

				ContentValues values = new ContentValues();

				if (event.getStartTime() < lastEnd)
				{
					if (event.getEndTime() < lastEnd)
						err = true;
					else
					{
						// Overlapping event: let it start where the previous one ended
						event.startDate = new Date(lastEnd);
						event.startTimestamp = event.toTimestamp(event.startDate);

						// Calculate duration again for corrected events
						if (event.endDate != null && event.startDate != null)
						{
							// Example: the previous event ends at 20:15 and this one runs 20:10 to
							// 21:00. It becomes 20:15 to 21:00, with a duration of 2700 s.
							event.duration = (int) ((event.endDate.getTime() - event.startDate.getTime()) / 1000);
						}
					}
				}

				// Drops zero-length events that sit exactly at the previous end. While lastEnd is
				// still 0, this also drops events with start and end both at 0.
				if(event.getStartTime() == lastEnd && event.getEndTime() == lastEnd)
					err = true;

				if(!err)
				{

					values.put("timestamp", EpgDatabase.dbDateTime().format(updateTime));
					values.put("eventid", event.eventId);

					if (event.startDate != null)
					{
						values.put("start", EpgDatabase.dbDateTime().format(event.startDate));
					}
					if (event.endDate != null)
					{
						values.put("end", EpgDatabase.dbDateTime().format(event.endDate));
						// lastEnd only advances for events that have an end date.
						lastEnd = event.getEndTime();
					}

					// Seconds are stored as whole minutes and truncated, so 2700 becomes 45 and
					// 119 becomes 1.
					values.put("duration", event.duration / 60);
					values.put("currenttime", event.currentTime);
					values.put("title", event.getTitle());
					values.put("description", event.description);
					values.put("description_extended", event.descriptionExtended);
					values.put("serviceref", service.getServiceRef());
					values.put("servicename", event.getEventUrl());

					if (event.genre != null)
					{
						values.put("genre", event.genre);
					}

					if(customProfileId == 999)
						values.put("pid", 999);
					else if(customProfileId == -1 || customProfileId == 0)
					{
						//Do nothing, equals NULL
					}
					else
						values.put("pid", customProfileId);

					if(startsWithSr.contains(EpgDatabase.dbDateTime().format(event.startDate)))
						values.put("sr", 1);

					// The next event is taken by list position. An id of "none" or a non-numeric
					// id leaves both nextevent columns unset.
					if (i < epgEvents.size() - 1)
					{
						EpgEvent nextEvent = epgEvents.get(i + 1);

						if (nextEvent.eventId != null && !nextEvent.eventId.equalsIgnoreCase("none"))
						{
							try
							{
								values.put("nextevent", Integer.parseInt(nextEvent.eventId));
								values.put("nextevent_title", nextEvent.getTitle());
							}
							catch (NumberFormatException e)
							{
							}
						}
					}
				}

				// Add entries for bouquets:
				for (ServiceGroup bouquet : sortorders.keySet())
				{
					// One copy of the row for each bouquet, carrying that bouquet's sort order.
					ContentValues bouquetValues = new ContentValues(values);
					bouquetValues.put("sortorder", sortorders.get(bouquet));
					bouquetValues.put("bouquet", bouquet.reference);

					eventContentValues.add(bouquetValues);
				}
			}

			for (ContentValues ce : eventContentValues)
			{
				eventDb.database.insert("events", null, ce);
			}

			log("Saved " + eventContentValues.size() + " events to database for service "
					+ service.serviceName, false, false, false);

			try
			{
				// Commit and endTransaction share one try, so an exception from
				// setTransactionSuccessful also skips endTransaction.
				eventDb.database.setTransactionSuccessful();
				eventDb.database.endTransaction();
			}
			catch(Exception e)
			{
				logError("Exception", e);
			}
			// ------------------------------------------------------

			if(fullReload)
			{
				//Create reminders if required
				database.createReminders(service.getServiceRef(), null);
			}

			if (sendNotification)
				notifyListeners("EPG_SINGLE_DATA_AVAILABLE", service);

			log("Singleton: Done saving eventlist for " + serviceName, false, false, false);
			
			if(fullReload)
			{
				executeSearchRequests(service, context);
			}
		}
		else
		{
			log("Singleton: Empty eventlist for " + serviceName, false, false, false);
			notifyListeners("ERROR_OCCURED", "Singleton: Empty eventlist for " + serviceName);
			ret = false;
		}

		try
		{
			// An interrupt during this pause is swallowed, and the interrupt flag is not restored.
			if(AppState.throttleUpdates)
				Thread.sleep(100);
		}
		catch (InterruptedException e)
		{}

		return ret;
	}

	/**
	 * The dirty flag makes a second call return false while one is running. The finally block
	 * clears it on every exit path, including early returns and exceptions.
	 */
	public boolean updateTimerList(boolean forceUpdate, boolean handleData)
	{
		if (!dirty)
		{
			dirty=true;
			boolean success = false;
			try
			{			
				log("Singleton: Start updating timerlist", false, false, false);

				List<TimerItem> epgTimers = null;

				// VPS timers need a comparison run unless OpenWebif handles VPS itself
				boolean vpsCheck = false;
				// A VPS comparison run is needed only when check_timer_vps is on and vps_openwebif
				// is off.
				AppConfig activityPref = AppConfig.getInstance(activity);
				if (activityPref.getPreferences().getBoolean(activityPref.getKey("check_timer_vps"), false))
				{
					AppConfig contextPref = AppConfig.getInstance(getContext());
					vpsCheck = !contextPref.getPreferences().getBoolean(contextPref.getKey("vps_openwebif"), false);
				}

				if(!handleData || !vpsCheck)
				{
					AppConfig pref = AppConfig.getInstance(activity);
					epgTimers = Enigma2Client.getInstance().getTimers(pref.getPreferences().getBoolean(pref.getKey("check_timer_vps"), false), false);
					success = false;
				}
				else
				{
					// First fetches the list without VPS data. If nothing changed, it returns
					// false before the second fetch with VPS.
					success = timersChanged(Enigma2Client.getInstance().getTimers(false, false));

					if(!success)
					{
						return false;
					}

					AppConfig pref = AppConfig.getInstance(activity);
					epgTimers = Enigma2Client.getInstance().getTimers(pref.getPreferences().getBoolean(pref.getKey("check_timer_vps"), false), false);
				}

				// On a null list this returns false in the first branch, and true in the
				// comparison branch, where the first fetch already reported a change.
				if (epgTimers == null)
				{
					log("Singleton: Empty timerlist", false, false, false);

					if (forceUpdate)
						notifyListeners("ERROR_OCCURED", "Singleton: Empty timerlist");

					return success;
				}
				else
				{
					// In the comparison branch timersChanged runs a second time, now on the list
					// with VPS data.
					if (handleData)
						success = timersChanged(epgTimers);
					else
						success = true;

					log("Singleton: Received timerlist #events: " + epgTimers.size(), false, false, false);

					if (!handleData || success)
					{
						boolean buffered = false;

						// Saving is buffered while busy or in alternative player mode.
						if(busy || altPlayerMode)
							buffered=true;

						database.saveTimers(epgTimers, false, buffered, AppConfig.getInstance(context).getCustomProfileId());

						// A fresh list is assigned instead of clearing the old one, so code still
						// iterating the previous list is not affected.
						timers = new CopyOnWriteArrayList<TimerItem>();
						timers.addAll(database.getCurrentTimers());

						log("Singleton: Done saving timerlist " + timers.size(), false, false, false);

						if (handleData)
						{
							MovieLinkAction movieAction = new MovieLinkAction("Movie Link", BaseTask.TaskPriority.NORMAL, true, false, false);
							TaskManager.getInstance(activity).addTask(movieAction);
						}
					}

					// Alarms are refreshed even when the timers did not change.
					updateTimerAlarms(null);

					if (forceUpdate)
						notifyListeners("TIMER_DATA_AVAILABLE", bouquets);
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				dirty=false;
			}

			return success;
		}
		else
		{
			log("Skipping timer update because already running", false, false, false);
			return false;
		}
	}

	/**
	 * Cross-API replacement for AlarmManager.setExact/AlarmManager.setExactAndAllowWhileIdle
	 * @param alarmManager
	 * @param alarmTime in millis
	 * @param operation
	 */
	public static void scheduleExactAlarm(AlarmManager alarmManager, Date alarmTime, PendingIntent operation) {
		// RTC_WAKEUP uses wall-clock time and wakes the device. Only API 19+ guarantees exact
		// delivery, and only API 23+ fires while in Doze.
		if (Build.VERSION.SDK_INT >= 23) {
			// M/23 and newer API
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
		} else if (Build.VERSION.SDK_INT >= 19) {
			// L/21 to K/19
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
		} else {
			// Older than K
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
		}
	}

	public void scheduleCancelAlarm(int epgEventId, Date endDate)
	{
		Intent intent = new Intent(context, NotificationAlarmReceiver.class);
		intent.putExtra("timerid", epgEventId);
		intent.putExtra("action", "CANCEL");

		// The request code is offset by 1000 so it differs from a PendingIntent built with the
		// plain id. FLAG_UPDATE_CURRENT reuses a matching intent with new extras, so a second call
		// replaces the earlier cancel alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, epgEventId + 1000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		log("Adding notification cancel alarm ID " + epgEventId + ": " + EpgDatabase.dbDateTime().format(endDate.getTime()), false, false, false);

		scheduleExactAlarm(alarmManager, endDate, pIntent);
	}

	
	
	/**
	 * @param wakeonlan
	 */
	public boolean checkServiceTimers(Service2 service, boolean wakeonlan)
	{
		//Ensure box is active
		if (wakeonlan)
			Enigma2Client.getInstance().setPowerState(Enigma2Client.PowerCommand.WAKEUP);

		// zap
		boolean zapSuccess = Enigma2Client.getInstance().zapToChannel(service);

		// Only the zap result is returned; the power-on outcome is not checked.
		return zapSuccess;
	}

	public void addListener(PropertyChangeListener listener)
	{
		// Keeps at most one listener per class: a new instance replaces any earlier listener of
		// the same class. The same instance added twice is ignored.
		if (!propertyListeners.contains(listener))
		{
			// remove earlier instances of this listener
			for (int i = propertyListeners.size() - 1; i >= 0; i--)
				if (propertyListeners.get(i).getClass().equals(listener.getClass()))
				{
					propertyListeners.remove(i);
				}

			propertyListeners.add(listener);
		}
	}

	public void notifyListeners(String vPropertyName, Object newValue)
	{
		String message = "Inform property change listener: " + vPropertyName;

		PropertyChangeNotifier notifier = new PropertyChangeNotifier(this, vPropertyName, newValue);
		// Runs synchronously on the calling thread.
		notifier.run();

	}
	
	/**
	 * Returns the first bouquet that holds the service reference, or null when s is null, nothing
	 * matches, or an exception occurs.
	 */
	public ServiceGroup findBouquetOf(Service2 s)
	{
		try
		{
			if (s != null)
			{
				for (ServiceGroup bouquet : getBouquets())
				{
						for (Service2 svc : bouquet.services)
						{
							if (s.getServiceRef().equals(svc.getServiceRef()))
							{
								return bouquet;
							}
						}
				}
			}
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	public Service2 findServiceInBouquet(ServiceGroup bouquet, String serviceRef)
	{
		if (serviceRef != null)
		{
			for (ServiceGroup bnq : getBouquets())
			{
				// A null bouquet searches all bouquets; otherwise bouquets are matched by name.
				// The argument matches either a service reference or a display name.
				if (bouquet == null
						|| bnq.name.equals(bouquet.name))
				{
					for (Service2 svc : bnq.services)
					{
						if (serviceRef.equals(svc.getServiceRef())
								|| serviceRef.equals(svc.displayName))
						{
							return svc;
						}
					}
				}
			}
		}
		return null;
	}
	
	public TimerItem findTimerForEvent(EpgEvent ev)
	{
		TimerItem result = null;
		List<TimerItem> timerList = getTimers();

		if (timerList != null && ev != null)
			for (TimerItem ti : timers)
			{
				// The timer must cover the event completely, and its comment must equal the
				// event's service reference.
				if (!ti.isTypeOne() 
						&& ti.getComment() != null 
						&& ev.getServiceRef() != null
						&& ti.getComment().equals(ev.getServiceRef())
						&& ev.startDate != null
						&& ev.endDate != null
						&& ti.beginDate != null
						&& ti.endDate != null
						&& (ti.beginTimestamp <= ev.startTimestamp)
						&& (ti.endTimestamp >= ev.endTimestamp)
						)
				{
					// When two or more timers match, the second one found is returned.
					if (result == null)
						result = ti;
					else
						return ti;
				}
			}

		return result;
	}

	/**
	 * Returns each distinct value once, in cursor order. A missing column throws; an error while
	 * reading returns the values read so far.
	 */
	public List<String> readColumnValues(Cursor cursor, String columnName)
	{
		List<String> result = new ArrayList<String>();

		int columnIndex = cursor.getColumnIndexOrThrow(columnName);

		if (cursor.getCount() > 0)
		{
			try
			{
				cursor.moveToFirst();
				String t = cursor.getString(columnIndex);

				if (!result.contains(t))
				{
					result.add(t);
				}

				while (cursor.moveToNext())
				{
					t = cursor.getString(columnIndex);

					if (!result.contains(t))
					{
						result.add(t);
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}

	public List<DatedLabel> getOverviewItems(boolean useCache, boolean intelli, int bouquetId)
	{
		return getOverviewItems(useCache, intelli, bouquetId, false, false);
	}

	public List<DatedLabel> getOverviewItems(boolean useCache, boolean intelli, int bouquetId, boolean nextday, boolean split_am_pm
			)
	{
		// The list is cached per bouquet id; useCache = false always rebuilds it.
		ArrayList<DatedLabel> result = eventsByBouquet.get(bouquetId);

		if (!useCache || result == null)
		{
			result = new ArrayList<DatedLabel>();
			if (eventsByBouquet.containsKey(bouquetId))
				eventsByBouquet.remove(Integer.valueOf(bouquetId));
			eventsByBouquet.put(bouquetId, result);

			AppConfig primePref = AppConfig.getInstance(context);
			long startPrimeTime = primePref.getPreferences().getLong(primePref.getKey("prime_time"), 0);

			AppConfig overviewPref = AppConfig.getInstance(context);
			// Parsed as (pref && intelli) || nextday, so nextday always limits the list to prime
			// time.
			boolean primetimeOnly = overviewPref.getPreferences().getBoolean(overviewPref.getKey("check_overview_onlyprime"), true) && intelli || nextday;

			// Defaults to 20:15 unless prime_time is set; only its hour and minute are used.
			int hour = 20;
			int minute = 15;
			if(startPrimeTime > 0)
			{
				GregorianCalendar gPrime = new GregorianCalendar();
				gPrime.setTimeInMillis(startPrimeTime);

				hour = gPrime.get(GregorianCalendar.HOUR_OF_DAY);
				minute = gPrime.get(GregorianCalendar.MINUTE);
			}

			GregorianCalendar start = new GregorianCalendar();
			start.set(GregorianCalendar.HOUR_OF_DAY, hour);
			start.set(GregorianCalendar.MINUTE, minute);
			start.set(GregorianCalendar.SECOND, 0);
			start.set(GregorianCalendar.MILLISECOND, 0);

			int today = start.get(GregorianCalendar.DAY_OF_YEAR);

			if (intelli && !nextday)
			{
				result.add(new DatedLabel(getStringById(R.string.soon), new Date()));
				result.add(new DatedLabel(getStringById(R.string.prime), start.getTime()));
			}
			result.add(new DatedLabel(getStringById(R.string.now), new Date()));

			GregorianCalendar gc = new GregorianCalendar(getTimeZone());
			gc.set(GregorianCalendar.MINUTE, 0);
			gc.set(GregorianCalendar.SECOND, 0);
			gc.set(GregorianCalendar.MILLISECOND, 0);

			if(split_am_pm)
				gc.set(GregorianCalendar.HOUR, 0);

			// 336 hourly steps, i.e. 14 days, starting at the next full hour.
			for (int i = 0; i < 14 * 24; i++)
			{
				gc.add(GregorianCalendar.HOUR_OF_DAY, 1);

				if (i == 0)
					this.firstOverviewTime = gc.getTime();

				// In prime-time-only mode, hourly slots cover only the rest of today and tomorrow
				// before 04:00. In nextday mode there are no hourly slots.
				if ((!primetimeOnly || (gc.get(GregorianCalendar.DAY_OF_YEAR) == today
						|| (gc.get(GregorianCalendar.DAY_OF_YEAR) == today + 1 && gc.get(GregorianCalendar.HOUR_OF_DAY) < 4))) && !nextday)
				{
					result.add(new DatedLabel(EpgManager.getInstance(context).formatDate(gc.getTime(), true) + " "
							+ EpgDatabase.zonedTimeFormatOf().format(gc.getTime()), gc.getTime()));
				}

				if (intelli && gc.get(GregorianCalendar.HOUR_OF_DAY) == hour && (gc.get(GregorianCalendar.DAY_OF_YEAR) != today || nextday))
				{
					gc.set(GregorianCalendar.MINUTE, minute);
					result.add(new DatedLabel(EpgManager.getInstance(context).formatDate(gc.getTime(), true) + " " + getStringById(R.string.prime),
							gc.getTime()));
					// Resets the minute so the following hourly steps stay on full hours.
					gc.set(GregorianCalendar.MINUTE, 0);
				}
			}
		}

		return result;
	}

	public boolean moveFile(Activity activity, String sourceFile, String targetDir, boolean verbose)
	{
		boolean success = true;
		log("Singleton: Start moving file: "+sourceFile+" to "+targetDir, false, false, false);
		final Enigma2Client enigma2Client = Enigma2Client.getInstance();
		enigma2Client.lastResponse = "";

		//is file
		String source = sourceFile.substring(0, sourceFile.lastIndexOf("/")+1);

		// For "/hdd/movie/a.ts": source is "/hdd/movie/", ext is ".ts" and base becomes "a.", so
		// every file starting with "a." is moved (a.ts, a.ts.meta, a.eit). A path without a dot
		// throws here.
		String base = sourceFile.substring(sourceFile.lastIndexOf("/")+1);
		String ext = sourceFile.substring(sourceFile.lastIndexOf("."));
		base = base.replace(ext, ".");

		List<String> filesFound = new ArrayList<String>();
		if(!targetDir.endsWith("/"))
			targetDir += "/";

		FTPClient client = enigma2Client.connectFtp(true);

		if(client != null)
		{
			try
			{
				if(enigma2Client.canAccess(client.cwd(source)))
				{
					//Search all corresponding files and move them
					FTPFile[] files = client.listFiles(null);

					for (FTPFile file : files) 
					{
						if(!file.isDirectory() && enigma2Client.stripInvalidChars(file.getName()).startsWith(enigma2Client.stripInvalidChars(base)))
							filesFound.add(file.getName());
					}
					
					//Move all found files
					for(String f : filesFound)
					{
						String fromLocation = source + f;
						String toLocation = targetDir + f;
						
						log("Moving file: "+fromLocation +" -> " +toLocation, false, false, false);
						
						// RNFR must answer 3xx and RNTO 2xx. The first failure stops the loop, and
						// files already moved stay moved.
						if(FTPReply.isPositiveIntermediate(client.sendCommand(FTPCmd.RNFR.name(), fromLocation)))
						{
							if(FTPReply.isPositiveCompletion(client.sendCommand(FTPCmd.RNTO.name(), toLocation)))
							{
								//Success 
							}
							else
							{
								log("Rename failed", false, false, false);
								success = false;
								break;
							}
						}
						else
						{
							log("Rename failed", false, false, false);
							success = false;
							break;
						}
					}
					
					// Finding no matching file counts as failure.
					if(filesFound.size() <= 0)
						success=false;
				}
				else
				{
					success=false;
				}
			}
			catch (IOException e)
			{
				success=false;
			}
		}
		else
		{
			success=false;
		}
		log("Singleton: Move result " + Boolean.valueOf(success).toString(), false, false, false);
		return success;
	}

	public boolean sendRemoteCommand(Context context, SearchHit item, boolean showMsg, String cmdText)
	{
		if (item != null)
			log("Singleton: Remote control: " + item.name, false, false, false);
		else if(cmdText != null)
			log("Singleton: Remote control: " + cmdText, false, false, false);
		
		final Enigma2Client enigma2Client = Enigma2Client.getInstance();
		return enigma2Client.sendRemoteCommand(context, item, showMsg, cmdText);
	}
}
