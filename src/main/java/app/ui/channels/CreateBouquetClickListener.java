/*
 * Opens the create-bouquet dialog from the bouquet list's add button through the owning fragment's
 * fragment manager. If showing the dialog fails, the error is caught and nothing appears.
 */
package app.ui.channels;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.view.View;

import app.dialogs.AddBouquetDialog;

public class CreateBouquetClickListener implements View.OnClickListener
{
    public final BouquetListFragment owner;

    public CreateBouquetClickListener(final BouquetListFragment s)
    {
        owner = s;
    }

    @Override
    public void onClick(View view)
    {
        FragmentManager fm = owner.getFragmentManager();
        DialogFragment dialogFragment = new AddBouquetDialog();

        try {
            dialogFragment.show(fm, "fragment_create_bq_dialog");
        } catch (Exception e) {
        }
    }
}
