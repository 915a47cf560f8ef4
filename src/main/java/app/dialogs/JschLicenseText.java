/*
 * Describes one license entry for the licenses dialog library: name, URL, an empty version, and
 * summary and full text both loaded from the same raw resource.
 */
package app.dialogs;

import android.content.Context;

import de.psdev.licensesdialog.licenses.License;

import de.zenrotec.dreamepg.free.R;

public class JschLicenseText extends License {

    public JschLicenseText(AboutDialog aboutDialog) {
    }

    @Override
    public String readSummaryTextFromResources(Context ctx) {
        return getContent(ctx, R.raw.jsch_license);
    }

    @Override
    public String readFullTextFromResources(Context ctx) {
        return getContent(ctx, R.raw.jsch_license);
    }

    @Override
    public String getName() {
        return "JSch License";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getUrl() {
        return "http://www.jcraft.com/jsch/LICENSE.txt";
    }

}
