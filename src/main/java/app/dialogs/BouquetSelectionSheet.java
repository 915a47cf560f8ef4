/*
 * Bottom sheet that lists bouquets. onCreateView inflates the sheet and builds a
 * BouquetSelectionAdapter from the source fragment, filter and hidden flag, shown in a vertical
 * list with dividers. These values are read only once, when the adapter is built. The setters must
 * therefore be called before the view is created; later changes do not reach a sheet that is
 * already shown.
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
import app.ui.channels.BouquetSelectionAdapter;

import de.zenrotec.dreamepg.free.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

public class BouquetSelectionSheet extends BottomSheetDialogFragment {

	/**
	 * Passed unchanged to the adapter; it stays null if setSource is never called.
	 */
	public DreamFragment source;
	public String filter;
	public boolean showHidden;

	public void setSource(final DreamFragment fragment) {
		this.source = fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.bottom_sheet_bouquets, container, false);

		final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.ListViewBouquets);

		final BouquetSelectionAdapter mAdapter = new BouquetSelectionAdapter(getActivity(),
				R.layout.listitem_bouquet_selection, recyclerView, null, null, 0, this.source, this.filter,
				this.showHidden);

		final RecyclerView.LayoutManager mLayoutManager = new StatefulLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setAdapter(mAdapter);
		// Adds the divider only when none is attached, so the list never gets a second divider
		// line.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
					DividerItemDecoration.VERTICAL));
		}

		return contentView;
	}

	public void setFilter(final String filter) {
		this.filter = filter;
	}

	public void setShowHidden(final boolean showHidden) {
		this.showHidden = showHidden;
	}

}
