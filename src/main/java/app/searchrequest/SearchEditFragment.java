/*
 * Edits one search request held in the static editedRequest, which the showEditor methods of the
 * list and detail fragments fill with a SearchQuery built from the chosen query before this
 * fragment is attached. onCreateView copies that request into the title, match and switch widgets,
 * validate checks the entered text, and collectRequest writes the widgets back into the same
 * static object. For search type 3 the match field is edited as a comma-separated list:
 * openFilterEditor splits it into filters for the list dialog, and onListChanged with flag 2 joins
 * the result back. The listener classes reach the fragment through the static onFilterClick.
 */
package app.searchrequest;

import app.util.Strings;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;
import app.autotimer.AutoTimerFragmentBase;
import app.autotimer.TitleTouchListener;
import app.enigma.web.EpgManager;
import app.model2.EpgEvent;
import app.model2.Service2;

import de.zenrotec.dreamepg.free.R;

import java.util.ArrayList;
import java.util.List;

public class SearchEditFragment extends AutoTimerFragmentBase {

	/**
	 * Inflated layout; every widget lookup in this class goes through it, so validate,
	 * collectRequest and openFilterEditor need onCreateView to have run first.
	 */
	public View rootView;
	/**
	 * Messages from the last validate call; the list is cleared at its start, so getErrors
	 * reflects only the latest run.
	 */
	public List<String> errors = new ArrayList<String>();
	/**
	 * Shared by all instances: set by showEditor before the fragment is shown and read by getEntry
	 * and onCreateView, which throw a NullPointerException if it is still null.
	 */
	public static SearchQuery editedRequest = null;
	/**
	 * True when the request is being created rather than edited; it changes the duplicate-title
	 * count in validate and, together with isFresh, turns on time span support.
	 */
	public static boolean isNew = false;
	public static boolean isFresh = false;
	/**
	 * A second SearchQuery built from the same source query as editedRequest when the editor
	 * opens.
	 */
	public static SearchQuery copiedRequest = null;
	/**
	 * When set, SearchRequestFragment.onViewCreated clears it and reopens the editor with
	 * editedRequest and isNew.
	 */
	public static boolean pendingEdit = false;
	
	
	/**
	 * Opens the search term filter editor of the given fragment.
	 */
	public static void onFilterClick(SearchEditFragment fragment) {
		fragment.openFilterEditor();
	}
	
	
	@Override
	public AutoTimer getEntry() {
		return editedRequest;
	}


	@Override
	public boolean hasTimeSpanSupport() {
		// Time span support is offered only for a new request or when isFresh is set; onCreateView
		// uses it to choose what the match field shows.
		return isFresh || isNew;
	}


	public boolean validate() {

		errors.clear();

		EditText edittext = (EditText) rootView.findViewById(R.id.editTextTitleToolbar);
		String title = edittext.getText().toString();
		if (title == null || title.trim().length() == 0)
		{
			// Each required field that is blank yields a message made of the field label with its
			// colon removed, followed by the shared empty-field text.
			errors.add(getAppResources().getString(R.string.title).replace(":", "") + " " + getAppResources().getString(R.string.autotimer_consistency_empty));
		}
		
		edittext = (EditText) rootView.findViewById(R.id.editTextMatch);
		String match = edittext.getText().toString();
		if (match == null || match.trim().length() == 0)
		{
			errors.add(getAppResources().getString(R.string.autotimer_search).replace(":", "") + " " + getAppResources().getString(R.string.autotimer_consistency_empty));
		}
			
		// Existing Search
		int found = 0;
		// Counts stored requests whose title equals the entered one, ignoring case.
		List<SearchQuery> searchRequests = EpgManager.getInstance((Context) mainActivity).database.getSearchRequests();
		for (SearchQuery searchRequest : searchRequests) {
			if (searchRequest.title2.equalsIgnoreCase(title)) {
				found++;
			}
		}

		// For an existing request one match is subtracted to discount its own stored entry:
		// editing a request whose title News is stored once gives 1 - 1 = 0 and no message, while
		// a new request titled News keeps 1 and is reported.
		if (isNew == false)
			found--;
		
		if (found > 0)
			Strings.addMessage(this, R.string.sr_alreadyexits, errors);

		
		// Valid only when no message was added; callers read the messages through getErrors.
		if (errors.size() == 0)
			return true;
		else
			return false;
	}
	
	public List<String> getErrors() {
		return errors;
	}
	

	/**
	 * Writes the widget values back into the static editedRequest and returns that same object;
	 * text fields are trimmed, the match text goes to channelRef2 and the full-text switch to
	 * repeatFlag.
	 */
	public SearchQuery collectRequest() {
		
		Switch controlCheckBox = (Switch) rootView.findViewById(R.id.switchSearchRequestNotification);
		editedRequest.enabled2 = controlCheckBox.isChecked();

		EditText documentEditText = (EditText) rootView.findViewById(R.id.editTextTitleToolbar);
		editedRequest.title2 = documentEditText.getText().toString().trim();
		
		documentEditText = (EditText) rootView.findViewById(R.id.editTextMatch);
		editedRequest.channelRef2 = documentEditText.getText().toString().trim();
		
		controlCheckBox = (Switch) rootView.findViewById(R.id.switchSearchRequestFulltext);
		editedRequest.repeatFlag = controlCheckBox.isChecked();
		
		return editedRequest;
	}

	/**
	 * Each comma-separated piece of the match text becomes one filter, passed to the list dialog
	 * with flag 2 so that onListChanged rebuilds the text; "a,b" gives filters "a" and "b", and an
	 * empty field gives one empty filter because String.split returns a single empty piece.
	 */
	public final void openFilterEditor() {
		List<AutoTimerFilter> filter = new ArrayList<AutoTimerFilter>();
		
		EditText edittext = (EditText) rootView.findViewById(R.id.editTextMatch);
		String sSplit = edittext.getText().toString();
		
		for (String split : sSplit.split(","))
		{
			AutoTimerFilter autoTimerFilter = new AutoTimerFilter();
			autoTimerFilter.value = split;
			filter.add(autoTimerFilter);
		}
		
		showListDialog(filter, 2, getString(R.string.searchrequest_filter));
	}

	@Override
	public EpgEvent getSelectedEvent() {
		return null;
	}
	
	
	@Override
	public List<EpgEvent> getEvents() {
		return null;
	}



	@Override
	public void reloadBouquet() {
		
	}


	@Override
	public String getTitle() {
		return mainActivity.getString(R.string.sr_edit);
	}

	@Override
	public void finishAction() {
	
	}

	public void reset() {
	}
	
	
	
	
	@Override
	public void onServiceChosen(Service2 entry) {
	}

	@Override
	public String getRecordingPath() {
		return null;
	}

	@Override
	public void setRecordingPath(String path) {
	}



	@Override
	public View getContentView() {
		return rootView;
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_searchrequest_edit, container, false);
		
		EditText editText = ((EditText)getContentView().findViewById(R.id.editTextMatch));

		// Shows the stored channel name when it is non-empty or when time span support is off;
		// otherwise the entry's display name fills the field.
		if (getEntry().getChannelName() != null && getEntry().getChannelName().length() != 0 || !hasTimeSpanSupport())
			editText.setText(getEntry().getChannelName());
		else
			editText.setText(getEntry().getDisplayName());
			
		editText.setOnTouchListener(new TitleTouchListener(this, editText));
		
		final EditText sender = ((EditText)rootView.findViewById(R.id.editTextMatch));
		
		// Tap and key handling depend on the search type at the moment of the event, read from
		// editedRequest.repeatCount.
		sender.setOnClickListener(new MatchFieldClickListener(SearchEditFragment.this));
		sender.setOnKeyListener(new MatchFieldKeyListener(SearchEditFragment.this));
		
		((EditText)rootView.findViewById(R.id.editTextTitleToolbar)).setText(editedRequest.title2);
		((Switch)rootView.findViewById(R.id.switchSearchRequestFulltext)).setChecked(editedRequest.repeatFlag);
		((Switch)rootView.findViewById(R.id.switchSearchRequestNotification)).setChecked(editedRequest.enabled2);
		

		TextView searchTypeView = findTextView(R.id.textViewSearchType);
		String[] searchTypes = getAppResources().getStringArray(R.array.sr_searchtype);
		// repeatCount is used directly as an index into the sr_searchtype array, so it must lie
		// within that array's bounds.
		searchTypeView.setText(searchTypes[editedRequest.repeatCount]);
		
		EditText matchText = (EditText) rootView.findViewById(R.id.editTextMatch);
		
		// The opener updates both this label and editedRequest.repeatCount when a type is picked.
		searchTypeView.setOnClickListener(new SearchTypeDialogOpener(this, searchTypes, searchTypeView));
		updateServiceView();	
		updateBouquets();
		updateTimeSpanView();
		updateDateView();
		updateFilterView();

		return rootView;
	}
	

	@Override
	public void onListChanged(List<AutoTimerFilter> list, int flags) {
		
		// Flag 0 replaces the include filters and flag 1 the exclude filters of the entry, both
		// redrawn by updateFilterTexts; flag 2 is the search term list opened by openFilterEditor.
		if (flags == 0)
		{
			// Include filters
			getEntry().getIncludeFilters().clear();
			getEntry().getIncludeFilters().addAll(list);
			
			updateFilterTexts();
		}
		else if (flags == 1)
		{
			// Exclude filters
			getEntry().getExcludeFilters().clear();
			getEntry().getExcludeFilters().addAll(list);
			
			updateFilterTexts();
		}

		if (flags == 2)
		{
			// Searchterm
			StringBuilder filterString = new StringBuilder();
			
			for (AutoTimerFilter filter : list)
			{
				// A comma goes before every piece but the first; the test uses the built length,
				// so an empty first value lets the next one start without a comma.
				if (filterString.toString().length() != 0)
					filterString.append(",");
				
				// Commas inside a value are dropped so the joined text splits back into the same
				// pieces, e.g. values "a,b" and "c" become "ab,c".
				String value = filter.getValue().replace(",", "");

				filterString.append(value);
			}

			// The joined text is stored in the request and shown in the match field, e.g. filters
			// "x" and "y" give "x,y".
			editedRequest.channelRef2 = filterString.toString();
			EditText matchEdit = (EditText) rootView.findViewById(R.id.editTextMatch);
			matchEdit.setText(filterString.toString());
		}
	}
}
