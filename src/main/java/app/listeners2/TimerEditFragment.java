/*
 * Drives a screen for creating or editing a recording timer: onViewCreated fills the inflated
 * views from the shared static timer, pickers and list dialogs write their choices back through
 * the callback methods, and copyViewsToTimer reads the views back into the timer before validation
 * or saving. The static timer, originalTimer and addMode fields are shared by every instance and
 * must be set before the view is created, since both filling and saving read them. The expected
 * order is onCreateView, onViewCreated, user edits, then validateInput and checkTimerConflict
 * before saveTimer. Saving either queues an add task or a change task, or rewrites a disabled
 * timer directly in the local database.
 */
package app.listeners2;

import app.database.EpgDatabase;
import app.listeners.Preferences;
import android.app.FragmentManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.dialogs.TagEditorDialog;
import app.dialogs.TimerConflictDialog;
import app.tasks.BaseTask;
import app.tasks.TaskManager;
import app.tasks.TimerAddTask;
import app.tasks.TimerChangedAction;
import app.model2.EpgEvent;
import app.model2.EventPair;
import app.model2.Service2;
import app.enigma.web.EpgManager;
import app.backup.DateSelectionCallback;
import app.backup.DatePickerFragment;
import app.backup.DreamFragment;
import app.backup.TagSelectionDialog;
import app.backup.TimePickerFragment;
import app.backup.TimeSelectionCallback;
import org.apache.commons.lang3.time.DateUtils;

import de.zenrotec.dreamepg.free.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimerEditFragment extends TimerDialogFragment implements DateSelectionCallback, TimeSelectionCallback, TimerListener {
	/**
	 * Shared across all instances and created lazily by getTimer, so every fragment edits the same
	 * object until a caller replaces it.
	 */
	public static EpgEvent timer;
	/**
	 * Timer as it was before editing; copyViewsToTimer reads its startTime whenever rootView
	 * exists, so it must be non-null by then, and saveTimer uses it to find the stored timer.
	 */
	public static EpgEvent originalTimer;

	/**
	 * Selects add behaviour (padding, conflict check, add task) versus edit behaviour (description
	 * fallback, change task).
	 */
	public static boolean addMode = false;

	/**
	 * Filled by validateInput and returned as is by getErrors, so its contents reflect only the
	 * most recent validation.
	 */
	public List<String> messages = new ArrayList<>();
	public static boolean pendingFlag = false;

	@Override
	public String getRecordingPath() {
		return getTimer().streamUrl;
	}

	/**
	 * Returns false only when a conflict dialog was shown; the check runs only in add mode and
	 * when the check_timer_conflict preference, default true, is on.
	 */
	public boolean checkTimerConflict() {
		boolean result = true;
		boolean check = Preferences.getInstance(DreamFragment.mainActivity).getPrefs().getBoolean(Preferences.getInstance(DreamFragment.mainActivity).spn("check_timer_conflict"), true);

		if (check) {
			if (addMode) {
				int tunerCount = 0;

				// Tuner count comes from tuner_count, but a positive number_tuners overrides it;
				// with zero tuners the check is skipped.
				tunerCount = Preferences.peekInstance().getInt2("tuner_count", 0);

				if (Preferences.getInstance(DreamFragment.mainActivity).getInt2("number_tuners", 0) > 0) {
					tunerCount = Preferences.getInstance(DreamFragment.mainActivity).getInt2("number_tuners", 0);
				}

				if (tunerCount > 0) {
					Cursor c = EpgManager.getInstance(DreamFragment.mainActivity).database.getTimerCursorForEvent(getTimer());

					if (c != null) {

						try {
							// Counting distinct services: with 2 tuners and rows on services A and
							// B, a new timer on C gives {C, A, B}, size 3 > 2, a conflict; rows on
							// A and A with a new timer on A give size 1, no conflict.
							if (c.getCount() >= tunerCount) {
								List<String> timerServiceRefs = new ArrayList<String>();

								// The new timer's own service is seeded first so rows on the same
								// service do not add to the count.
								timerServiceRefs.add(getTimer().getServiceRef());

								c.moveToFirst();

								while (!c.isAfterLast()) {
									String serviceRef = c.getString(c.getColumnIndex("serviceref"));

									if (!timerServiceRefs.contains(serviceRef)) {
										timerServiceRefs.add(serviceRef);
									}

									c.moveToNext();
								}

								if (timerServiceRefs.size() > tunerCount) {
									FragmentManager fm = DreamFragment.mainActivity.getFragmentManager();

									try {
										TimerConflictDialog conflictDialog = new TimerConflictDialog();
										conflictDialog.activity = DreamFragment.mainActivity;
										conflictDialog.showIgnore = true;
										conflictDialog.conflictSource = getTimer();

										conflictDialog.show(fm, "fragment_conflict_dialog");
									} catch (Exception e) {
										return true;
									}

									result = false;
								}
							}

						} finally {
							c.close();
						}

					} // if
				} // if
			} // if
		}

		return result;
	}

	/**
	 * Copies the views into the timer first, so the service check and any later save see what the
	 * user typed; returns true when no message was collected.
	 */
	public boolean validateInput() {
		copyViewsToTimer();

		messages.clear();

		// Title is checked only when the view and its title field exist; the service reference is
		// checked regardless.
		if (rootView != null) {
			if (rootView.findViewById(R.id.editTextTitleToolbar) != null) {
				String text = ((EditText) rootView.findViewById(R.id.editTextTitleToolbar)).getText().toString();

				if ((text == null) || (text.trim().length() == 0)) {
					messages.add(getResources().getString(R.string.title).replace(":", "") + " " + getResources().getString(R.string.autotimer_consistency_empty));
				}
			}
		}

		if ((getTimer().getServiceRef() == null) || (getTimer().getServiceRef().length() == 0)) {
			messages.add(getResources().getString(R.string.choose_service_title).replace(":", "") + " " + getResources().getString(R.string.choose_service_msg));
		}

		return (messages.size() == 0);
	}

	public List<String> getErrors() {
		return messages;
	}

	/**
	 * Never returns null: a blank EpgEvent is created and stored in the shared static field on
	 * first use.
	 */
	public final EpgEvent getTimer() {
		if (timer == null) {
			timer = new EpgEvent();
		}

		return timer;
	}

	public static EpgEvent timerOf(TimerEditFragment fragment) {
		return fragment.getTimer();
	}

	/**
	 * Does nothing before onCreateView has set rootView; otherwise every edited field is written
	 * into the timer.
	 */
	public void copyViewsToTimer() {
		String text = null;

		if (rootView != null) {

			Switch switchTimerState = (Switch) rootView.findViewById(R.id.switchTimerState);

			// A checked state switch stores resume as "0", unchecked as "1".
			if (switchTimerState.isChecked()) {
				getTimer().resume = "0";
			} else {
				getTimer().resume = "1";
			}

			text = ((EditText) rootView.findViewById(R.id.editTextTitleToolbar)).getText().toString();
			getTimer().setName(text);

			String description = ((EditText) rootView.findViewById(R.id.editTextDescription)).getText().toString();
			getTimer().setShortName(description);
			getTimer().setSubtitle("");

			Calendar ss = new GregorianCalendar();
			Calendar st = new GregorianCalendar();

			// Date and time come from separate views parsed with the display patterns and are
			// merged into one calendar with seconds and milliseconds cleared, e.g. the date view
			// and "20:13" give that day at 20:13:00.000.
			try {
				ss.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewStartDate)).getText().toString(), EpgDatabase.weekdayLongFormat().getPattern()));
				st.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewStartTime)).getText().toString(), EpgDatabase.localTimeFormat().getPattern()));

				ss.set(Calendar.HOUR_OF_DAY, st.get(Calendar.HOUR_OF_DAY));
				ss.set(Calendar.MINUTE, st.get(Calendar.MINUTE));
				ss.set(Calendar.SECOND, 0);
				ss.set(Calendar.MILLISECOND, 0);
			} catch (ParseException e1) {
				EpgManager.logError("Error converting start date", e1);
			}

			Calendar se = new GregorianCalendar();
			Calendar et = new GregorianCalendar();

			try {
				se.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewEndDate)).getText().toString(), EpgDatabase.weekdayLongFormat().getPattern()));
				et.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewEndTime)).getText().toString(), EpgDatabase.localTimeFormat().getPattern()));

				se.set(Calendar.HOUR_OF_DAY, et.get(Calendar.HOUR_OF_DAY));
				se.set(Calendar.MINUTE, et.get(Calendar.MINUTE));
				se.set(Calendar.SECOND, 0);
				se.set(Calendar.MILLISECOND, 0);

			} catch (ParseException e1) {
				EpgManager.logError("Error converting end date", e1);
			}

			getTimer().setStartTime(ss.getTime());
			getTimer().setEndTime(se.getTime());

			// The VPS switch maps to live and the secure-mode switch to the inverse of expired,
			// matching how onViewCreated sets these switches.
			getTimer().live = ((Switch) rootView.findViewById(R.id.switchVPS)).isChecked();
			getTimer().expired = !((Switch) rootView.findViewById(R.id.switchVPSSecureMode)).isChecked();

			getTimer().lastUsed = originalTimer.startTime;
		} // if
	} // method

	/**
	 * Reads the views first so the task or database write carries the latest edits, then resets
	 * the action bar whichever branch ran.
	 */
	public void saveTimer() {
		copyViewsToTimer();

		if (addMode) {
			TaskManager.getInstance(DreamFragment.mainActivity).addTask(new TimerAddTask("Add timer", BaseTask.TaskPriority.HIGH, getTimer(), false));
		} else {
			// In edit mode the stored timer for the original event decides the path; a disabled
			// one is replaced locally instead of being sent as a change task.
			TimerItem foundByDisabled = EpgManager.getInstance(DreamFragment.mainActivity).findTimerForEvent(originalTimer);

			if ((foundByDisabled != null) && foundByDisabled.isDisabled()) {
				ArrayList<TimerItem> timerItems = new ArrayList<>();
				// The old record is deleted before the edited copy, marked with state "-100", is
				// saved, then timers are reloaded and listeners are told the state changed.
				TimerItem ti = new TimerItem(getTimer());
				ti.setState("-100");
				timerItems.add(ti);
				EpgManager.getInstance(DreamFragment.mainActivity).database.deleteTimer(foundByDisabled.toRecord());
				EpgManager.getInstance(DreamFragment.mainActivity).database.saveTimers(timerItems, true, false, Preferences.getInstance(DreamFragment.mainActivity).getCustomProfileId());
				EpgManager.getInstance(DreamFragment.mainActivity).refreshTimers();
				EpgManager.getInstance(DreamFragment.mainActivity).notifyListeners("TIMER_STATE_CHANGED", new EventPair(null, getTimer()));
			} else {
				TaskManager.getInstance(DreamFragment.mainActivity).addTask(new TimerChangedAction("Change timer", BaseTask.TaskPriority.HIGH, getTimer(), originalTimer, false, false));

				List<String> services = new ArrayList<String>();

	            if (getTimer() != null) {
	                services.add(getTimer().getServiceRef());
	            }

	            if (originalTimer != null) {
	                if (!services.contains(originalTimer.getServiceRef())) {
	                    services.add(originalTimer.getServiceRef());
	                }
	            }
			}
		}

		DreamFragment.mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		DreamFragment.mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		DreamFragment.mainActivity.getSupportActionBar().setTitle("");
	}

	/**
	 * The request number becomes the dialog tag and comes back to onTimeChosen, which uses it as a
	 * view id, so callers pass the id of the time TextView to update.
	 */
	public void showTextDialog(String initialText, int requestNumber) {
		TimePickerFragment dialogFragment = new TimePickerFragment();
		dialogFragment.callback = this;
		dialogFragment.parseTime(initialText);

		dialogFragment.show(getFragmentManager(), ((Integer)(requestNumber)).toString());
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public TextView findTextView(int id) {
		return ((TextView)getContentView().findViewById(id));
	}

	@Override
	public EpgEvent getSelectedEvent() {
		return getTimer();
	}

	/**
	 * Always holds exactly one element, because getTimer never returns null.
	 */
	@Override
	public List<EpgEvent> getEvents() {
		List<EpgEvent> resultList = new ArrayList<EpgEvent>();

		if (getTimer() != null) {
			resultList.add(getTimer());
		}

		return resultList;
	}

	/**
	 * Set only in onCreateView; methods that read views through it need the view to exist.
	 */
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = null;

		result = inflater.inflate(R.layout.fragment_timer_edit, container, false);
		rootView = result;

		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Fill views with timer contents:
		EditText editTextTitle = (EditText) rootView.findViewById(R.id.editTextTitleToolbar);

		if (getTimer() != null) {
			editTextTitle.setText(getTimer().getDisplayName());
		}
		// Database event for the timer, used below as the description fallback and handed to the
		// description clear listener.
		EpgEvent currentEvent = EpgManager.getInstance(DreamFragment.mainActivity).database.getCurrentEvent(getTimer());

		EditText editTextDescription = (EditText) rootView.findViewById(R.id.editTextDescription);

		String description = getTimer().getShortDescription();
		// In edit mode an empty or "N/A" description is replaced by the current event's short
		// description.
		if (!addMode && (currentEvent != null)) {
			if ((description.length() == 0) || "N/A".equals(description)) {
				description = currentEvent.getShortDescription();
			}
		}

		editTextDescription.setText(description);

		final ImageView imageViewDescription = (ImageView) rootView.findViewById(R.id.imageButtonDescription);

		if (imageViewDescription != null) {
		    imageViewDescription.setOnClickListener(new ClearTextClickListener(this, currentEvent, editTextDescription));
	    } // if

		final Switch switchTimerState = (Switch) rootView.findViewById(R.id.switchTimerState);
		// The state switch is checked when the timer is not recording, which copyViewsToTimer
		// turns into resume "0".
		switchTimerState.setChecked(!getTimer().isRecording());

		Calendar ss = GregorianCalendar.getInstance();

		// Add mode pads the times: start minus timer_before minutes (default 2), end plus
		// timer_after minutes (default 7), so an event from 20:15 to 21:00 becomes 20:13 to 21:07.
		if (addMode) {
			Calendar newStartDate = GregorianCalendar.getInstance();

			if (getTimer().startTime != null) {
				newStartDate.setTime(getTimer().startTime);
			}

			Calendar newEndDate = GregorianCalendar.getInstance();

			if (getTimer().endTime != null) {
				newEndDate.setTime(getTimer().endTime);
			}

			ss.setTime(newStartDate.getTime());

			// A failing preference read is only logged, leaving the unpadded times in place.
			try {
				newStartDate.add(Calendar.MINUTE, (Preferences.getInstance(DreamFragment.mainActivity).getInt2("timer_before", 2)) * -1);
				newEndDate.add(Calendar.MINUTE, Preferences.getInstance(DreamFragment.mainActivity).getInt2("timer_after", 7));
			} catch (Exception e2) {
				EpgManager.log(e2.getMessage(), false, false, false);
			}

			getTimer().setStartTime(newStartDate.getTime());
			getTimer().setEndTime(newEndDate.getTime());
		} // if

		final TextView textViewStartTime = findTextView(R.id.textViewStartTime);
		final TextView textViewEndTime = findTextView(R.id.textViewEndTime);
		final TextView textViewStartDate = findTextView(R.id.textViewStartDate);
		final TextView textViewEndDate = findTextView(R.id.textViewEndDate);

        // Fill start + end time:
		if (getTimer() != null) {
			// Start and end views are filled only when the timer has those times; otherwise they
			// keep the layout's text, and later parsing of them may fail.
			if (getTimer().startTime != null) {
				textViewStartTime.setText(EpgDatabase.localTimeFormat().format(getTimer().startTime));
				textViewStartDate.setText(EpgDatabase.weekdayLongFormat().format(getTimer().startTime));
			}
		}

		textViewStartTime.setOnClickListener(new StartTimeClickListener(this, textViewStartTime));

		if (getTimer() != null) {
			if (getTimer().endTime != null) {
				textViewEndTime.setText(EpgDatabase.localTimeFormat().format(getTimer().endTime));
				textViewEndDate.setText(EpgDatabase.weekdayLongFormat().format(getTimer().endTime));
			}
		}

		textViewEndTime.setOnClickListener(new EndTimeClickListener(this, textViewEndTime));

        // Fill start + end date:
		textViewStartDate.setOnClickListener(new StartDateClickListener(this, textViewStartDate));
		textViewEndDate.setOnClickListener(new EndDateClickListener(this, textViewEndDate));

        // Fill service:
        final TextView textViewService = findTextView(R.id.textViewService);
        Service2 ss2 = getTimer().toService();

        // Shows the service name stored in eventUrl, or a hint when none is set yet;
        // onServiceChosen later fills both eventUrl and serviceRef.
        if ((ss2.getEventUrl() != null) && (ss2.getEventUrl().length() > 0)){
            textViewService.setText(getTimer().toService().getEventUrl());
        } else {
            textViewService.setText(DreamFragment.mainActivity.getString(R.string.hint_choose_service));
        }

		textViewService.setOnClickListener(new DefaultChannelClickListener(this));

        // Fill location:
        final TextView textViewLocation = (TextView) findTextView(R.id.textViewLocation);

		String recPath = getTimer().streamUrl;

		// Null, empty, "None" or a path that normalizes to nothing all show the default location
		// text.
		if ((recPath == null) || (recPath.length() == 0) || recPath.equalsIgnoreCase("None") || (normalizePath(recPath).length() == 0)) {
			textViewLocation.setText(R.string.location_default_long);
		} else {
			textViewLocation.setText(normalizePath(recPath));
		}

		textViewLocation.setOnClickListener(new ViewClickListener(this));

        // Fill afterEvent:
        final TextView textViewAfter = (TextView) findTextView(R.id.textViewAfter);
        String[] afterEvents = getResources().getStringArray(R.array.spinner_values_afterevent);

        // The after-event choice is stored in the age limit field: "0" shows entry 3, "1" entry 1,
        // "2" entry 2, "3" entry 0; any other value leaves the view text unchanged.
        if ("0".equals(getTimer().getAgeLimit())) {
            textViewAfter.setText(afterEvents[3]);
        } else if ("1".equals(getTimer().getAgeLimit())) {
            textViewAfter.setText(afterEvents[1]);
        } else if ("2".equals(getTimer().getAgeLimit())) {
            textViewAfter.setText(afterEvents[2]);
        } else if ("3".equals(getTimer().getAgeLimit())) {
            textViewAfter.setText(afterEvents[0]);
        }

		textViewAfter.setOnClickListener(new AfterEventDialogClickListener(this, afterEvents, textViewAfter));

        // Fill recordType:
        final TextView textViewType = (TextView) findTextView(R.id.textViewType);
        String[] recordTypes = getResources().getStringArray(R.array.spinner_values_recordtype);

        // Record type is derived in order: pin "1" shows entry 2, otherwise channel number "1"
        // shows entry 1, otherwise entry 0.
        if ("1".equals(getTimer().pin)) {
            textViewType.setText(recordTypes[2]);
        } else if ("1".equals(getTimer().getChannelNo())) {
            textViewType.setText(recordTypes[1]);
        } else {
            textViewType.setText(recordTypes[0]);
        }

		textViewType.setOnClickListener(new RecordTypeDialogClickListener(this, recordTypes, textViewType));

        // Fill repeat days:
        final List<String> repeatDays = new ArrayList<>();
        repeatDays.add(getResources().getString(R.string.monday));
        repeatDays.add(getResources().getString(R.string.tuesday));
        repeatDays.add(getResources().getString(R.string.wednesday));
        repeatDays.add(getResources().getString(R.string.thursday));
        repeatDays.add(getResources().getString(R.string.friday));
        repeatDays.add(getResources().getString(R.string.saturday));
        repeatDays.add(getResources().getString(R.string.sunday));

        final TextView textViewRepeat = findTextView(R.id.textViewRepeat);

        List<String> selectedRepeatDays = new ArrayList<>();

        // Repeat days are a bitmask with Monday as bit value 1 up to Sunday as 64; for example 5 =
        // 1 + 4 selects Monday and Wednesday, and onListChanged builds the same mask.
        int repeatedDays = getTimer().getRepeatedInt();

        if (repeatedDays > 0) {
            if ((repeatedDays & 1) == 1) {
                selectedRepeatDays.add(getResources().getString(R.string.monday));
            }

            if ((repeatedDays & 2) == 2) {
                selectedRepeatDays.add(getResources().getString(R.string.tuesday));
            }

            if ((repeatedDays & 4) == 4) {
                selectedRepeatDays.add(getResources().getString(R.string.wednesday));
            }

            if ((repeatedDays & 8) == 8) {
                selectedRepeatDays.add(getResources().getString(R.string.thursday));
            }

            if ((repeatedDays & 16) == 16) {
                selectedRepeatDays.add(getResources().getString(R.string.friday));
            }

            if ((repeatedDays & 32) == 32) {
                selectedRepeatDays.add(getResources().getString(R.string.saturday));
            }

            if ((repeatedDays & 64) == 64) {
                selectedRepeatDays.add(getResources().getString(R.string.sunday));
            }

            // A mask with none of the seven bits set, for example 128, yields no day names and
            // falls back to the no-repeat text.
            if (selectedRepeatDays.size() > 0) {
                textViewRepeat.setText(EpgManager.joinWithSpace(selectedRepeatDays));
            } else {
                textViewRepeat.setText(R.string.no_repeating_timer);
            }
        } else {
            textViewRepeat.setText(R.string.no_repeating_timer);
        }

		textViewRepeat.setOnClickListener(new RepeatClickListener(this, repeatDays, selectedRepeatDays));

        // Fill tags:
        final TextView textViewTags = (TextView) findTextView(R.id.textViewTags);

		// Tags are kept as one space-joined string in the genre field; a blank one shows the
		// no-tags text.
		if (getTimer().getGenre().trim().length() == 0) {
			textViewTags.setText(DreamFragment.mainActivity.getString(R.string.no_tags_selected));
		} else {
			textViewTags.setText(getTimer().getGenre());
		}

		textViewTags.setOnClickListener(new TagsClickListener(this));

        // Show VPS (if enabled)
        boolean tv = Preferences.getInstance(DreamFragment.mainActivity).getPrefs().getBoolean(Preferences.getInstance(DreamFragment.mainActivity).spn("check_timer_vps"), false);

		if (tv) {
			if ((EpgManager.getInstance(DreamFragment.mainActivity).getVpsServices().contains(getTimer().getServiceRef())) && addMode) {
				getTimer().live = true;
			}

			rootView.findViewById(R.id.vpsSeparator).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.linearLayoutVPS).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.vpsSeparator).setVisibility(View.GONE);
			rootView.findViewById(R.id.linearLayoutVPS).setVisibility(View.GONE);
		}

        final Switch switchVPS = (Switch) rootView.findViewById(R.id.switchVPS);
        // Both switches are derived from isRepeating, and secure mode additionally requires
        // expired to be false.
        switchVPS.setChecked(getTimer().isRepeating());

        final Switch switchVPSSecureMode = (Switch) rootView.findViewById(R.id.switchVPSSecureMode);
        switchVPSSecureMode.setChecked(getTimer().isRepeating() && !getTimer().expired);

        switchVPS.setOnCheckedChangeListener(new VpsCheckedListener(this, switchVPSSecureMode));
	} // method

	/**
	 * Despite its name, opens a date picker; the request number is the tag that returns to
	 * onDateChosen as the view id to update.
	 */
	public void showDescriptionDialog(String description, int requestNumber) {
		DatePickerFragment dialogFragment = new DatePickerFragment();
		dialogFragment.callback = this;
		dialogFragment.parseDate(description);

		dialogFragment.show(getFragmentManager(), ((Integer)(requestNumber)).toString());
	}

	@Override
	public void finishAction() {
	}

	@Override
	public void reloadBouquet() {
	}

	@Override
	public void onDateCleared(int viewId) {
	}

	@Override
	public void onDateSelectionChanged(int viewId) {
	}

	/**
	 * The label shows the normalized path or the default text, while the timer stores the
	 * unnormalized argument in streamUrl.
	 */
	@Override
	public void setRecordingPath(String recPath) {
		TextView textView = findTextView(R.id.textViewLocation);

		if ((recPath == null) || (recPath.length() == 0) || (normalizePath(recPath).length() == 0)) {
			textView.setText(R.string.location_default_long);
		} else {
			textView.setText(normalizePath(recPath));
		}

		getTimer().setStreamUrl(recPath);
	}

	/**
	 * Choosing the start date keeps the end after it by moving the end; choosing the end date
	 * takes the else branch of adjustEndTime, moving the start.
	 */
	@Override
	public void onDateChosen(Date date, int viewId) {
		TextView view = (TextView) rootView.findViewById(viewId);

		if (date != null) {
			view.setText(EpgDatabase.weekdayLongFormat().format(date));
		}

		adjustEndTime((R.id.textViewStartDate == viewId), false);
	}

	/**
	 * Reparses all four date and time views and acts only when the end is strictly before the
	 * start; equal times are left alone, and any parse or lookup error stops without changing a
	 * view.
	 */
	public final void adjustEndTime(boolean adjustStart, boolean adjustEnd) {
		try {
			GregorianCalendar startDate = new GregorianCalendar();
			GregorianCalendar startTime = new GregorianCalendar();
			GregorianCalendar endDate = new GregorianCalendar();
			GregorianCalendar endTime = new GregorianCalendar();

			startDate.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewStartDate)).getText().toString(), EpgDatabase.weekdayLongFormat().getPattern()));
			startTime.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewStartTime)).getText().toString(), EpgDatabase.localTimeFormat().getPattern()));

			startDate.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
			startDate.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));

			endDate.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewEndDate)).getText().toString(), EpgDatabase.weekdayLongFormat().getPattern()));
			endTime.setTime(DateUtils.parseDate(((TextView) rootView.findViewById(R.id.textViewEndTime)).getText().toString(), EpgDatabase.localTimeFormat().getPattern()));

			endDate.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
			endDate.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));

			// adjustStart sets the end to start plus two hours, with the date rolled forward when
			// the start hour is 22 or later, e.g. a start of Monday 22:30 gives an end of Tuesday
			// 00:30 and 21:00 gives 23:00 the same day.
			if (endDate.before(startDate)) {
				if (adjustStart) {
					// Increase end date and time:
					if (startTime.get(Calendar.HOUR_OF_DAY) >= 22) {
						startDate.add(Calendar.DAY_OF_YEAR, 1);
					}

					startTime.add(Calendar.HOUR_OF_DAY, 2);

					((TextView) rootView.findViewById(R.id.textViewEndDate)).setText(EpgDatabase.weekdayLongFormat().format(startDate));
					((TextView) rootView.findViewById(R.id.textViewEndTime)).setText(EpgDatabase.localTimeFormat().format(startTime));
				} else if (adjustEnd) {
					// Move the end date to the day after the start date:
					startDate.add(Calendar.DAY_OF_YEAR, 1);

					((TextView) rootView.findViewById(R.id.textViewEndDate)).setText(EpgDatabase.weekdayLongFormat().format(startDate));
				} else {
					// Reduce start date and time:
					if (endTime.get(Calendar.HOUR_OF_DAY) <= 2) {
						endDate.add(Calendar.DAY_OF_YEAR, -1);
					}

					endTime.add(Calendar.HOUR_OF_DAY, -2);

					((TextView) rootView.findViewById(R.id.textViewStartDate)).setText(EpgDatabase.weekdayLongFormat().format(endDate));
					((TextView) rootView.findViewById(R.id.textViewStartTime)).setText(EpgDatabase.localTimeFormat().format(endTime));
				}
			}
		} catch (Exception e1) {
			// Nothing, just don't adjust the end time.
		}
	}

	@Override
	public String getTitle() {
		return DreamFragment.mainActivity.getString(R.string.timer_edit);
	}

	/**
	 * Writes the preference to the current profile and mirrors it on the switch; setChecked also
	 * fires the switch's checked-change listener set in onViewCreated.
	 */
	public void setVpsEnabled(boolean enabled) {
		Preferences.getInstance(DreamFragment.mainActivity).putProfileBoolean("check_timer_vps", enabled);
		Switch vpsView = (Switch) rootView.findViewById(R.id.switchVPS);
		vpsView.setChecked(enabled);
	}

	/**
	 * Storing serviceRef here is what lets validateInput's service check pass afterwards.
	 */
	@Override
	public void onServiceChosen(Service2 ss2) {
		getTimer().setEventUrl(ss2.getEventUrl());
		getTimer().setServiceRef(ss2.getServiceRef());

		findTextView(R.id.textViewService).setText(ss2.getEventUrl());
	}

	/**
	 * requestNumber is the id of the time view that opened the picker; for the start view
	 * adjustStart wins, and for the end view adjustEnd applies.
	 */
	@Override
	public void onTimeChosen(Date time, int requestNumber) {
		TextView view = (TextView) rootView.findViewById(requestNumber);

		if (time != null) {
			view.setText(EpgDatabase.localTimeFormat().format(time));
		}

		adjustEndTime((R.id.textViewStartTime == requestNumber ? true : false), true);
	}

	@Override
	public void onTimeSelectionChanged(int requestNumber) {
	}

	/**
	 * A null item list does nothing; mode 0 is the tag mode with the editor enabled, and with no
	 * tags at all it opens the tag editor instead of the selection dialog.
	 */
	public void showSelectionDialog(final int requestNumber, List<String> allItems, List<String> selectedItems, int mode) {
		if (allItems != null) {
			try {
				TagSelectionDialog dialogFragment = new TagSelectionDialog();

				dialogFragment.callback = this;
				dialogFragment.checkedMode = mode;
				dialogFragment.allTags = allItems;
				dialogFragment.setSelectedTags(selectedItems, true);

				if (mode == 0) {
					dialogFragment.setTagEditorEnabled(true);
				}

				if ((mode == 0) && (allItems.size() == 0)) {
					TagEditorDialog tagEditor = new TagEditorDialog();
					tagEditor.activity = DreamFragment.mainActivity;
					tagEditor.show(getFragmentManager(), "fragment_tag_editor");
				} else {
					dialogFragment.show(getFragmentManager(), ((Integer)(requestNumber)).toString());
				}
			} catch (Exception e) {
				// Never mind...
			}
		}
	}

	@Override
	public void onListChanged(List<String> items, List<String> selectedItems, int requestCode) {
		// Request code 0 carries tags, stored space-joined in genre; request code 1 carries repeat
		// days, which must be a non-null list.
		if (requestCode == 0) {
			if ((selectedItems != null) && (selectedItems.size() != 0) && (EpgManager.joinWithSpace(selectedItems).length() != 0)) {
				findTextView(R.id.textViewTags).setText(EpgManager.joinWithSpace(selectedItems));
			} else {
				findTextView(R.id.textViewTags).setText(DreamFragment.mainActivity.getString(R.string.no_tags_selected));
			}

			getTimer().genre = EpgManager.joinWithSpace(selectedItems);
		} else if (requestCode==1) {
            if (selectedItems.size() > 0)
                findTextView(R.id.textViewRepeat).setText(EpgManager.joinWithSpace(selectedItems));
            else {
                findTextView(R.id.textViewRepeat).setText(R.string.no_repeating_timer);
            }

            // Rebuilds the bitmask from the day names, e.g. Monday and Friday give 1 + 16 = 17,
            // stored as the string "17" in duration.
            int recurringDays = 0;

            if (selectedItems.contains(getResources().getString(R.string.monday))) {
                recurringDays++;
            }

            if (selectedItems.contains(getResources().getString(R.string.tuesday))) {
                recurringDays += 2;
            }

            if (selectedItems.contains(getResources().getString(R.string.wednesday))) {
                recurringDays += 4;
            }

            if (selectedItems.contains(getResources().getString(R.string.thursday))) {
                recurringDays += 8;
            }

            if (selectedItems.contains(getResources().getString(R.string.friday))) {
                recurringDays += 16;
            }

            if (selectedItems.contains(getResources().getString(R.string.saturday))) {
                recurringDays += 32;
            }

            if (selectedItems.contains(getResources().getString(R.string.sunday))) {
                recurringDays += 64;
            }

			getTimer().duration = ""+recurringDays;
		}
	}
}
