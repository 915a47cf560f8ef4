/*
 * Sets up the wizard's first page: it turns on debug logging, selects profile 0, titles the page
 * with a welcome string plus the app name, and preselects the language spinner from the stored
 * language. Language choices go to LanguageSelectedListener, which also gets the current code.
 * Attaching writes several profile flags. refresh asks EpgManager whether to offer an import,
 * passing whether setup was completed earlier.
 */
package app.wizard;

import app.util.Strings;
import app.listeners.Preferences;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.enigma.web.EpgManager;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.free.R;

public class WelcomeFragment extends WizardFragment
{
    /**
     * The key goes into the fragment's argument bundle under key, so it is still there when the
     * fragment is recreated.
     */
    public static WelcomeFragment newInstance(String str)
    {
        Bundle bundle = new Bundle();
        bundle.putString("key", str);

        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void attachView(View view)
    {
        EpgManager.debugLogging = true;
        // Profile 0 is selected before the profile-keyed preferences below are read, so language
        // and theme come from that profile.
        Preferences.getInstance(getWizard()).selectProfile(0);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_wizard_lang);
        Preferences config = Preferences.getInstance(getWizard());
        String str = config.getPrefs().getString(config.toProfileKey("language_id"), "en");
        Preferences themeConfig = Preferences.getInstance(getWizard());
        themeConfig.getPrefs().getString(themeConfig.toProfileKey("theme_id"), "light");
        String string = getWizard().getString(R.string.welcome_to_dream_epg);
        if (EpgManager.getDefaultInstance().isPlayerApp())
        {
            string = getWizard().getString(R.string.welcome_to_dream_player);
        }
        ((TextView) view.findViewById(R.id.mi_title)).setText(Strings.newBuilder(string).append(getWizard().getString(R.string.app_name)).toString());
        // Maps the stored code to a spinner position: de 0, fr 2, it 3, pt 4, pl 5, es 6. The
        // default en and any unknown code fall to 1.
        if ("de".equals(str))
        {
            spinner.setSelection(0);
        }
        else if ("fr".equals(str))
        {
            spinner.setSelection(2);
        }
        else if ("it".equals(str))
        {
            spinner.setSelection(3);
        }
        else if ("pt".equals(str))
        {
            spinner.setSelection(4);
        }
        else if ("pl".equals(str))
        {
            spinner.setSelection(5);
        }
        else if ("es".equals(str))
        {
            spinner.setSelection(6);
        }
        else
        {
            spinner.setSelection(1);
        }
        spinner.setOnItemSelectedListener(new LanguageSelectedListener(this, str));
        try
        {
            // Any failure while setting the soft input mode is ignored, so the page still
            // attaches.
            getWizard().getWindow().setSoftInputMode(2);
        }
        catch (Exception e)
        {
        }
        // The demo flag is set only when hasOneTuner is false and the named package is installed.
        if (!(EpgManager.getInstance((Context) getWizard()).hasOneTuner() || !EpgManager.getInstance((Context) getWizard()).isPackageInstalled("de.zenrotec.dreamepg.free")))
        {
            Preferences.getInstance(getWizard()).putProfileBoolean("demo_installed", true);
        }
        Preferences.peekInstance().putProfileBoolean("v6", true);
        Preferences.peekInstance().putProfileBoolean("v7", true);
        Preferences.peekInstance().putProfileBoolean("v74", true);
        Preferences.peekInstance().putProfileBoolean("v8e", true);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.wizard_01_welcome;
    }

    @Override
    public void refresh()
    {
        // A missing setup_complete value reads as false.
        EpgManager.getInstance((Context) getWizard()).askImport(getWizard(), Preferences.peekInstance().getPrefs().getBoolean(Preferences.peekInstance().toProfileKey("setup_complete"), false));
    }

    @Override
    public boolean onBack()
    {
        return true;
    }
}
