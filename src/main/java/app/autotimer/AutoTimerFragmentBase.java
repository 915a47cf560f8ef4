/*
 * Shared editing logic for auto-timer screens: it fills the bouquet, service, filter, time-span
 * and date-span rows from the entry returned by getEntry(), attaches listeners that open pickers,
 * and writes picker results back into that entry. Pickers report back through callbacks keyed by a
 * target number, where 1 is the first step (start) and 2 the second (end). The start value is
 * buffered in a String field until the end arrives. The time span is kept in the entry's
 * search-text and channel-ref fields as time-format strings. Subclasses supply the entry and may
 * override allowsUnlimited.
 */
package app.autotimer;

import app.database.EpgDatabase;
import android.view.View;
import android.widget.TextView;

import app.backup.DatePickerFragment;
import app.backup.DateSelectionCallback;
import app.backup.DreamFragment;
import app.backup.TagSelectionDialog;
import app.backup.TimePickerFragment;
import app.backup.TimeSelectionCallback;
import app.dialogs.FilterEditDialog;
import app.dialogs.ItemSelectionListener;
import app.dialogs.TagEditorDialog;
import app.enigma.web.EpgManager;
import app.listeners2.TimerDialogFragment;
import app.listeners2.TimerListener;
import app.model2.Service2;
import app.model2.ServiceGroup;

import de.zenrotec.dreamepg.free.R;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AutoTimerFragmentBase extends TimerDialogFragment implements
        TimeSelectionCallback, DateSelectionCallback, TimerListener, ItemSelectionListener {

    /**
     * True from when onTimeChosen opens the end-time picker until an end time is chosen. While it
     * is true, no further end picker is opened.
     */
    public boolean dialogShown = false;
    /**
     * Start and end of the daily time span as time-format text. The start is buffered here between
     * the two pickers, and the end pre-fills the end picker.
     */
    public String timeSpanStart;
    public String timeSpanEnd;
    /**
     * The span's start and end dates, both as weekday-format text. Empty means not set.
     */
    public String startDateText;
    public String endDateText;

    /**
     * Builds parallel name and ref lists from the manager's bouquets and hands them to the click
     * listener. It then shows the entry's selected bouquet refs, translated to names and joined
     * with slashes. A ref with no matching bouquet shows as the raw ref, and an empty result shows
     * the no-bouquets text.
     */
    public void updateBouquets() {
        TextView tv = findTextView(R.id.textViewBouquets);
        List<ServiceGroup> bouquets = EpgManager.getInstance(DreamFragment.mainActivity).getBouquets();
        List<String> names = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (ServiceGroup b : bouquets) {
            names.add(b.name3);
            ids.add(b.ref);
        }
        tv.setOnClickListener(new BouquetsClickListener(this, names, ids));
        String text = EpgManager.joinWithSlash(mapNamesByKey(names, ids, getEntry().getBouquets()));
        if (text != null && text.length() != 0) {
            tv.setText(text);
        } else {
            tv.setText(R.string.autotimer_no_bouquets);
        }
    }

    /**
     * Refreshes both date texts from the entry, using an empty text for a missing date, then
     * redraws the row through updateDateSpan.
     */
    public void updateDateView() {
        TextView tv = findTextView(R.id.textViewDate);
        // The end time feeds endDateText and the start time feeds startDateText, matching how
        // onDateChosen writes them back.
        if (getEntry().getEndTime2() != null) {
            endDateText = EpgDatabase.weekdayDateFormat().format(getEntry().getEndTime2());
        } else {
            endDateText = "";
        }
        if (getEntry().getStartTime2() != null) {
            startDateText = EpgDatabase.weekdayDateFormat().format(getEntry().getStartTime2());
        } else {
            startDateText = "";
        }
        updateDateSpan();
        tv.setOnClickListener(new RemoveEntryClickListener(this));
    }

    /**
     * Refreshes both filter count texts, then attaches the listeners that open the include and
     * exclude filter editors.
     */
    public void updateFilterView() {
        TextView tvInclude = findTextView(R.id.textViewFilterInclude);
        TextView tvExclude = findTextView(R.id.textViewFilterExclude);
        updateFilterTexts();
        tvInclude.setOnClickListener(new IncludeFilterClickListener(this));
        tvExclude.setOnClickListener(new ExcludeFilterClickListener(this));
    }

    /**
     * Same pattern as updateBouquets, but over every service from getAllEvents, keyed by service
     * ref. Selected refs with no matching service show as themselves.
     */
    public void updateServiceView() {
        TextView tv = findTextView(R.id.textViewService);
        List<Service2> enigmaServices = EpgManager.getInstance(DreamFragment.mainActivity).getAllEvents();
        List<String> names = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (Service2 s : enigmaServices) {
            names.add(s.serviceName);
            ids.add(s.getServiceRef());
        }
        tv.setOnClickListener(new ServicesClickListener(this, names, ids));
        String text = EpgManager.joinWithSlash(mapNamesByKey(names, ids, getEntry().getServices()));
        if (text != null && text.length() != 0) {
            tv.setText(text);
        } else {
            tv.setText(R.string.autotimer_no_services);
        }
    }

    /**
     * Normalises the stored search text and channel ref by parsing them with the time format's
     * pattern and formatting them again. If either fails, including on null, the exception is only
     * logged. timeSpanStart may already be updated when only the end fails.
     */
    public void updateTimeSpanView() {
        TextView tv = findTextView(R.id.textViewTimeSpan);
        try {
            timeSpanStart = EpgDatabase.timeFormat().format(
                    DateUtils.parseDate(getEntry().getSearchText(), EpgDatabase.timeFormat().getPattern()));
            timeSpanEnd = EpgDatabase.timeFormat().format(
                    DateUtils.parseDate(getEntry().getChannelRef(), EpgDatabase.timeFormat().getPattern()));
        } catch (Exception e) {
            EpgManager.log("Parseexeption: " + getEntry().getSearchText(), false, false, false);
            EpgManager.log("Parseexeption: " + getEntry().getChannelRef(), false, false, false);
        }
        // Runs even after a parse failure, so the row is redrawn in every case.
        updateTimeSpan();
        tv.setOnClickListener(new StartTimeClickListener(this));
    }

    /**
     * Shows a span only when the entry reports a start time: start and end in the date format, or
     * the open-ended text when there is no end. An entry with an end date but no start still shows
     * as no date span. The remove button is visible only when a span is shown. It clears both
     * texts and both entry dates, then redraws the row.
     */
    public final void updateDateSpan() {
        TextView tv = findTextView(R.id.textViewDate);
        if (getEntry().hasStartTime()) {
            String startDate = EpgDatabase.dateFormat().format(getEntry().getStartTime2());

            if (getEntry().getEndTime2() != null) {
                String endDate = EpgDatabase.dateFormat().format(getEntry().getEndTime2());
                tv.setText(String.format(getString(R.string.autotimer_datespan_details), startDate,
                        endDate));
            } else {
                tv.setText(String.format(getString(R.string.autotimer_datespan_details2), startDate));
            }
            getContentView().findViewById(R.id.imageButtonRemoveDatespan).setVisibility(
                    View.VISIBLE);
            getContentView().findViewById(R.id.imageButtonRemoveDatespan).setOnClickListener(
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            endDateText = "";
                            startDateText = "";
                            getEntry().setEndTimeString(null);
                            getEntry().setStartTimeString(null);
                            updateDateSpan();
                        }
                    });
        } else {
            tv.setText(R.string.autotimer_no_datespan);
            getContentView().findViewById(R.id.imageButtonRemoveDatespan).setVisibility(
                    View.GONE);
        }
    }

    public void updateFilterTexts() {
        TextView tvInclude = findTextView(R.id.textViewFilterInclude);
        TextView tvExclude = findTextView(R.id.textViewFilterExclude);
        tvInclude.setText(getEntry().includeCountText(
                getString(R.string.autotimer_active_filter_include),
                getString(R.string.autotimer_active_filters_include),
                getString(R.string.autotimer_no_filter_include)));
        tvExclude.setText(getEntry().excludeCountText(
                getString(R.string.autotimer_active_filter_exclude),
                getString(R.string.autotimer_active_filters_exclude),
                getString(R.string.autotimer_no_filter_exclude)));
    }

    /**
     * Shows the span when the entry has search text, parsing both stored times again for display.
     * If either fails to parse, the previous text stays, but the remove button is still shown and
     * wired.
     */
    public final void updateTimeSpan() {
        TextView tv = findTextView(R.id.textViewTimeSpan);
        if (getEntry().hasSearchText()) {
            try {
                tv.setText(String
                        .format(getString(R.string.autotimer_timespan_details), EpgDatabase
                                        .timeFormat().format(DateUtils.parseDate(getEntry().getSearchText(), EpgDatabase.timeFormat()
                                                .getPattern())),
                                EpgDatabase.timeFormat().format(DateUtils.parseDate(getEntry().getChannelRef(), EpgDatabase.timeFormat()
                                        .getPattern()))));
            } catch (ParseException ignored) {
            }
            getContentView().findViewById(R.id.imageButtonRemoveTimeSpan).setVisibility(
                    View.VISIBLE);
            getContentView().findViewById(R.id.imageButtonRemoveTimeSpan).setOnClickListener(
                    new View.OnClickListener() {
                        // Clears both buffered times and both entry fields, then redraws, which
                        // hides this button again.
                        @Override public void onClick(View v) {
                            timeSpanEnd = "";
                            timeSpanStart = "";
                            getEntry().setSearchText(null);
                            getEntry().setChannelRef(null);
                            updateTimeSpan();
                        }
                    });
        } else {
            tv.setText(R.string.autotimer_no_timespan);
            getContentView().findViewById(R.id.imageButtonRemoveTimeSpan).setVisibility(
                    View.GONE);
        }
    }

    /**
     * The target is not checked, so any call clears both times in the fields and in the entry
     * before redrawing.
     */
    @Override public void onTimeSelectionChanged(int target) {
        // remove timeSpan
        timeSpanEnd = "";
        timeSpanStart = "";
        getEntry().setSearchText(null);
        getEntry().setChannelRef(null);
        updateTimeSpan();
    }

    @Override public void onDateSelectionChanged(int target) {
        // Only the end picker clears this way: the chosen start is kept and the end dropped,
        // giving an open-ended span. If startDateText fails to parse, the entry keeps both its old
        // dates.
        if (target == 2) {
            endDateText = "";
            try {
                getEntry().setStartTime2(EpgDatabase.weekdayDateFormat().parse(startDateText));
                getEntry().setEndTimeString(null);
            } catch (ParseException ignored) {
            }
            updateDateSpan();
        }
    }

    /**
     * Two-step flow. Target 1 buffers the start and opens the end picker, pre-filled from
     * timeSpanEnd. Target 2 buffers the end and only then writes both times into the entry. Each
     * chosen Date is formatted through a Calendar built with the time format's own zone and
     * locale.
     */
    @Override public void onTimeChosen(Date value, int target) {
        if (target == 1) {
            FastDateFormat f = EpgDatabase.timeFormat();
            Calendar cal = Calendar.getInstance(f.getTimeZone(), f.getLocale());
            cal.setTime(value);
            timeSpanStart = f.format(cal);

            TimePickerFragment newFragment = new TimePickerFragment();
            newFragment.callback = this;
            newFragment.title = getString(R.string.autotimer_timespan_end);
            newFragment.okLabel = getString(R.string.ok);
            newFragment.parseTime(timeSpanEnd);
            try {
                // dialogShown is reset only in the target 2 branch, so a repeated start callback
                // cannot stack a second end picker.
                if (!dialogShown) {
                    dialogShown = true;
                    newFragment.show(getFragmentManager(), "2");
                }
            } catch (Exception ignored) {
            }
        } else if (target == 2) {
            FastDateFormat f = EpgDatabase.timeFormat();
            Calendar cal = Calendar.getInstance(f.getTimeZone(), f.getLocale());
            cal.setTime(value);
            timeSpanEnd = f.format(cal);
            // The entry changes only here, after both times are known. Choosing a start alone
            // leaves the stored span untouched.
            getEntry().setSearchText(timeSpanStart);
            getEntry().setChannelRef(timeSpanEnd);
            updateTimeSpan();
            dialogShown = false;
        }
    }

    @Override public void onDateChosen(Date value, int target) {
        // Target 1 stores the start date in startDateText and then opens the end-date picker.
        if (target == 1) {
            FastDateFormat f = EpgDatabase.weekdayDateFormat();
            Calendar cal = Calendar.getInstance(f.getTimeZone(), f.getLocale());
            cal.setTime(value);
            startDateText = f.format(cal);

            try {
                DatePickerFragment dateFragment = new DatePickerFragment();
                dateFragment.callback = this;
                dateFragment.title = getString(R.string.autotimer_timespan_end);
                dateFragment.okLabel = getString(R.string.ok);
                // The unlimited button appears only when allowsUnlimited returns true, which the
                // base class always does.
                if (allowsUnlimited())
                    dateFragment.negativeLabel = getString(R.string.unlimited);
                // parseDate runs only when an end date text exists, so a first-time end picker
                // opens at its own default.
                if (endDateText != null && endDateText.length() > 0)
                    dateFragment.parseDate(endDateText);
                dateFragment.show(getFragmentManager(), "2");
            } catch (Exception ignored) {
            }
        } else if (target == 2) {
            FastDateFormat f = EpgDatabase.weekdayDateFormat();
            Calendar cal = Calendar.getInstance(f.getTimeZone(), f.getLocale());
            cal.setTime(value);
            // Within onDateChosen, only this branch changes the entry's dates. The start step
            // alone never does.
            endDateText = f.format(cal);
            try {
                // The end is written before the start. If startDateText fails to parse, the new end
                // is kept and the old start remains.
                getEntry().setEndDate(EpgDatabase.weekdayDateFormat().parse(endDateText));
                getEntry().setStartTime2(EpgDatabase.weekdayDateFormat().parse(startDateText));
            } catch (ParseException ignored) {
            }
            updateDateSpan();
        }
    }

    /**
     * Only target 1 clears. It drops both texts and both entry dates, so the row falls back to the
     * no-date-span text.
     */
    @Override public void onDateCleared(int target) {
        if (target == 1) {
            endDateText = "";
            startDateText = "";
            getEntry().setEndTimeString(null);
            getEntry().setStartTimeString(null);
            updateDateSpan();
        }
    }

    /**
     * Controls whether the end-date picker offers an unlimited button. The method is public and
     * not final, so subclasses can override it to return false.
     */
    public boolean allowsUnlimited() {
        return true;
    }

    /**
     * Opens the filter editor with this fragment as its manager. listId is passed both as the
     * dialog's line count and as its fragment tag. Exceptions while showing are swallowed.
     */
    public void showListDialog(List<AutoTimerFilter> filters, int listId, String title) {
        try {
            FilterEditDialog dialog = new FilterEditDialog();
            dialog.lineCount = listId;
            dialog.manager = this;
            dialog.title = title;
            dialog.existingFilters = filters;

            dialog.show(getFragmentManager(), String.valueOf(listId));
        } catch (Exception ignored) {
        }
    }

    /**
     * Target 0 replaces the include filters and target 1 the exclude filters. The existing list
     * object is cleared and refilled in place, so any holder of it sees the change. Other targets
     * are ignored.
     */
    @Override public void onListChanged(List<AutoTimerFilter> filters, int target) {
        if (target == 0) {
            getEntry().getIncludeFilters().clear();
            getEntry().getIncludeFilters().addAll(filters);
            updateFilterTexts();
        } else if (target == 1) {
            getEntry().getExcludeFilters().clear();
            getEntry().getExcludeFilters().addAll(filters);
            updateFilterTexts();
        }
    }

    /**
     * Target 1 stores services, target 2 bouquets and target 0 tags. The names are only displayed,
     * while serviceGroup holds what is saved.
     */
    @Override
    public void onListChanged(List<String> names, List<String> serviceGroup, int target) {
        if (target == 1) {
            String text = EpgManager.joinWithSlash(names);
            if (text != null && text.length() != 0) {
                findTextView(R.id.textViewService).setText(text);
            } else {
                findTextView(R.id.textViewService).setText(R.string.autotimer_no_services);
            }
            getEntry().setServices(serviceGroup);
        } else if (target == 2) {
            String text = EpgManager.joinWithSlash(names);
            if (text != null && text.length() != 0) {
                findTextView(R.id.textViewBouquets).setText(text);
            } else {
                findTextView(R.id.textViewBouquets).setText(R.string.autotimer_no_bouquets);
            }
            getEntry().setBouquets(serviceGroup);
        } else if (target == 0) {
            // A null or empty list, or one whose joined text is empty, shows the no-tags text.
            if (serviceGroup == null || serviceGroup.size() == 0 || EpgManager.joinWithSpace(serviceGroup).length() == 0) {
                findTextView(R.id.textViewTags).setText(DreamFragment.mainActivity.getString(R.string.no_tags_selected));
            } else {
                findTextView(R.id.textViewTags).setText(EpgManager.joinWithSpace(serviceGroup));
            }

            // Tags are saved as the entry's comment joined with spaces. TagsPickerClickListener
            // later splits this comment on single spaces to pre-select the tags.
            getEntry().setComment(EpgManager.joinWithSpace(serviceGroup));
        }
    }

    /**
     * Does nothing when selectionList is null. Mode 0 enables the tag editor, and modes 1 and 2
     * offer select-none with the editor off. In mode 0 with an empty selection list, the tag
     * editor dialog opens instead of the selection dialog. requestKey becomes the selection
     * dialog's tag.
     */
    public void showEditDialog(int requestKey, List<String> list, List<String> selectionList, List<String> selectedItems, int multipleSelection, int title) {
        if (selectionList != null) {
            try {
                TagSelectionDialog dialog = new TagSelectionDialog();
                dialog.titleResId = title;
                dialog.prefs = this;
                dialog.checkedMode = multipleSelection;
                // The dialog works on copies, so edits in it leave the caller's lists unchanged.
                dialog.availableTags = new ArrayList<String>(list);
                dialog.allTags = new ArrayList<String>(selectionList);
                dialog.setSelectedTags(new ArrayList<String>(selectedItems), true);
                if (multipleSelection == 0) {
                    dialog.setTagEditorEnabled(true);
                } else if (multipleSelection == 1 || multipleSelection == 2) {
                    dialog.selectNoneEnabled = true;
                    dialog.tagEditorEnabled = false;
                }

                if (multipleSelection == 0 && selectionList.size() == 0) {
                    TagEditorDialog tagEditor = new TagEditorDialog();
                    tagEditor.activity = DreamFragment.mainActivity;
                    tagEditor.show(getFragmentManager(), "fragment_tag_editor");
                } else {
                    dialog.show(getFragmentManager(), Integer.valueOf(requestKey).toString());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Translates each active key to its display name through the parallel names and keys lists,
     * and keeps a key that is not in keys as it is. Example: keys [a, b], names [One, Two], active
     * [b, x] gives [Two, x]. With duplicate keys, indexOf picks the first match.
     */
    public List<String> mapNamesByKey(List<String> names, List<String> keys, List<String> activeNames) {
        List<String> resultList = new ArrayList<String>();
        for (String key : activeNames) {
            String name = key;
            if (keys.contains(key)) {
                int idx = keys.indexOf(key);
                name = names.get(idx);
            }
            resultList.add(name);
        }

        return resultList;
    }

    /**
     * The auto-timer that the update methods read from and the picker callbacks write to.
     */
    public abstract AutoTimer getEntry();

    public abstract boolean hasTimeSpanSupport();
}
