/*
 * Bottom sheet that lists time choices. onCreateView builds a TimeSelectionAdapter from the source
 * fragment, filter, title and hidden flag, and shows it in a vertical list with dividers. These
 * public fields are read only when the view is created, so they must be assigned before the sheet
 * is shown.
 */
package app.dialogs;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backup.DreamFragment;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

public class TimeSelectionSheet extends BottomSheetDialogFragment {

	public DreamFragment source;
	public String filter;
	public boolean showHidden;
	/**
	 * Passed to the adapter with the other fields; the sheet itself does not use it as a title.
	 */
	public CharSequence title;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.bottom_sheet_time, container, false);

		final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.ListViewTime);

		final TimeSelectionAdapter mAdapter = new TimeSelectionAdapter(getActivity(),
				R.layout.listitem_time_selection, recyclerView, null, null, 0, this.source, this.filter, this.title,
				this.showHidden);

		final RecyclerView.LayoutManager mLayoutManager = new StatefulLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setAdapter(mAdapter);
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
					DividerItemDecoration.VERTICAL));
		}

		return contentView;
	}
}
