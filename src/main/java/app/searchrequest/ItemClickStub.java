/*
 * Click listener whose onClick does nothing.
 */
package app.searchrequest;

import android.view.View;

public class ItemClickStub implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
    }
}
