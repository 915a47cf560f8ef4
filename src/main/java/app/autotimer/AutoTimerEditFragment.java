/*
 * Shows and edits one auto-timer held in the static settings field. onCreateView inflates the
 * layout into rootView, then onViewCreated copies settings into the title, search text, switches
 * and picker labels and attaches the click listeners. Those listeners and their dialog callbacks
 * write straight into settings and call the static refresh helpers to redraw the max-length,
 * max-count and offset labels. collectSettings copies the text fields and switches back into the
 * same object, and validateInput collects messages for an empty title or search text. Because
 * settings is static, every instance shares one object, and it must be set before the view is
 * built.
 */
package app.autotimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.backup.DreamFragment;
import app.model2.EpgEvent;
import app.model2.Service2;
import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class AutoTimerEditFragment extends AutoTimerFragmentBase {

	/**
	 * Messages from the last validateInput call. The list is cleared at the start of each call,
	 * and getErrors returns this same list.
	 */
	public List<String> errors = new ArrayList<>();
	public View rootView;
	/**
	 * Static, so the read-only state is shared by every instance; isReadOnly() and
	 * hasTimeSpanSupport read it.
	 */
	public static boolean isReadOnly, isLoaded;
	/**
	 * Only read in this class, by isDirty and hasTimeSpanSupport; nothing here sets it.
	 */
	public boolean dirty;

	/**
	 * The entry being edited, reached through this static field by the dialog listeners, which
	 * write to it directly. It must be non-null before onViewCreated, because that method, the
	 * label updaters and collectSettings all dereference it.
	 */
	public static AutoTimer settings, defaultSettings;

	/**
	 * Static entry points for the dialog listeners. Each one redraws a group of labels on the
	 * fragment passed in, after a listener has changed settings.
	 */
	public static void refreshMaxLength(AutoTimerEditFragment self) {
		self.updateMaxLengthLabel();
	}

	public static void refreshMaxCount(AutoTimerEditFragment self) {
		self.updateMaxCountLabel();
	}

	public static void refreshOffsets(AutoTimerEditFragment self) {
		self.updateOffsetLabels();
	}

	@Override
	public String getRecordingPath() {
		// The recording location is kept in the bouquet-name field of settings, and
		// setRecordingPath writes the same field.
		return settings.getBouquetName();
	}

	@Override
	public AutoTimer getEntry() {
		return settings;
	}

	@Override
	public boolean hasTimeSpanSupport() {
		// True when either flag is set. onViewCreated uses it to decide whether an empty channel
		// name is replaced by the entry's name in the search field.
		return dirty || isReadOnly;
	}

	public boolean validateInput() {
		// Cleared first, so messages from an earlier call do not pile up.
		errors.clear();

		String name = ((EditText) rootView.findViewById(R.id.editTextTitleToolbar)).getText().toString();
		if (name == null || name.trim().length() == 0) {
			// All colons are removed from the label before a space and the empty message are
			// appended, so a label "X:" gives "X" followed by the message.
			errors.add(getAppResources().getString(R.string.title).replace(":", "") + " " + getAppResources().getString(R.string.autotimer_consistency_empty));
		}

		String channel = ((EditText) rootView.findViewById(R.id.editTextMatch)).getText().toString();
		if (channel == null || channel.trim().length() == 0) {
			errors.add(getAppResources().getString(R.string.autotimer_search).replace(":", "") + " " + getAppResources().getString(R.string.autotimer_consistency_empty));
		}

		// Valid only when neither check added a message. Both fields are always checked, so up to
		// two messages can be listed.
		return errors.size() == 0;
	}

	/**
	 * Copies the title, the search text and four switches from the views into settings and returns
	 * that same object. It does no checking of its own, so empty text is stored as it is;
	 * validateInput is the separate check for that.
	 */
	public AutoTimer collectSettings() {
		EditText name = (EditText) rootView.findViewById(R.id.editTextTitleToolbar);
		EditText match = (EditText) rootView.findViewById(R.id.editTextMatch);
		settings.setName(name.getText().toString());
		// The search-text field is stored through setChannelName, and onViewCreated reads
		// getChannelName back into this field.
		settings.setChannelName(match.getText().toString());
		settings.setEnabled(((Switch) rootView.findViewById(R.id.switchTimerState)).isChecked());
		settings.vpsEnabled = ((Switch) rootView.findViewById(R.id.switchAutoTimerVPS)).isChecked();
		settings.seriesLabeling = ((Switch) rootView.findViewById(R.id.switchAutoTimerSeriesPlugin)).isChecked();
		// Stored as 1 or 0. onViewCreated checks the switch only for 1, so a stored value such as
		// 2 shows unchecked and is saved back as 0.
		settings.overrideAlternatives = ((Switch) rootView.findViewById(R.id.switchAutoTimerAlternatives)).isChecked() ? 1 : 0;

		return settings;
	}

	public List<String> getErrors() {
		return errors;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public boolean isDirty() {
		return dirty;
	}

	public final void updateMaxCountLabel() {
		// An empty max-events string shows the no-restriction text. Any other string is
		// substituted into the count format resource.
		if (settings.getMaxEventsString().length() == 0) {
			findTextView(R.id.textViewMaxCount).setText(R.string.autotimer_norestriction_counter);
		} else {
			findTextView(R.id.textViewMaxCount).setText(String.format(getString(R.string.autotimer_restriction_set_count), settings.getMaxEventsString()));
		}
	}

	public final void updateMaxLengthLabel() {
		// Empty duration text means no restriction. Otherwise the label is the restriction prefix,
		// a space and the duration string.
		if (settings.getDurationString().length() == 0) {
			findTextView(R.id.textViewMaxLength).setText(R.string.autotimer_norestriction);
		} else {
			findTextView(R.id.textViewMaxLength).setText(DreamFragment.mainActivity.getString(R.string.autotimer_restriction_set) + " " + settings.getDurationString());
		}
	}

	/**
	 * The before label reads getServiceRef and the after label reads getServiceRefName. Each label
	 * shows its no-offset text when its string is empty, and otherwise shows its prefix, a space
	 * and the value.
	 */
	public final void updateOffsetLabels() {
		if (settings.getServiceRef().length() == 0) {
			findTextView(R.id.textViewOffsetBefore).setText(R.string.autotimer_no_offset_before);
		} else {
			findTextView(R.id.textViewOffsetBefore).setText(getString(R.string.autotimer_offset_before) + " " + settings.getServiceRef());
		}
		if (settings.getServiceRefName().length() == 0) {
			findTextView(R.id.textViewOffsetAfter).setText(R.string.autotimer_no_offset_after);
		} else {
			findTextView(R.id.textViewOffsetAfter).setText(getString(R.string.autotimer_offset_after) + " " + settings.getServiceRefName());
		}
	}

	@Override
	public void onServiceChosen(Service2 service) {
		// Ignore
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	@Override
	public EpgEvent getSelectedEvent() {
		// No single event is chosen on this screen, so this returns null.
		return null;
	}

	@Override
	public List<EpgEvent> getEvents() {
		// Returns a new empty list on each call.
		return new ArrayList<>();
	}

	@Override
	public boolean allowsUnlimited() {
		return true;
	}

	@Override
	public String getTitle() {
		return DreamFragment.mainActivity.getString(R.string.autotimer_edit);
	}

	@Override
	public void setRecordingPath(String recordingPath) {
		final TextView path = findTextView(R.id.textViewLocation);
		// Shows the default text when the path is null, empty, or empty after normalizePath. The
		// raw path is still stored below, so a path that normalizes to nothing is kept in settings
		// but shown as the default.
		if (recordingPath == null || recordingPath.length() == 0 || normalizePath(recordingPath).length() == 0) {
			path.setText(R.string.location_default_long);
		} else {
			path.setText(normalizePath(recordingPath));
		}
		settings.bouquetName = recordingPath;
	}

	@Override
	public void finishAction() {
		// NOP
	}

	@Override
	public void reloadBouquet() {
		// NOP
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView, which onViewCreated, validateInput,
		// collectSettings and getContentView use. attachToRoot is false because the fragment host
		// adds the view itself.
		rootView = inflater.inflate(R.layout.fragment_autotimer_edit, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View paramView, Bundle paramBundle) {
		super.onViewCreated(paramView, paramBundle);

		((Switch) rootView.findViewById(R.id.switchTimerState)).setChecked(settings.isEnabled());

		EditText match = ((EditText) getContentView().findViewById(R.id.editTextMatch));

		// Check if we have channel
		if (getEntry().getChannelName() == null || getEntry().getChannelName().length() == 0) {
			// With an empty channel, the entry's name is shown only when hasTimeSpanSupport is
			// true. For example, a channel of "" with dirty set shows the name; with both flags
			// false, the field keeps the empty channel name.
			if (hasTimeSpanSupport()) {
				match.setText(getEntry().getName());
			} else {
				match.setText(getEntry().getChannelName());
			}
		} else {
			match.setText(getEntry().getChannelName());
		}
		match.setOnTouchListener(new TitleTouchListener(this, match));

		((EditText) rootView.findViewById(R.id.editTextTitleToolbar)).setText(settings.getName());

		// Update service
		updateServiceView();

		// Update bouquet
		updateBouquets();
		
		TextView tags = findTextView(R.id.textViewTags);
		// A blank or whitespace-only comment shows the no-tags text; otherwise the comment itself
		// is shown.
		if (settings.getComment().trim().length() == 0) {
            tags.setText(DreamFragment.mainActivity.getString(R.string.no_tags_selected));
		} else {
            tags.setText(settings.getComment());
        }
		tags.setOnClickListener(new TagsPickerClickListener(this));

		TextView textViewSearchType = findTextView(R.id.textViewSearchType);
		// The stored search type picks an index: "description" gives 2, "exact" gives 1, and
		// anything else, null included, gives 0.
		String[] searchTypeValues = getAppResources().getStringArray(R.array.spinner_values_searchtype);
		if ("description".equals(settings.getSearchType())) {
			textViewSearchType.setText(searchTypeValues[2]);
		} else if ("exact".equals(settings.getSearchType())) {
			textViewSearchType.setText(searchTypeValues[1]);
		} else {
			textViewSearchType.setText(searchTypeValues[0]);
		}
		textViewSearchType.setOnClickListener(new SearchTypePicker(this, searchTypeValues, textViewSearchType));

		TextView textViewCase = findTextView(R.id.textViewSearchCase);
		String[] searchCaseValues = getAppResources().getStringArray(R.array.spinner_values_searchcase);
		// Only "sensitive" shows index 0. Any other value, null included, shows index 1.
		if ("sensitive".equals(settings.getCaseSensitivity())) {
			textViewCase.setText(searchCaseValues[0]);
		} else {
			textViewCase.setText(searchCaseValues[1]);
		}
		textViewCase.setOnClickListener(new SearchCasePicker(this, searchCaseValues, textViewCase));

		TextView textViewEncoding = findTextView(R.id.textViewEncoding);
		String[] encodingValues = getAppResources().getStringArray(R.array.spinner_values_encoding);
		// Only "UTF-8", matched with exact case, shows index 1. Any other charset shows index 0.
		if ("UTF-8".equals(settings.getCharset())) {
			textViewEncoding.setText(encodingValues[1]);
		} else {
			textViewEncoding.setText(encodingValues[0]);
		}
		textViewEncoding.setOnClickListener(new EncodingPicker(this, encodingValues, textViewEncoding));

		TextView textViewDuplicates = findTextView(R.id.textViewDuplicates);
		String[] itemValues = getAppResources().getStringArray(R.array.spinner_values_desc_unique);
		// avoidDuplicateDescription is used directly as an index, so it must lie within itemValues.
		// ListSelectListener writes the chosen position back.
		textViewDuplicates.setText(itemValues[settings.avoidDuplicateDescription]);
		textViewDuplicates.setOnClickListener(new ListPickerClick(this, itemValues, textViewDuplicates));
		
		TextView textViewLocation = findTextView(R.id.textViewLocation);
		String directory = getEntry().getBouquetName();
		// A location that is null, empty, "None" in any letter case, or empty after normalizePath
		// shows the default text. Any other location shows its normalized path.
		if (directory == null || directory.length() == 0 || directory.equalsIgnoreCase("None") || normalizePath(directory).length() == 0) {
			textViewLocation.setText(R.string.location_default_long);
		} else {
			textViewLocation.setText(normalizePath(directory));
		}
		textViewLocation.setOnClickListener(new LocationClick(this));

		updateDateView();
		updateTimeSpanView();

		TextView textViewAfter = findTextView(R.id.textViewAfter);
		String[] afterValues = getAppResources().getStringArray(R.array.spinner_values_afterevent_autotimer);
		String selectedValueAfter = "";
		// The after-event value is the one setAfterEvent stores. A missing or an unknown value
		// shows index 0.
		if (settings.getAfterEventAction() != null) {
			selectedValueAfter = settings.getAfterEventAction();
		}
		// Standby maps to index 1, shutdown to 2, none to 3 and auto to 4. The comparisons are
		// case-sensitive, so "Standby" falls through to index 0.
		if ("standby".equals(selectedValueAfter)) {
			textViewAfter.setText(afterValues[1]);
		} else if ("shutdown".equals(selectedValueAfter)) {
			textViewAfter.setText(afterValues[2]);
		} else if ("none".equals(selectedValueAfter)) {
			textViewAfter.setText(afterValues[3]);
		} else if ("auto".equals(selectedValueAfter)) {
			textViewAfter.setText(afterValues[4]);
		} else {
			textViewAfter.setText(afterValues[0]);
		}
		textViewAfter.setOnClickListener(new AfterEventPicker(this, afterValues, textViewAfter));

		updateFilterView();

		TextView textViewType = findTextView(R.id.textViewType);
		String[] typeValues = getAppResources().getStringArray(R.array.spinner_values_recordtype_autotimer);
		// justPlay selects index 1; otherwise index 0 is shown.
		if (settings.justPlay) {
			textViewType.setText(typeValues[1]);
		} else {
			textViewType.setText(typeValues[0]);
		}
		textViewType.setOnClickListener(new ItemSelectClickListener(this, typeValues, textViewType));

		((Switch) rootView.findViewById(R.id.switchAutoTimerVPS)).setChecked(settings.vpsEnabled);
		((Switch) rootView.findViewById(R.id.switchAutoTimerSeriesPlugin)).setChecked(settings.seriesLabeling);
		((Switch) rootView.findViewById(R.id.switchAutoTimerAlternatives)).setChecked(settings.overrideAlternatives == 1);

		// Each label group is drawn from settings before its click listener is attached. Each
		// dialog's OK and remove buttons later call the matching refresh helper to redraw that
		// label.
		updateMaxLengthLabel();
		findTextView(R.id.textViewMaxLength).setOnClickListener(new MaxLengthClick(this));
		updateMaxCountLabel();
		findTextView(R.id.textViewMaxCount).setOnClickListener(new MaxRecordingClick(this));
		updateOffsetLabels();
		findTextView(R.id.textViewOffsetBefore).setOnClickListener(new OffsetBeforeClick(this));
		findTextView(R.id.textViewOffsetAfter).setOnClickListener(new OffsetAfterClick(this));
	}
}
