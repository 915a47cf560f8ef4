package app.dialogs;

import android.content.Context;

import app.license.ui.base.LicenseTextBase;

import de.zenrotec.dreamepg.free.R;

/**
 * License text for the JSch library. The plain and HTML forms both read the same raw resource.
 */
public class JschLicenseText extends LicenseTextBase {

    public JschLicenseText(AboutDialog aboutDialog) {
    }

    @Override
    public String getLicenseText(Context ctx) {
        return readRawResource(ctx, R.raw.jsch_license);
    }

    @Override
    public String getLicenseHtml(Context ctx) {
        return readRawResource(ctx, R.raw.jsch_license);
    }

}
