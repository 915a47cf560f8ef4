/*
 * Live filter for the service bottom sheet. Each text change expands the sheet and passes the full
 * current text to the adapter's showMessage. The before and after hooks do nothing.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.epg.list.BaseEventAdapter;

public class SearchTextWatcher implements TextWatcher {

	public final ServiceSelectionSheet owner;

	public final EditText editText;

	public final BaseEventAdapter filterListener;

	public SearchTextWatcher(ServiceSelectionSheet _owner, EditText _editText,
			BaseEventAdapter _filterListener) {
		this.owner = _owner;
		this.editText = _editText;
		this.filterListener = _filterListener;
	}

	@Override
	public void afterTextChanged(final Editable s) {

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Any exception is swallowed; if expandSheet throws, showMessage is skipped for that
		// change.
		try {
			if ((editText != null) && (editText.getText() != null)) {
				ServiceSelectionSheet.expandSheet(owner);
				filterListener.showMessage(editText.getText().toString());
			}
		} catch (final Exception e) {
		}
	}

}
