/*
 * Bottom sheet for choosing a service, with a quick-search field. onCreateDialog records the
 * BottomSheetDialog once it is shown. onCreateView builds a ServicesAdapter from source and filter
 * and attaches a SearchTextWatcher, and the first search keystroke calls expandSheet to open the
 * sheet fully. source and filter are read only when the view is created, so they must be set
 * before then.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.backup.DreamFragment;
import app.ui.channels.ServicesAdapter;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

public class ServiceSelectionSheet extends BottomSheetDialogFragment {

	public View contentView;

	public DreamFragment source;
	public String filter;
	public BottomSheetDialog dialog;
	/**
	 * Set when the sheet is first expanded and never cleared, so expandSheet acts only on its
	 * first call.
	 */
	public boolean expanded;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final BottomSheetDialog newdialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		newdialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface vdialog) {
				// dialog becomes non-null only once the dialog has been shown, and expandSheet
				// reads it.
				ServiceSelectionSheet.this.dialog = (BottomSheetDialog) vdialog;
			}
		});
		return newdialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.contentView = inflater.inflate(R.layout.bottom_sheet_services, container, false);

		final RecyclerView recyclerView = (RecyclerView) this.contentView
				.findViewById(R.id.ListViewServices);

		final ServicesAdapter mAdapter = new ServicesAdapter(getActivity(),
				R.layout.listitem_service_selection, recyclerView, null, null, 0, this.source, this.filter);

		final RecyclerView.LayoutManager mLayoutManager = new StatefulLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setAdapter(mAdapter);
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
					DividerItemDecoration.VERTICAL));
		}

		final EditText editText = (EditText) this.contentView.findViewById(R.id.editTextQuickSearch);
		// The watcher gets the same adapter the list uses, so typing filters this list.
		editText.addTextChangedListener(new SearchTextWatcher(this, editText, mAdapter));

		return this.contentView;
	}

	public static void expandSheet(ServiceSelectionSheet owner) {
		if (!owner.expanded) {
			owner.expanded = true;
			FrameLayout bottomSheet = (FrameLayout) owner.dialog.findViewById(R.id.design_bottom_sheet);
			BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
			// With fit-to-contents off, the expanded sheet can reach full height instead of
			// stopping at its content height.
			BottomSheetBehavior.from(bottomSheet).setFitToContents(false);
		}
	}
}
