/*
 * Runs the setup wizard as a material intro activity whose slides come from a WizardGroup chosen
 * by intent extras. The wizard state lives in static fields, chiefly model and currentSlide, which
 * onCreate resets or rebuilds. nextSlide, previousSlide and the skip methods keep currentSlide in
 * step with the pager, and page fragments can block moves through canAdvance and onBack. Page
 * events arrive from EpgManager through propertyChange, which attaches views and updates buttons.
 * startSetup runs SetupTask in the background to write the setup preferences and refresh picons,
 * then startDataUpdate starts the update service and the main activity.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.Slide;

import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;

import app.wizard.core.WizardGroup;
import app.wizard.core.WizardPage;
import app.wizard.core.WizardFragment;
import app.epg.core.wizard.ui.WizardSlide;
import app.listeners.Preferences;
import app.epg.core.BackButtonListener;
import app.listeners.CtaEnabledUpdater;
import app.listeners.CtaTextUpdater;
import app.listeners.CtaVisibilityUpdater;
import app.listeners.FtpWizard;
import app.listeners.FullWizardPages;
import app.listeners.PiconWizard;
import app.listeners.ProfileWizardPages;
import app.listeners.ReducedWizardPages;
import app.epg.core.SkipButtonListener;
import app.listeners.StreamingWizard;
import app.listeners.WizardPageChangeListener;
import app.listeners.WizardPageClickListener;
import app.listeners.WizardNavigationPolicy;
import app.listeners.NoOpWizardListener;
import app.enigma.web.EpgManager;
import app.dialogs.UpdateProgressDialog;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class WizardActivityMaterial extends IntroActivity implements PropertyChangeListener {
        /**
         * Set from the NewProfile extra in onCreate, and cleared when the intent has no extras.
         */
        public static boolean newProfile = false;
        /**
         * Starts equal to newProfile in onCreate and is read through isNewProfileCreated.
         */
        public static boolean newProfileCreated = false;
        /**
         * True for the ProfileMode extra, and forced on by the stream, FTP and picon modes.
         */
        public static boolean profileMode = false;
        /**
         * Read from the ProfileID extra, -1 when that extra is missing; left unchanged when the
         * intent has no extras at all.
         */
        public static int profileId = -1;
        /**
         * Page list built in onCreate. Each page adds exactly one slide, so page indexes match
         * slide positions.
         */
        public static WizardGroup model;
        public SetupTask setupTask;
        /**
         * Index of the visible slide. It is also the page index into model and the position passed
         * to getSlide().
         */
        public static int currentSlide = 0;
        /**
         * The activity most recently created, set in onCreate.
         */
        public static WizardActivityMaterial instance;

        /**
         * Does the post-wizard setup off the UI thread while the progress dialog is shown, then
         * hands over to startDataUpdate.
         */
        class SetupTask extends AsyncTask<String, String, Boolean> {
                public final DialogInterface dialog;
                public final Activity activity;
                public final WizardActivityMaterial owner;

                public SetupTask(Activity activity, WizardActivityMaterial owner, DialogInterface dialog) {
                        this.owner = owner;
                        this.activity = activity;
                        this.dialog = dialog;
                }

                @Override
                public Boolean doInBackground(String... params) {
                        // Marks setup as complete in the profile preferences and, when they exist,
                        // also in the no-backup preferences, written synchronously with commit.
                        Preferences.getInstance(activity).putProfileBoolean("setup_complete", true);
                        if (Preferences.getInstance(activity).getNoBackupPrefs() != null) {
                                SharedPreferences.Editor editor = Preferences.getInstance(activity).getNoBackupPrefs().edit();
                                editor.putBoolean("setup_complete", true);
                                editor.commit();
                        }

                        Preferences.getInstance(activity).putProfileBoolean("picon_fix", true);
                        Preferences.getInstance(activity).putProfileBoolean("v350", true);

                        // Picons are deleted and caches cleared before updatePicons(true) runs, so
                        // the update starts from empty stores.
                        EpgManager.getInstance(activity).deletePicons();
                        EpgManager.getInstance(activity).clearCaches();
                        EpgManager.getInstance(activity).updatePicons(true);

                        Preferences appConfig = Preferences.peekInstance();
                        String key = appConfig.toProfileKey("edittext_movie_dir");
                        // The movie directory is filled in only when it is empty, using the
                        // location EpgManager returns for the argument /media/hdd/movie.
                        if (appConfig.getPrefs().getString(key, "").length() == 0) {
                                String defaultmovie = EpgManager.getInstance(activity).getDefaultMovieLocation("/media/hdd/movie");
                                String message = "MovieDir: Set default to " + defaultmovie;
                                Preferences.peekInstance().putProfileString("edittext_movie_dir", defaultmovie);
                        }

                        Preferences moviesConfig = Preferences.getInstance(activity);
                        String moviesKey = moviesConfig.toProfileKey("DATAUPDATE_CONTENT_MOVIES");
                        // Movie locations are refreshed unless DATAUPDATE_CONTENT_MOVIES is false
                        // for the profile, which picon mode sets in onCreate. The key defaults to
                        // true.
                        if (moviesConfig.getPrefs().getBoolean(moviesKey, true))
                                EpgManager.getInstance(activity).updateMovieLocations(false);

                        // onPostExecute ignores the result.
                        return null;
                }

                @Override
                public void onPostExecute(Boolean result) {
                        try {
                                // A dismiss failure, for example when the dialog's window is
                                // already gone, is ignored so that startDataUpdate still runs.
                                dialog.dismiss();
                        } catch (Exception e) {
                        }
                        owner.startDataUpdate();
                }
        }

        /**
         * Static entry point that forwards to showSlideView on the given activity.
         */
        public static void showSlideViewFor(WizardActivityMaterial owner, View v) {
                owner.showSlideView(v);
        }

        public WizardGroup createStreamModel() {
                return new StreamingWizard(this);
        }

        /**
         * Hides the soft keyboard from the focused view, if there is one; nextSlide and
         * previousSlide call it before moving. Failures are ignored.
         */
        public void hideKeyboard() {
                try {
                        View view = this.getCurrentFocus();
                        if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                } catch (Exception e) {

                }
        }

        /**
         * Each mode flag here reads a boolean intent extra and is false when the intent or its
         * extras are missing.
         */
        public boolean isFtpMode() {
                if (getIntent() != null && getIntent().getExtras() != null)
                        return getIntent().getExtras().getBoolean("FTPMode", false);
                return false;
        }

        public boolean isNewProfile() {
                return newProfile;
        }

        public boolean isPiconMode() {
                if (getIntent() != null && getIntent().getExtras() != null)
                        return getIntent().getExtras().getBoolean("PiconMode", false);
                return false;
        }

        public boolean isProfileMode() {
                if (getIntent() != null && getIntent().getExtras() != null)
                        return getIntent().getExtras().getBoolean("ProfileMode", false);
                return false;
        }

        public boolean isStreamMode() {
                if (getIntent() != null && getIntent().getExtras() != null)
                        return getIntent().getExtras().getBoolean("StreamMode", false);
                return false;
        }

        /**
         * Calls the superclass step directly. This skips the canAdvance check in nextSlide() and leaves
         * currentSlide unchanged.
         */
        public void advanceSlide() {
                ((WizardSlide) getSlide(currentSlide)).advancing = true;
                super.nextSlide();
                ((WizardSlide) getSlide(currentSlide)).retreating = false;
        }

        /**
         * Jumps two slides ahead on the pager, bypassing nextSlide's canAdvance check and the
         * advancing and retreating flags. For example, from slide 1 it shows slide 3. Right swipes
         * stay disabled afterwards.
         */
        public void skipForward() {
                FadeableViewPager pager = (FadeableViewPager) findViewById(R.id.mi_pager);
                if (pager != null) {
                        currentSlide++;
                        currentSlide++;
                        pager.setCurrentItem(currentSlide);
                        pager.setSwipeRightEnabled(false);
                }
        }

        /**
         * Starts the update service with AUTO_UPDATE and NO_MOVIES_UPDATE set to the string "true"
         * and UPDATE_PICONS_FIRSTBQ set to boolean false. It then opens the main activity and
         * finishes the wizard.
         */
        public void startDataUpdate() {
                EpgManager.log("Start data update", false, false, false);
                Intent intent = new Intent(getApplicationContext(), this.getUpdateServiceClass());
                intent.putExtra("AUTO_UPDATE", "true");
                intent.putExtra("NO_MOVIES_UPDATE", "true");
                intent.putExtra("UPDATE_PICONS_FIRSTBQ", false);
                EpgManager.getInstance((Context) this).startServiceCompat(this, intent);

                Intent nextintent = new Intent(this, getMainActivityClass());
                startActivity(nextintent);
                finish();
        }

        /**
         * Counterpart of advanceSlide. It steps the pager back through the superclass without the
         * onBack check and without changing currentSlide, so both flag writes apply to the slide
         * at the same index.
         */
        public void goBackSlide() {
                ((WizardSlide) getSlide(currentSlide)).retreating = true;
                super.previousSlide();
                ((WizardSlide) getSlide(currentSlide)).advancing = false;
        }

        /**
         * Jumps two slides back the same way, clamped at the first slide. For example, from slide
         * 1 the index becomes -1 and is then set to 0.
         */
        public void skipBackward() {
                FadeableViewPager pager = (FadeableViewPager) findViewById(R.id.mi_pager);
                if (pager != null) {
                        currentSlide--;
                        currentSlide--;
                        if (currentSlide < 0)
                                currentSlide = 0;

                        pager.setCurrentItem(currentSlide);
                        pager.setSwipeRightEnabled(false);
                }
        }

        public boolean isNewProfileCreated() {
                return newProfileCreated;
        }

        @Override
        public void attachBaseContext(Context newBase) {
                super.attachBaseContext(EpgManager.loadLanguage(newBase));
        }

        public void setNewProfile(boolean profile) {
                newProfile = profile;
        }

        /**
         * Always disables both swipe directions, so slides change only through the buttons and the
         * methods here.
         */
        @Override
        public void lockSwipeIfNeeded() {
                FadeableViewPager pager = (FadeableViewPager) findViewById(R.id.mi_pager);
                if (pager != null) {
                        pager.setSwipeLeftEnabled(false);
                        pager.setSwipeRightEnabled(false);
                }
        }

        /**
         * Moves forward only if the current page's fragment allows it. The advancing flag is set
         * on the slide being left, currentSlide is post-incremented, and then the superclass moves
         * the pager. If the fragment refuses, currentSlide stays where it is and only retreating
         * is cleared on it. Exceptions, such as an index past the page list, are logged rather
         * than thrown.
         */
        @Override
        public void nextSlide() {
                WizardPage page = null;
                try {
                        hideKeyboard();
                        page = model.getPages().get(currentSlide);
                        ImageButton nextButton = (ImageButton) findViewById(R.id.mi_button_next);
                        boolean canAdvance = true;
                        if (page.getFragment() != null)
                                canAdvance = page.getFragment().canAdvance();

                        if (canAdvance) {
                                ((WizardSlide) getSlide(currentSlide++)).advancing = true;
                                super.nextSlide();
                        }
                        ((WizardSlide) getSlide(currentSlide)).retreating = false;

                } catch (Exception exe) {
                        EpgManager.logError("Exception in nextSlide", exe);
                }
        }

        public void setProfileId(int id) {
                profileId = id;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                // currentSlide is static and would otherwise carry the position left by an earlier
                // wizard instance.
                currentSlide = 0;
                instance = this;

                instance = this;

                setFullscreen(false);
                super.onCreate(savedInstanceState);

                // Registers for the EpgManager property events handled in propertyChange;
                // onDestroy removes this listener again.
                EpgManager.getInstance(this).addListener(this);

                // Notification channels exist only from Android 8, so older versions skip this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        EpgManager.getInstance(this).createNotificationChannel(this);
                }
                profileMode = isProfileMode();
                // Without extras both profile flags are reset, but profileId keeps whatever static
                // value it had before.
                if (getIntent() == null || getIntent().getExtras() == null) {
                        newProfile = false;
                        newProfileCreated = false;
                } else {
                        @SuppressWarnings("unused")
                        boolean settings = getIntent().getExtras().getBoolean("Settings", false);
                        newProfile = getIntent().getExtras().getBoolean("NewProfile", false);
                        newProfileCreated = newProfile;
                        profileId = getIntent().getExtras().getInt("ProfileID", -1);
                }

                // Modes are checked in this order, so when several extras are set the first one
                // wins. The stream, FTP and picon wizards all run in profile mode.
                if (isStreamMode()) {
                        model = createStreamModel();
                        profileMode = true;
                } else if (isFtpMode()) {
                        model = createFtpModel();
                        profileMode = true;
                } else if (isPiconMode()) {
                        // Picon mode turns off the profile's movie data update, which SetupTask
                        // reads later.
                        Preferences.getInstance(this).putProfileBoolean("DATAUPDATE_CONTENT_MOVIES", false);
                        model = createPiconModel();
                        profileMode = true;
                } else if (profileMode) {
                        model = createProfileModel();
                } else {
                        model = createDefaultModel();
                }

                // After recreation the model's page state is restored from the "model" bundle; if
                // that fails, the freshly built model stays as it is.
                if (savedInstanceState != null) {
                        try {
                                model.restoreFromBundle(savedInstanceState.getBundle("model"));
                        } catch (Exception e) {

                        }
                }

                WizardPageChangeListener pageChangeListener = new WizardPageChangeListener(this);
                addOnPageChangeListener(pageChangeListener);

                clearOnNavigationBlockedListeners();
                setNavigationPolicy(new WizardNavigationPolicy(this));
                addOnNavigationBlockedListener(new NoOpWizardListener(this));

                // Each page becomes one slide in page order, which keeps slide positions equal to
                // page indexes.
                for (WizardPage item : model.getPages()) {

                        WizardSlide.Builder builder = new WizardSlide.Builder();
                        builder.backgroundRes = R.color.colorWizardBackground;
                        builder.primaryRes = R.color.colorPrimaryMaterialDark;
                        builder.titleRes = item.titleRes;
                        builder.titleText = null;
                        builder.hideBack = false;
                        builder.hideNext = false;
                        builder.listener = new WizardPageClickListener(this, item);
                        builder.className = item.getFragment().getClass().toString();

                        WizardFragment fragment = item.getFragment();
                        int res = item.getFragment().getLayoutId();
                        String className = fragment.getClass().toString();
                        WizardSlide.SimpleFragment simpleFragment = new WizardSlide.SimpleFragment();
                        Bundle args = new Bundle();
                        // The layout and theme are passed under the library's SimpleFragment
                        // argument keys. "name" carries the fragment class string, the same form
                        // showSlideView uses as its viewCache key.
                        args.putInt("com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_LAYOUT_RES", res);
                        args.putInt("com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_THEME_RES", R.style.Theme_ZenroTec_Material_Wizard_Dark_V6);
                        args.putString("name", className);
                        simpleFragment.setArguments(args);

                        builder.fragment = simpleFragment;
                        if (builder.backgroundRes == 0 || builder.fragment == null)
                                throw new IllegalArgumentException("You must set at least a fragment and background.");

                        WizardSlide wPage = new WizardSlide(builder);

                        addSlide(wPage);
                        // Links the page's fragment back to the slide that shows it.
                        item.getFragment().page = wPage;
                }

        }

        @Override
        public void onDestroy() {
                // Unregisters from EpgManager to match the addListener call in onCreate, then
                // turns debug logging off.
                EpgManager.getInstance(this).propertyListeners.remove(this);

                EpgManager.debugLogging = false;
                super.onDestroy();
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
                super.onPostCreate(savedInstanceState);
        }

        @Override
        public void onResume() {
                super.onResume();

                // Reattaches the current page's fragment to its slide's view when that view
                // exists, for example when the activity comes back to the foreground.
                WizardPage page = model.getPages().get(currentSlide);

                View view = ((WizardSlide) getSlide(currentSlide)).slideFragment.getView();

                if (view != null && page.getFragment() != null)
                        page.getFragment().attachView(view);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

                // A newly created slide fragment may be the one on screen, and up to three checks
                // can show it: slide 0 at the start, the current slide's own fragment, and a scan
                // that compares the current slide's fragment with the event fragment's owner.
                // showSlideView may therefore run more than once for a single event.
                if ("WIZARD_FRAGMENT_CREATED".equals(evt.getPropertyName())) {

                        if (currentSlide == 0) {
                                showSlideView(((WizardSlide) getSlide(0)).slideFragment.getView());
                        }

                        if (evt.getNewValue().equals(((WizardSlide) getSlide(currentSlide)).slideFragment))
                                showSlideView(((WizardSlide) getSlide(currentSlide)).slideFragment.getView());

                        int sc = 0;
                        for (Object pageObj : getSlides()) {
                                if (sc == currentSlide) {
                                        WizardSlide wizardPage = (WizardSlide) pageObj;
                                        if (wizardPage.fragment.equals(((WizardSlide.SimpleFragment) evt.getNewValue()).owner)) {
                                                showSlideView(wizardPage.slideFragment.getView());
                                        }
                                }

                                sc++;
                        }

                } else if ("WIZARD_CHANGE_BUTTON_TITLE".equals(evt.getPropertyName())) {
                        // Button updates are posted with runOnUiThread, so the view changes happen
                        // on the UI thread whichever thread fired the event.
                        this.runOnUiThread(new CtaTextUpdater(this, evt));
                } else if ("WIZARD_CHANGE_BUTTON_STATE".equals(evt.getPropertyName())) {
                        this.runOnUiThread(new CtaEnabledUpdater(this, evt));
                } else if ("WIZARD_CHANGE_BUTTON_VISIBILITY".equals(evt.getPropertyName())) {
                        this.runOnUiThread(new CtaVisibilityUpdater(this, evt));
                }
        }

        /**
         * Shows a progress dialog that cannot be cancelled and runs SetupTask with it; the task
         * dismisses the dialog and continues to startDataUpdate. A failure while creating the
         * dialog or starting the task is ignored, and debug logging is switched off either way.
         */
        public void startSetup() {
                try {
                        ProgressDialog dialog = new UpdateProgressDialog(this, EpgManager.getInstance(this).getThemeResource());
                        dialog.setTitle(getString(R.string.please_wait));
                        dialog.setMessage(getString(R.string.starting_dataupdate));
                        dialog.setIndeterminate(false);
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();

                        setupTask = new SetupTask(this, this, dialog);
                        setupTask.execute();
                } catch (Exception e) {

                }
                EpgManager.debugLogging = false;
        }

        public Class<?> getMainActivityClass() {
                return MainActivity.class;
        }

        public Class<?> getUpdateServiceClass() {
                return BackgroundService.class;
        }

        /**
         * Depends on model and currentSlide staying in step; an index past the page list throws.
         */
        public WizardFragment getCurrentFragment() {
                return model.getPages().get(currentSlide).getFragment();
        }

        public int getProfileId() {
                return profileId;
        }

        /**
         * Version group A gets the reduced page set, and every other version gets the full one.
         */
        public WizardGroup createDefaultModel() {
                if (EpgManager.getInstance(this).isVersionGroupA()) {
                        return new ReducedWizardPages(this);
                } else {
                        return new FullWizardPages(this);
                }
        }

        public WizardGroup createProfileModel() {
                return new ProfileWizardPages(this);
        }


        public WizardGroup createFtpModel() {
                return new FtpWizard(this);
        }

        public WizardGroup createPiconModel() {
                return new PiconWizard(this);
        }

        /**
         * Attaches the given view to the current page's fragment, or the cached view of the
         * current fragment when the given view is null. It then resets the button bar: the CTA
         * shows the page title, back is visible only for pages marked addToBackStack, and the back
         * and CTA buttons get the wizard's listeners.
         */
        public final void showSlideView(View v) {
                WizardPage page = model.getPages().get(currentSlide);

                // Fall back to the cached view of the current fragment
                if (v == null && WizardSlide.SimpleFragment.viewCache.get(getCurrentFragment().getClass().toString()) != null)
                        v = WizardSlide.SimpleFragment.viewCache.get(getCurrentFragment().getClass().toString());

                if (v != null && page.getFragment() != null)
                        page.getFragment().attachView(v);

                setButtonCtaLabel(page.titleRes);
                setButtonNextFunction(BUTTON_NEXT_FUNCTION_NEXT_FINISH);
                setButtonBackVisible(page.addToBackStack);
                setButtonNextVisible(true);
                setButtonBackFunction(BUTTON_BACK_FUNCTION_BACK);
                setButtonCtaClickListener(new SkipButtonListener(this));
                setButtonBackOnClickListener(new BackButtonListener(this));
        }

        /**
         * Overridden with an empty body, so calls to it finish nothing; the wizard closes in
         * startDataUpdate.
         */
        @Override
        public void finishIfNeeded() {

        }

        // Negative positions fall back to the first slide
        @Override
        public Slide getSlide(int position) {
                // Reads the adapter's slide list directly; a position past its end still throws.
                if (position >= 0)
                        return this.adapter.data.get(position);
                else
                        return this.adapter.data.get(0);
        }

        /**
         * Marks the current slide as retreating before asking its fragment. It then decrements
         * currentSlide, clamped at 0, moves the pager and clears advancing on the slide now shown.
         * For example, at slide 0 the index stays 0 while the superclass is still asked to go
         * back.
         */
        @Override
        public void previousSlide() {
                try {
                        ((WizardSlide) getSlide(currentSlide)).retreating = true;
                        hideKeyboard();
                        WizardPage page = model.getPages().get(currentSlide);
                        // A page that returns false from onBack has moved the wizard itself.
                        if (page.getFragment() != null && !page.getFragment().onBack())
                                return;
                        currentSlide--;

                        if (currentSlide < 0)
                                currentSlide = 0;

                        super.previousSlide();

                        ((WizardSlide) getSlide(currentSlide)).advancing = false;

                } catch (Exception exe) {
                        EpgManager.logError("Exception in previousSlide", exe);
                }

        }

}
