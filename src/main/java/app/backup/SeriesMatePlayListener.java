package app.backup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The "Google Play" button of the not-installed dialog: opens the store page of the app.
 */
public class SeriesMatePlayListener implements DialogInterface.OnClickListener
{
	public final DreamFragment settings;

	public SeriesMatePlayListener(DreamFragment settings)
	{
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try {
			this.settings.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tgomews.seriesmate")));
		} catch (Exception e) {
			// No store app
		}
	}
}
