/*
 * View click handler that opens the premium link for the given PremiumDialog.
 */
package app.dialogs;

import android.view.View;

public class BuyButtonClickListener implements View.OnClickListener {
    public final PremiumDialog editor;

    public BuyButtonClickListener(PremiumDialog editor){
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        PremiumDialog.openPremiumLink(editor);
    }
}
