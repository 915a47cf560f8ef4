/*
 * Offers premium features with buy-now and buy-later buttons and a clickable buy image. When
 * notPremium is set, it swaps in an install message and a support button. notPremium is only read
 * in onCreateDialog, so refreshPremiumState has to run before creation for the view to match.
 * openPremiumLink is static so that button listeners can call it with this dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Strings;
import app.enigma.web.EpgManager;

import de.zenrotec.dreamepg.free.R;

/**
 * Dialog for showing if premium is available
 */
public class PremiumDialog extends BaseDialogFragment {
    public boolean notPremium = false;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = Strings.inflate(PremiumDialog.this, R.layout.fragment_dialog_premium, null);

        ImageView b = (ImageView) v.findViewById(R.id.imageViewBuy);
        b.setOnClickListener(new BuyButtonClickListener(PremiumDialog.this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), Strings.getDialogTheme(PremiumDialog.this))
                .setTitle(R.string.premium_available_title)
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(R.string.buy_now, new BuyPositiveListener(PremiumDialog.this))
                .setNegativeButton(R.string.buy_later, new BuyCancelListener(PremiumDialog.this));

        // Setting the negative button a second time replaces the buy-later handler, so in this
        // mode that button contacts support, and five extra text views are hidden.
        if (notPremium) {
            TextView text = (TextView) v.findViewById(R.id.textView2);
            text.setText(R.string.install_msg);
            v.findViewById(R.id.textView3).setVisibility(View.GONE);
            v.findViewById(R.id.textView4).setVisibility(View.GONE);
            v.findViewById(R.id.textView5).setVisibility(View.GONE);
            v.findViewById(R.id.textView6).setVisibility(View.GONE);
            v.findViewById(R.id.textView7).setVisibility(View.GONE);

            builder.setNegativeButton(R.string.menu_support, new ContactPremiumListener(PremiumDialog.this));
        }

        return builder.create();
    }

    public void refreshPremiumState() {
        // Reads the premium flag of the default manager instance, not the instance tied to the
        // host activity.
        notPremium = !EpgManager.getDefaultInstance().premium;
    }

    public static void openPremiumLink(PremiumDialog dialog) {
        String url = dialog.getResources().getString(R.string.premium_link);

        // If starting the view activity fails, a fixed store URL is tried, but only when the
        // manager reports the alternate-store build; otherwise the failure is dropped.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            dialog.getHostActivity().startActivity(i);
        } catch (Exception e) {
            if (EpgManager.getInstance(dialog.getHostActivity()).isAmazonBuild()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.de/dp/B00EQX8LDU"));
                dialog.getHostActivity().startActivity(i);
            }
        }
    }

    public static boolean getNotPremium(PremiumDialog dialog) {
        return dialog.notPremium;
    }
}
