/*
 * Builds, restores and saves one wizard step for streaming settings: host, service and movie
 * ports, HTTPS, stream login, the streaming app and the transcoding options. attachView fills
 * every widget from profile-scoped preferences, falling back to the matching internal setting or a
 * fixed default, and attaches listener objects that show or hide dependent rows. validate writes
 * the widgets back to preferences and normalises the host. It then starts ConnectionCheckTask,
 * which reads those just-saved values on a worker thread, probes the ports, and either shows an
 * error dialog or calls completeStep to advance or finish the wizard. The static rootView is
 * shared by all methods, so validate and propertyChange depend on attachView having run first; the
 * page registers as an EpgManager listener in attachView and unregisters in onDestroyView.
 */
package app.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.Preferences;
import app.adapter.StreamProfileSpinnerAdapter;
import app.enigma.web.Enigma2Client;
import app.enigma.web.EpgManager;
import app.model.StringHolder;
import app.wizard.core.WizardFragment;

import de.zenrotec.dreamepg.free.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class StreamingWizardPage extends WizardFragment implements PropertyChangeListener {

  /**
   * Static, so it always holds the view of the most recently initialised page. propertyChange and
   * validate look up their widgets through it.
   */
  public static View rootView;
  /**
   * Created only when attachView takes the remote-only isTvheadend branch and stays null
   * otherwise; propertyChange walks its profiles list to restore the saved profile.
   */
  public StreamProfileSpinnerAdapter spinnerAdapter;
  /**
   * Starts true and is only read within this file: it gates the HTTPS checkbox (together with
   * isTvheadend) and the transcoding type label and spinner, and isLocalNetwork exposes it to
   * other classes.
   */
  public boolean localNetwork = true;

  /**
   * Factory that stores arg0 in the fragment arguments under "key"; Android restores a fragment's
   * arguments bundle when it recreates the fragment, which a constructor parameter would not
   * survive.
   */
  public static StreamingWizardPage newInstance(String arg0) {
    Bundle args = new Bundle();
    args.putString("key", arg0);
    StreamingWizardPage startingPage = new StreamingWizardPage();
    startingPage.setArguments(args);
    return startingPage;
  }

  @Override
  public int getLayoutId() {
    // Layout whose widget ids attachView, validate and the visibility helpers all look up through
    // rootView.
    return R.layout.wizard_04_streaming;
  }

  @Override
  public void attachView(View rootView) {

    // Stored before anything else because setStreamAuthVisible, setTranscodeAuthVisible,
    // propertyChange and validate all resolve their widgets through this static field rather than
    // through a parameter.
    StreamingWizardPage.rootView = rootView;

    Enigma2Client.getInstance().resources = getAppResources();
    // Registers for EpgManager property events so propertyChange can react when stream profiles
    // become available; onDestroyView removes the page from propertyListeners again.
    EpgManager.getInstance(getWizard()).addListener(this);

    // Screen width used below to give the port fields and the three transcoding spinners 40
    // percent of it.
    final int width = getScreenWidth();

    final EditText editTextWizardServer = (EditText) rootView.findViewById(R.id.editTextWizardServer);
    EditText editTextWizardPortMovie = (EditText) rootView.findViewById(R.id.editTextWizardPortMovie);
    final EditText editTextWizardPortService = (EditText) rootView.findViewById(R.id.editTextWizardPortService);
    final CheckBox checkBoxWizardDisableForProfile = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDisableForProfile);
    final CheckBox checkBoxWizardTranscoding = (CheckBox) rootView.findViewById(R.id.checkBoxWizardTranscoding);
    final CheckBox checkBoxWizardTranscodingParams = (CheckBox) rootView.findViewById(R.id.checkBoxWizardTranscodingParams);
    final CheckBox checkBoxWizardHTTPS = (CheckBox) rootView.findViewById(R.id.checkBoxWizardHTTPS);
    CheckBox checkBoxWizardHTTPSTranscoding = (CheckBox) rootView.findViewById(R.id.checkBoxWizardHTTPSTranscoding);
    CheckBox checkBoxWizardStreamLogin = (CheckBox) rootView.findViewById(R.id.checkBoxWizardStreamLogin);
    final CheckBox checkBoxWizardTranscodeLogin = (CheckBox) rootView.findViewById(R.id.checkBoxWizardTranscodeLogin);

    EditText editTextWizardTranscodingPort = (EditText) rootView.findViewById(R.id.editTextWizardTranscodingPort);

    final TextView textViewTranscodingProfile = (TextView) rootView.findViewById(R.id.textViewTranscodingBehaviour);
    final TextView textViewTranscodingPort = (TextView) rootView.findViewById(R.id.textViewTranscodingPort);
    final TextView textViewTranscodingType = (TextView) rootView.findViewById(R.id.textViewTranscodingType);

    final TextView textViewTranscodingFrames = (TextView) rootView.findViewById(R.id.textViewTranscodingFrames);
    final TextView textViewTranscodingResolution = (TextView) rootView.findViewById(R.id.textViewTranscodingResolution);
    final TextView textViewTranscodingBitrate = (TextView) rootView.findViewById(R.id.textViewTranscodingBitrate);

    final EditText editTextWizardTranscodeUser = (EditText) rootView.findViewById(R.id.editTextWizardTranscodeUser);
    final EditText editTextWizardTranscodePassword = (EditText) rootView.findViewById(R.id.editTextWizardTranscodePassword);
    final TextView textViewTranscodeUsername = (TextView) rootView.findViewById(R.id.textViewUsernameTranscode);
    final TextView textViewTranscodePassword = (TextView) rootView.findViewById(R.id.textViewTranscodePassword);

    if (checkBoxWizardHTTPSTranscoding != null) {
      checkBoxWizardHTTPSTranscoding.setVisibility(View.GONE);
    }

    EpgManager.getInstance(getWizard()).addListener(this);

    Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_wizard_streamingapp);
    Spinner spinnerTranscodeOptions = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_options);
    Spinner spinnerFrames = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_framerate);
    Spinner spinnerBitrate = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_bitrate);
    Spinner spinnerResolution = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_resolution);
    final Spinner spinnerType = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_type);
    Spinner spinnerProfile = (Spinner) rootView.findViewById(R.id.spinner_profile);

    // Streaming app and transcoding values
    final String[] valuesStreamingApp = getAppResources().getStringArray(R.array.pref_streaming_value);
    final String[] valuesFramerate = getAppResources().getStringArray(R.array.pref_transcoding_framerate_value);
    final String[] valuesBitrate = getAppResources().getStringArray(R.array.pref_transcoding_bitrate_value);
    final String[] valuesResolution = getAppResources().getStringArray(R.array.pref_transcoding_resolution);

    // Adjust field widths to the screen width
    ViewGroup.LayoutParams params1 = editTextWizardPortMovie.getLayoutParams();
    // Double.intValue truncates, so a width of 1080 gives 432 and a width of 1081 gives 432.4,
    // which also becomes 432.
    params1.width = Double.valueOf(width * 0.4).intValue();
    ViewGroup.LayoutParams params2 = editTextWizardPortService.getLayoutParams();
    params2.width = Double.valueOf(width * 0.4).intValue();
    ViewGroup.LayoutParams params3 = spinnerFrames.getLayoutParams();
    params3.width = Double.valueOf(width * 0.4).intValue();
    ViewGroup.LayoutParams params4 = spinnerBitrate.getLayoutParams();
    params4.width = Double.valueOf(width * 0.4).intValue();
    ViewGroup.LayoutParams params5 = spinnerResolution.getLayoutParams();
    params5.width = Double.valueOf(width * 0.4).intValue();

    // The listener receives every transcoding widget. It is attached before setChecked on the next
    // lines, so restoring the saved value also runs it whenever that value differs from the
    // checkbox's initial state in the layout.
    checkBoxWizardTranscoding.setOnCheckedChangeListener(new DataUpdateToggleListener(this, editTextWizardTranscodingPort, checkBoxWizardTranscodingParams,
        spinnerFrames, spinnerBitrate, spinnerResolution, textViewTranscodingProfile, textViewTranscodingType, textViewTranscodingPort, spinnerTranscodeOptions,
        spinnerType, textViewTranscodingFrames, textViewTranscodingResolution, textViewTranscodingBitrate, textViewTranscodeUsername, checkBoxWizardTranscodeLogin,
        textViewTranscodePassword, editTextWizardTranscodeUser, editTextWizardTranscodePassword));

    // Every key goes through toProfileKey, so each value is read from and written to the active
    // profile; the same lookup pattern repeats for each setting below.
    Preferences pref = Preferences.getInstance(getWizard());
    String id = pref.toProfileKey("transcoding_enabled");
    SharedPreferences preferences = pref.getPrefs();
    checkBoxWizardTranscoding.setChecked(preferences.getBoolean(id, false));

    // Transcoding auth
    checkBoxWizardTranscodeLogin.setOnCheckedChangeListener(new ChannelVisibilityListener(this, textViewTranscodeUsername, checkBoxWizardTranscodeLogin,
        checkBoxWizardTranscoding, textViewTranscodePassword, editTextWizardTranscodeUser, editTextWizardTranscodePassword));

    // Internal HTTPS setting, used as the default for streaming HTTPS, so a profile without its
    // own check_https_stream value inherits the internal choice.
    boolean checked = Preferences.getInstance(getWizard()).getPrefs().getBoolean(Preferences.getInstance(getWizard()).toProfileKey("check_https_internal"), false);
    // Streaming https
    pref = Preferences.getInstance(getWizard());
    id = pref.toProfileKey("check_https_stream");
    checkBoxWizardHTTPS.setChecked(Preferences.getInstance(getWizard()).getPrefs().getBoolean(id, checked));

    // Attached before the saved params state is restored on the next lines, so restoring can
    // trigger it in the same way as the transcoding checkbox above.
    checkBoxWizardTranscodingParams.setOnCheckedChangeListener(new ScrollAfterToggleListener(this, spinnerFrames, checkBoxWizardTranscodingParams,
        spinnerBitrate, spinnerResolution, rootView));

    // Transcoding Params
    pref = Preferences.getInstance(getWizard());
    id = pref.toProfileKey("transcoding_params_enabled");
    checkBoxWizardTranscodingParams.setChecked(pref.getPrefs().getBoolean(id, false));

    // The disable-for-profile checkbox appears only in profile mode, with a non-zero active
    // profile, and when streaming is not remote-only; in every other case it stays hidden and
    // unchecked, which validate reads as streaming enabled.
    if (!getWizard().isProfileMode() || Preferences.getInstance(getWizard()).activeProfileId == 0
        || EpgManager.getInstance(getWizard()).isRemoteStreamingOnly()) {
      checkBoxWizardDisableForProfile.setVisibility(View.GONE);
    } else {
      checkBoxWizardDisableForProfile.setVisibility(View.VISIBLE);
      checkBoxWizardDisableForProfile.setOnCheckedChangeListener(new FieldEnableListener(this, editTextWizardServer, editTextWizardPortMovie, editTextWizardPortService,
          spinner, checkBoxWizardHTTPS, checkBoxWizardTranscoding));

      pref = Preferences.getInstance(getWizard());
      id = pref.toProfileKey("streaming_disabled");
      checkBoxWizardDisableForProfile.setChecked(pref.getPrefs().getBoolean(id, false));
    }

    // Internal settings
    pref = Preferences.getInstance(getWizard());
    // Fallback chain for the host: the streaming host if saved, else the internal host, else an
    // empty field.
    Preferences pref1 = Preferences.getInstance(getWizard());
    id = pref1.toProfileKey("edittext_host_internal");
    String strInternal = pref1.getPrefs().getString(id, "");

    // Streaming host
    id = pref.toProfileKey("edittext_host_streaming");
    editTextWizardServer.setText(pref.getPrefs().getString(id, strInternal));
    // Streaming port web service
    pref = Preferences.getInstance(getWizard());
    id = pref.toProfileKey("edittext_port_streaming_service");
    // Service port default comes from getDefaultPort, so it depends on whether the backend is
    // isTvheadend.
    String pin = getDefaultPort();
    editTextWizardPortService.setText(pref.getPrefs().getString(id, pin));
    // Streaming port movie
    pref = Preferences.getInstance(getWizard());
    pref1 = Preferences.getInstance(getWizard());
    id = pref1.toProfileKey("edittext_port_internal");
    // Movie port falls back to the internal port, and that to "80"; for example, an internal port
    // saved as 8080 with no movie port saved shows 8080.
    pin = pref1.getPrefs().getString(id, "80");
    id = pref.toProfileKey("edittext_port_streaming_movie");
    editTextWizardPortMovie.setText(pref.getPrefs().getString(id, pin));

    // Transcoding pref
    pref = Preferences.getInstance(getWizard());
    id = pref.toProfileKey("port_transcoding");
    // Transcoding port has a fixed default of "8002" with no internal fallback.
    editTextWizardTranscodingPort.setText(pref.getPrefs().getString(id, "8002"));

    // Hide profile selection
    rootView.findViewById(R.id.gridlayout_profile).setVisibility(View.GONE);

    // Three layouts are chosen here: remote-only hides the app picker (and for isTvheadend also
    // hides transcoding and shows the profile picker with a new adapter), local playback hides the
    // app picker and transcoding, and every other case restores the saved app.
    if (EpgManager.getInstance(getWizard()).isRemoteStreamingOnly()) {
      // No streaming app selection
      spinner.setVisibility(View.GONE);
      rootView.findViewById(R.id.text_streamingapp).setVisibility(View.GONE);
      rootView.findViewById(R.id.gridlayout_streamingapp).setVisibility(View.GONE);

      if (EpgManager.getInstance(getWizard()).isTvheadend()) {
        // Hide transcoding option for tvheadend, show profile selection
        checkBoxWizardTranscoding.setVisibility(View.GONE);
        rootView.findViewById(R.id.textviewProfile).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.gridlayout_profile).setVisibility(View.VISIBLE);
        // The adapter is created here only; propertyChange selects the saved profile later, once
        // EpgManager signals SPINNER_STREAMINGPROFILES_AVAILABLE.
        spinnerAdapter = new StreamProfileSpinnerAdapter(spinnerProfile, getWizard(), R.layout.custom_spinner, true);
        spinnerProfile.setAdapter(spinnerAdapter);
      }
    } else if (EpgManager.getInstance(getWizard()).isLocalPlayback()) {
      // Hide streaming app selection and transcoding option
      spinner.setVisibility(View.GONE);
      rootView.findViewById(R.id.text_streamingapp).setVisibility(View.GONE);
      checkBoxWizardTranscoding.setVisibility(View.GONE);
      rootView.findViewById(R.id.gridlayout_streamingapp).setVisibility(View.GONE);
    } else {
      // Streaming application
      pref = Preferences.getInstance(getWizard());
      id = pref.toProfileKey("streaming_app");
      // Finds the saved value's index in valuesStreamingApp, which assumes the spinner lists its
      // entries in the same order as that array; last counts the entries before the match, so a
      // saved value equal to the third entry gives position 2.
      boolean foundpref = false;
      int last = 0;
      String stringToSet = pref.getPrefs().getString(id, "");
      for (String v : valuesStreamingApp) {
        if (v.equals(stringToSet)) {
          foundpref = true;
          break;
        }
        last++;
      }

      if (foundpref) {
        spinner.setSelection(last);
      } else {
        // Select the default depending on the installed players
        if (EpgManager.getInstance(getWizard()).isPackageInstalled("de.zenrotec.dreamepg.player")) {
          spinner.setSelection(2);
        } else if (EpgManager.getInstance(getWizard()).isPackageInstalled("de.zenrotec.dreamepg.player.amazon")) {
          spinner.setSelection(3);
        } else {
          spinner.setSelection(1);
        }
      }

      // Streaming app
      spinner.setOnItemSelectedListener(new StreamingSelectedListener(this, spinner));
    }

    final TextView textViewDesciption = (TextView) rootView.findViewById(R.id.textViewDesciption);
    // The external description is shown only for a non-zero profile in profile mode, the same
    // condition the disable-for-profile checkbox uses apart from the remote-only check.
    if (getWizard().isProfileMode() && Preferences.getInstance(getWizard()).activeProfileId != 0) {
      textViewDesciption.setText(getAppResources().getString(R.string.wizard_streaming_external));
    } else {
      textViewDesciption.setText(getAppResources().getString(R.string.wizard_streaming));
    }

    // Preselect transcoding option (default = 1)
    int intProfile = Preferences.getInstance(getWizard()).getProfileInt("transcoding_behaviour", 1);
    // transcoding_behaviour is stored by validate as the spinner position, so the value read back
    // is used directly as a position, default 1.
    spinnerTranscodeOptions.setSelection(intProfile);

    // Preselect framerate setting
    intProfile = Preferences.getInstance(getWizard()).getProfileInt("transcoding_framerate", 29970);
    // intProfile is an int, so Integer.valueOf(v) is unboxed and compared by value rather than by
    // object identity; an entry that is not a number would throw NumberFormatException here.
    boolean match = false;
    int last = 0;
    for (String v : valuesFramerate) {
      if (Integer.valueOf(v) == intProfile) {
        match = true;
        break;
      }
      last++;
    }
    if (match) {
      spinnerFrames.setSelection(last);
    } else {
      // A saved framerate missing from the value array falls back to position 3.
      spinnerFrames.setSelection(3);
    }

    // Preselect resolution setting
    id = Preferences.getInstance(getWizard()).toProfileKey("transcoding_resolution");
    // Resolution is stored as its display string, so it is matched by equals against
    // valuesResolution; default "1280x720", and no match falls back to position 0.
    String resProfile = Preferences.getInstance(getWizard()).getPrefs().getString(id, "1280x720");
    match = false;
    last = 0;
    for (String v : valuesResolution) {
      if (v.equals(resProfile)) {
        match = true;
        break;
      }
      last++;
    }
    if (match) {
      spinnerResolution.setSelection(last);
    } else {
      spinnerResolution.setSelection(0);
    }

    // Preselect bitrate setting
    intProfile = Preferences.getInstance(getWizard()).getProfileInt("transcoding_bitrate", 500000);
    match = false;
    last = 0;
    for (String v : valuesBitrate) {
      if (Integer.valueOf(v) == intProfile) {
        match = true;
        break;
      }
      last++;
    }
    if (match) {
      spinnerBitrate.setSelection(last);
    } else {
      spinnerBitrate.setSelection(5);
    }

    // Sets the initial visibility to match the restored checkboxes: port, behaviour, login and
    // labels need transcoding checked; framerate, bitrate and resolution need both transcoding and
    // params checked; the transcoding type row also needs localNetwork, and HTTPS needs
    // localNetwork or isTvheadend.
    editTextWizardTranscodingPort.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    checkBoxWizardTranscodingParams.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    checkBoxWizardHTTPS.setVisibility(toVisibility(localNetwork || EpgManager.getInstance(getWizard()).isTvheadend()));
    spinnerFrames.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && checkBoxWizardTranscodingParams.isChecked()));
    spinnerBitrate.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && checkBoxWizardTranscodingParams.isChecked()));
    spinnerResolution.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && checkBoxWizardTranscodingParams.isChecked()));
    textViewTranscodingProfile.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    textViewTranscodingType.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && localNetwork));
    textViewTranscodingPort.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    spinnerTranscodeOptions.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    spinnerType.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && localNetwork));
    textViewTranscodingFrames.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && checkBoxWizardTranscodingParams.isChecked()));
    textViewTranscodingResolution.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && checkBoxWizardTranscodingParams.isChecked()));
    textViewTranscodingBitrate.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked() && checkBoxWizardTranscodingParams.isChecked()));
    textViewTranscodeUsername.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    textViewTranscodePassword.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    checkBoxWizardTranscodeLogin.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));

    // Attached only after HTTPS was restored at the top of attachView, so restoring the saved
    // state does not reach this listener, which receives the movie port field.
    checkBoxWizardHTTPS.setOnCheckedChangeListener(new HttpsToggleListener(this, editTextWizardPortMovie));

    // The saved type is a spinner position (see validate); the selection is restored before
    // PortSelectedListener is attached, and that listener receives the transcoding port field.
    spinnerType.setSelection(Preferences.getInstance(getWizard()).getProfileInt("transcoding_type", 0), false);
    spinnerType.setOnItemSelectedListener(new PortSelectedListener(this, spinnerType, editTextWizardTranscodingPort));

    // Streaming authentification
    final EditText editTextWizardUser = (EditText) rootView.findViewById(R.id.editTextWizardStreamUser);
    final EditText editTextWizardPassword = (EditText) rootView.findViewById(R.id.editTextWizardStreamPassword);

    // user
    pref = Preferences.getInstance(getWizard());
    pref1 = Preferences.getInstance(getWizard());
    id = pref1.toProfileKey("edittext_user_internal");
    // Stream user fallback chain: stream user, else internal user, else "root"; the password below
    // follows the same chain with an empty default.
    String default_value = "root";
    String str = pref1.getPrefs().getString(id, default_value);
    id = pref.toProfileKey("edittext_user_stream");
    editTextWizardUser.setText(pref.getPrefs().getString(id, str));
    // password
    pref = Preferences.getInstance(getWizard());
    pref1 = Preferences.getInstance(getWizard());
    default_value = "";
    id = pref1.toProfileKey("edittext_password_internal");
    str = pref1.getPrefs().getString(id, default_value);
    id = pref.toProfileKey("edittext_password_stream");
    editTextWizardPassword.setText(pref.getPrefs().getString(id, str));

    // Use authentication
    checkBoxWizardStreamLogin.setOnCheckedChangeListener(new ViewToggleListener(this, rootView, editTextWizardPassword));

    // Stream login state: the stream flag if saved, else the internal flag, else false; the user
    // and password fields are enabled only when it is true.
    boolean defaultValue = false;
    pref = Preferences.getInstance(getWizard());
    pref1 = Preferences.getInstance(getWizard());
    id = pref1.toProfileKey("check_useauthentication_internal");
    checked = pref1.getPrefs().getBoolean(id, defaultValue);
    id = pref.toProfileKey("check_useauthentication_stream");
    checked = pref.getPrefs().getBoolean(id, checked);
    editTextWizardUser.setEnabled(checked);
    editTextWizardPassword.setEnabled(checked);
    checkBoxWizardStreamLogin.setChecked(checked);

    // Applies the restored login state directly, since setChecked only notifies the listener when
    // the state changes.
    setStreamAuthVisible(rootView, checked);

    // Transcoding auth
    // user
    pref = Preferences.getInstance(getWizard());
    pref1 = Preferences.getInstance(getWizard());
    id = pref1.toProfileKey("edittext_user_internal");
    default_value = "root";
    str = pref1.getPrefs().getString(id, default_value);
    id = pref.toProfileKey("edittext_user_transcode");
    editTextWizardTranscodeUser.setText(pref.getPrefs().getString(id, str));
    // password
    pref = Preferences.getInstance(getWizard());
    pref1 = Preferences.getInstance(getWizard());
    default_value = "";
    id = pref1.toProfileKey("edittext_password_internal");
    str = pref1.getPrefs().getString(id, default_value);
    id = pref.toProfileKey("edittext_password_transcode");
    editTextWizardTranscodePassword.setText(pref.getPrefs().getString(id, str));
    // A CompoundButton keeps a single checked-change listener, so this replaces the
    // ChannelVisibilityListener attached to the same checkbox earlier in attachView.
    checkBoxWizardTranscodeLogin.setOnCheckedChangeListener(new ViewToggleFocusListener(this, rootView, editTextWizardTranscodePassword));
    defaultValue = false;
    pref = Preferences.getInstance(getWizard());
    pref1 = Preferences.getInstance(getWizard());
    id = pref1.toProfileKey("check_useauthentication_internal");
    checked = pref1.getPrefs().getBoolean(id, defaultValue);
    id = pref.toProfileKey("check_useauthentication_transcode");
    checked = pref.getPrefs().getBoolean(id, checked);
    editTextWizardTranscodeUser.setEnabled(checked);
    editTextWizardTranscodePassword.setEnabled(checked);
    checkBoxWizardTranscodeLogin.setChecked(checked);

    // setTranscodeAuthVisible also checks the transcoding checkbox, so credentials stay hidden
    // while transcoding is off even if login is on.
    setTranscodeAuthVisible(rootView, checked);

    // hide movie port for tvheadend
    if (EpgManager.getInstance(getWizard()).isTvheadend()) {
      editTextWizardPortMovie.setVisibility(View.GONE);
      rootView.findViewById(R.id.textViewWizardPortMovie).setVisibility(View.GONE);
    }

    editTextWizardServer.requestFocus();
  }

  @Override
  public void onDestroyView() {
    // Unregisters before the view is torn down, because propertyChange looks up widgets through
    // the static rootView.
    EpgManager.getInstance(getWizard()).propertyListeners.remove(this);
    super.onDestroyView();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Uses spinnerAdapter, which attachView creates only in the remote-only tvheadend branch.
    if ("SPINNER_STREAMINGPROFILES_AVAILABLE".equals(evt.getPropertyName())) {
      // Resolved through the static rootView, so it refers to the view of the most recently
      // attached page.
      Spinner spinnerProfile = (Spinner) rootView.findViewById(R.id.spinner_profile);
      Preferences pref = Preferences.getInstance(getWizard());
      String id = pref.toProfileKey("tvhprofile");
      String resProfile = pref.getPrefs().getString(id, "");

      // If no profile found, stay on auto detection
      if (resProfile.length() > 0) {
        int i = 1;
        // Counting starts at 1 because position 0 of the profile spinner is the (auto) entry, the
        // same position validate stores as an empty string. There is no break, so with
        // duplicate names the last match is selected.
        for (StringHolder sh : spinnerAdapter.profiles) {
          // With profiles [A, B] and "B" saved, i is 2 when B matches, so spinner position 2 is
          // selected, one past B's list index.
          if (sh.text.equals(resProfile)) {
            spinnerProfile.setSelection(i);
          }
          i++;
        }
      }
    }
  }

  @Override
  public boolean validate() {
    // Reads every widget through the static rootView, saves all values first, and only then starts
    // the connection check that reads them back from preferences.
    final EditText editTextWizardServer = (EditText) rootView.findViewById(R.id.editTextWizardServer);
    EditText editTextWizardPortMovie = (EditText) rootView.findViewById(R.id.editTextWizardPortMovie);
    EditText editTextWizardPortService = (EditText) rootView.findViewById(R.id.editTextWizardPortService);
    final EditText editTextWizardStreamPassword = (EditText) rootView.findViewById(R.id.editTextWizardStreamPassword);
    final EditText editTextWizardStreamUser = (EditText) rootView.findViewById(R.id.editTextWizardStreamUser);

    final CheckBox checkBoxWizardDisableForProfile = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDisableForProfile);
    final CheckBox checkBoxWizardTranscoding = (CheckBox) rootView.findViewById(R.id.checkBoxWizardTranscoding);
    final CheckBox checkBoxWizardTranscodingParams = (CheckBox) rootView.findViewById(R.id.checkBoxWizardTranscodingParams);
    final CheckBox checkBoxWizardHTTPS = (CheckBox) rootView.findViewById(R.id.checkBoxWizardHTTPS);
    final CheckBox checkBoxWizardStreamLogin = (CheckBox) rootView.findViewById(R.id.checkBoxWizardStreamLogin);
    final EditText editTextWizardTranscodingPort = (EditText) rootView.findViewById(R.id.editTextWizardTranscodingPort);

    EditText editTranscodeUser = (EditText) rootView.findViewById(R.id.editTextWizardTranscodeUser);
    EditText editTranscodePass = (EditText) rootView.findViewById(R.id.editTextWizardTranscodePassword);
    final CheckBox checkBoxWizardTranscodeLogin = (CheckBox) rootView.findViewById(R.id.checkBoxWizardTranscodeLogin);

    final String[] valuesStreamingApp = getAppResources().getStringArray(R.array.pref_streaming_value);
    final String[] valuesFramerate = getAppResources().getStringArray(R.array.pref_transcoding_framerate_value);
    final String[] valuesBitrate = getAppResources().getStringArray(R.array.pref_transcoding_bitrate_value);
    final String[] valuesResolution = getAppResources().getStringArray(R.array.pref_transcoding_resolution);

    // Streaming Application
    Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_wizard_streamingapp);
    int selectedPosition = spinner.getSelectedItemPosition();
    // The spinner position indexes valuesStreamingApp directly; this also runs when the app picker
    // is hidden (remote-only or local playback), storing whatever position the spinner holds.
    Preferences.getInstance(getWizard()).putProfileString("streaming_app", valuesStreamingApp[selectedPosition]);

    Spinner spinnerTranscodeOptions = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_options);
    Spinner spinnerType = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_type);
    Spinner spinnerFrames = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_framerate);
    Spinner spinnerBitrate = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_bitrate);
    Spinner spinnerResolution = (Spinner) rootView.findViewById(R.id.spinner_wizard_transcode_resolution);

    // Behaviour and type are stored as position strings, matching how attachView reads them back
    // with getProfileInt.
    Preferences.getInstance(getWizard()).putProfileString("transcoding_behaviour", "" + spinnerTranscodeOptions.getSelectedItemPosition());
    Preferences.getInstance(getWizard()).putProfileString("transcoding_type", "" + spinnerType.getSelectedItemPosition());
    // Framerate, bitrate and resolution are stored as array values rather than positions, which is
    // why attachView searches the arrays to restore them.
    Preferences.getInstance(getWizard()).putProfileString("transcoding_framerate", valuesFramerate[spinnerFrames.getSelectedItemPosition()]);
    Preferences.getInstance(getWizard()).putProfileString("transcoding_bitrate", valuesBitrate[spinnerBitrate.getSelectedItemPosition()]);
    Preferences.getInstance(getWizard()).putProfileString("transcoding_resolution", valuesResolution[spinnerResolution.getSelectedItemPosition()]);
    Preferences.getInstance(getWizard()).putProfileBoolean("transcoding_enabled", checkBoxWizardTranscoding.isChecked());
    Preferences.getInstance(getWizard()).putProfileBoolean("transcoding_params_enabled", checkBoxWizardTranscodingParams.isChecked());
    Preferences.getInstance(getWizard()).putProfileBoolean("check_https_stream", checkBoxWizardHTTPS.isChecked());
    Preferences.getInstance(getWizard()).putProfileString("port_transcoding", editTextWizardTranscodingPort.getText().toString());

    // Credentials are written only while login is checked; unchecking stores just the false flag
    // and keeps the previously saved user and password. The user is trimmed, the password is kept
    // exactly as typed.
    if (checkBoxWizardStreamLogin.isChecked()) {
      Preferences.getInstance(getWizard()).putProfileString("edittext_user_stream", editTextWizardStreamUser.getText().toString().trim());
      Preferences.getInstance(getWizard()).putProfileString("edittext_password_stream", editTextWizardStreamPassword.getText().toString());
    }
    Preferences.getInstance(getWizard()).putProfileBoolean("check_useauthentication_stream", checkBoxWizardStreamLogin.isChecked());

    if (checkBoxWizardTranscodeLogin.isChecked()) {
      Preferences.getInstance(getWizard()).putProfileString("edittext_user_transcode", editTranscodeUser.getText().toString().trim());
      Preferences.getInstance(getWizard()).putProfileString("edittext_password_transcode", editTranscodePass.getText().toString());
    }
    Preferences.getInstance(getWizard()).putProfileBoolean("check_useauthentication_transcode", checkBoxWizardTranscodeLogin.isChecked());

    // Validate input
    if (getWizard().isProfileMode() && checkBoxWizardDisableForProfile.isChecked()) {
      Preferences.getInstance(getWizard()).putProfileBoolean("streaming_disabled", true);
    } else {

      if (editTextWizardServer.getText().toString().contains("http://") || editTextWizardServer.getText().toString().contains("https://")
          || editTextWizardServer.getText().toString().contains("ftp://")) {
        editTextWizardServer.setText(editTextWizardServer.getText().toString().replace("http://", "").replace("https://", "").replace("ftp://", "").trim());
      }

      // Port stripping is skipped only when both brackets are present, so "[fe80::1]:8001" is kept
      // whole, while "box:8001" becomes "box" by cutting at the first colon.
      if (!editTextWizardServer.getText().toString().contains("[") || !editTextWizardServer.getText().toString().contains("]")) {
        // Not a bracketed IPv6 address
        if (editTextWizardServer.getText().toString().contains(":")) {
          // port detected, so remove it
          editTextWizardServer.setText(editTextWizardServer.getText().toString().substring(0, editTextWizardServer.getText().toString().indexOf(":")));
        }
      }
      Preferences.getInstance(getWizard()).putProfileBoolean("streaming_disabled", false);
      // Scheme removal is repeated on the stored value, though the field text was already stripped
      // above.
      Preferences.getInstance(getWizard()).putProfileString("edittext_host_streaming", editTextWizardServer.getText().toString().trim().replace("http://", "").replace("https://", ""));
      Preferences.getInstance(getWizard()).putProfileString("edittext_port_streaming_service", editTextWizardPortService.getText().toString().trim());
      Preferences.getInstance(getWizard()).putProfileString("edittext_port_streaming_movie", editTextWizardPortMovie.getText().toString().trim());
    }

    // The background task reads host and ports from preferences, so it must start after the saves
    // above. With the disable box checked, no check runs and the wizard finishes or advances
    // straight away.
    if (!checkBoxWizardDisableForProfile.isChecked()) {
      // Streaming service enabled, so validate
      // Check connection
      final DialogInterface progress = EpgManager.getInstance(getWizard()).showProgressDialog(R.string.please_wait, R.string.check_connection, getWizard());

      ConnectionCheckTask task = new ConnectionCheckTask(getWizard(), this, progress);
      task.execute();
    } else {
      // Service disabled by profile
      if (getWizard().isProfileMode() && EpgManager.getInstance(getWizard()).isRemoteStreamingOnly()) {
        getWizard().finish();
      } else {
        completeStep();
      }
    }

    // Save Profile settings
    if (EpgManager.getInstance(getWizard()).isTvheadend()) {
      // Runs right after the task is started; the task does not read tvhprofile, so this save does
      // not affect the connection check.
      Spinner spinnerProfile = (Spinner) rootView.findViewById(R.id.spinner_profile);
      String tvhProfile = spinnerProfile.getSelectedItem().toString();
      // Position 0 is the (auto) entry and is stored as an empty string, which propertyChange
      // treats as keeping auto detection.
      if (spinnerProfile.getSelectedItemPosition() == 0) {
        // (auto) selected, so deactivate profile setting
        Preferences.getInstance(getWizard()).putProfileString("tvhprofile", "");
      } else {
        // Save profile
        Preferences.getInstance(getWizard()).putProfileString("tvhprofile", tvhProfile);
      }
    }

    // Always returns false; moving on happens through completeStep or finish, either directly
    // above or later in ConnectionCheckTask.onPostExecute.
    return false;
  }

  /**
   * GONE rather than INVISIBLE, so hidden rows take no layout space.
   */
  public int toVisibility(boolean checked) {
    if (checked) {
      return View.VISIBLE;
    } else {
      return View.GONE;
    }
  }

  /**
   * Enabled state and visibility always change together for the stream user and password fields
   * and both labels.
   */
  public void setStreamAuthVisible(View rootView, boolean checked) {

    EditText editTextWizardUser = (EditText) rootView.findViewById(R.id.editTextWizardStreamUser);
    EditText editTextWizardPassword = (EditText) rootView.findViewById(R.id.editTextWizardStreamPassword);
    TextView tUsername = (TextView) rootView.findViewById(R.id.textViewUsername);
    TextView tPassword = (TextView) rootView.findViewById(R.id.textViewPassword);

    if (checked) {
      editTextWizardUser.setEnabled(true);
      editTextWizardPassword.setEnabled(true);
      editTextWizardUser.setVisibility(View.VISIBLE);
      editTextWizardPassword.setVisibility(View.VISIBLE);
      tUsername.setVisibility(View.VISIBLE);
      tPassword.setVisibility(View.VISIBLE);
    } else {
      editTextWizardUser.setEnabled(false);
      editTextWizardPassword.setEnabled(false);
      editTextWizardUser.setVisibility(View.GONE);
      editTextWizardPassword.setVisibility(View.GONE);
      tUsername.setVisibility(View.GONE);
      tPassword.setVisibility(View.GONE);
    }
  }

  /**
   * With login checked, visibility still follows the transcoding checkbox: login on and
   * transcoding off leaves the fields enabled but GONE.
   */
  public void setTranscodeAuthVisible(View rootView, boolean checked) {

    EditText editTextWizardUser = (EditText) rootView.findViewById(R.id.editTextWizardTranscodeUser);
    EditText editTextWizardPassword = (EditText) rootView.findViewById(R.id.editTextWizardTranscodePassword);
    TextView tUsername = (TextView) rootView.findViewById(R.id.textViewUsernameTranscode);
    TextView tPassword = (TextView) rootView.findViewById(R.id.textViewTranscodePassword);
    CheckBox checkBoxWizardTranscoding = (CheckBox) rootView.findViewById(R.id.checkBoxWizardTranscoding);

    if (checked) {
      editTextWizardUser.setEnabled(true);
      editTextWizardPassword.setEnabled(true);
      editTextWizardUser.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
      editTextWizardPassword.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
      tUsername.setVisibility(toVisibility((checkBoxWizardTranscoding.isChecked())));
      tPassword.setVisibility(toVisibility(checkBoxWizardTranscoding.isChecked()));
    } else {
      editTextWizardUser.setEnabled(false);
      editTextWizardPassword.setEnabled(false);
      editTextWizardUser.setVisibility(View.GONE);
      editTextWizardPassword.setVisibility(View.GONE);
      tUsername.setVisibility(View.GONE);
      tPassword.setVisibility(View.GONE);
    }
  }

  /**
   * Default service port used by both attachView and ConnectionCheckTask: "9981" for isTvheadend,
   * otherwise "8001".
   */
  public String getDefaultPort() {
    String pin = "8001";
    if (EpgManager.getInstance(getWizard()).isTvheadend()) {
      pin = "9981";
    }
    return pin;
  }

  /**
   * Decides where the wizard goes after a successful or skipped check. The stream-mode finish does
   * not return, so the profile-mode checks below still run afterwards.
   */
  public final void completeStep() {
    if (getWizard().isStreamMode()) {
      getWizard().finish();
    }

    if (getWizard().isProfileMode()) {
      if (getWizard().isNewProfile()) {
        Preferences pref = Preferences.getInstance(getWizard());
        String id = pref.toProfileKey("profile_type");
        // For a new profile, type "External" ends the wizard here and any other type advances to
        // the next slide; editing an existing profile always finishes.
        String type = pref.getPrefs().getString(id, "");
        // If this is an external player
        if ("External".equals(type)) {
          getWizard().finish();
        } else {
          getWizard().advanceSlide();
        }
      } else {
        getWizard().finish();
      }
    } else {
      getWizard().advanceSlide();
    }
  }

  /**
   * Inner class, so it can call the enclosing page's getWizard and getDefaultPort. AsyncTask runs
   * doInBackground on a worker thread and onPostExecute on the main thread; the reachability flags
   * and error strings carry results between the two.
   */
  class ConnectionCheckTask extends AsyncTask<String, Integer, Boolean> {
    public final StreamingWizardPage wizard;
    public boolean streamingReachable = false;
    public boolean movieReachable = false;
    /**
     * Starts true so that, when transcoding is disabled and no probe runs, the transcoding check
     * counts as passed.
     */
    public boolean transcodingReachable = true;
    public String errStreaming = "";
    public String errMovie = "";
    public final DialogInterface progressDialog;

    public ConnectionCheckTask(Activity activity, StreamingWizardPage wizard, DialogInterface progress) {
      this.wizard = wizard;
      this.progressDialog = progress;
    }

    @Override
    public Boolean doInBackground(String... arg) {

      Preferences pref = Preferences.getInstance(getWizard());
      Preferences pref1 = Preferences.getInstance(getWizard());
      String id = pref1.toProfileKey("edittext_host_internal");
      String tag = pref1.getPrefs().getString(id, "");

      id = pref.toProfileKey("edittext_host_streaming");
      String host = pref.getPrefs().getString(id, tag);

      // Streaming port web service
      pref = Preferences.getInstance(getWizard());
      id = pref.toProfileKey("edittext_port_streaming_service");
      String pin = getDefaultPort();
      String inttag = pref.getPrefs().getString(id, pin);
      // Each probe records an error string of host and port, for example "box:8001", which is
      // shown in the failure dialog.
      streamingReachable = Enigma2Client.getInstance().isReachableFast(host, inttag, false);
      if (!streamingReachable) {
        errStreaming = host + ":" + inttag;
      }

      // Streaming port movie
      pref = Preferences.getInstance(getWizard());
      id = pref.toProfileKey("edittext_port_streaming_movie");
      // If no movie port is saved, the fixed "80" is probed here.
      pin = "80";
      inttag = pref.getPrefs().getString(id, pin);
      movieReachable = Enigma2Client.getInstance().isReachableFast(host, inttag, false);
      if (!movieReachable) {
        errMovie = host + ":" + inttag;
      }

      pref = Preferences.getInstance(getWizard());
      id = pref.toProfileKey("transcoding_enabled");
      // Transcoding is probed on the same host, only when enabled, using the saved port or "8002".
      boolean enabled = pref.getPrefs().getBoolean(id, false);

      if (enabled) {
        pref = Preferences.getInstance(getWizard());
        inttag = "8002";
        id = pref.toProfileKey("port_transcoding");
        inttag = pref.getPrefs().getString(id, inttag);
        transcodingReachable = Enigma2Client.getInstance().isReachableFast(host, inttag, false);
      }

      return null;
    }

    @Override
    public void onPostExecute(Boolean result) {
      // Any exception from dismissing the progress dialog is swallowed, so the result handling
      // below still runs.
      try {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      } catch (Exception e) {
        // Catch exception if dialog does not exist anymore
      }
      final StreamingWizardPage tmpWizard = wizard;
      final boolean tmpStreamingReachable = streamingReachable;
      final boolean tmpMovieReachable = movieReachable;
      final boolean tmpTranscodingReachable = transcodingReachable;
      final String tmpErrorStreamingTmp = errStreaming;
      final String tmpErrorMovieTmp = errMovie;

      // A streaming or movie failure blocks only when transcoding is off or the behaviour position
      // is not 0; with transcoding on and behaviour 0 these failures are ignored and the flow goes
      // on to the transcoding result.
      if (!tmpStreamingReachable || !tmpMovieReachable) {
        Preferences pref = Preferences.getInstance(tmpWizard.getWizard());
        String id = pref.toProfileKey("transcoding_enabled");
        boolean transcodingEnabled = pref.getPrefs().getBoolean(id, false);

        if (!transcodingEnabled || Preferences.getInstance(tmpWizard.getWizard()).getProfileInt("transcoding_behaviour", 1) != 0) {
          // At most one dialog is shown: a streaming-port failure takes precedence over a
          // movie-port failure, and the No button just closes the dialog, leaving the user on this
          // page.
          if (!tmpStreamingReachable) {
            // Streaming service port not reachable
            Activity activity = tmpWizard.getWizard();
            EpgManager.getInstance(tmpWizard.getWizard()).getAlertDialogTheme();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
            builder.setTitle(R.string.connection_error);
            builder.setMessage(tmpWizard.getWizard().getString(R.string.streaming_connection_failed).replace("%s", tmpErrorStreamingTmp));
            builder.setPositiveButton(R.string.yes, new ExitDialogListener(tmpWizard));
            builder.setNegativeButton(R.string.no, null);
            Dialog dialog = builder.create();
            try {
              dialog.show();
            } catch (Exception e) {
              // Catch exception if dialog does not exist anymore
            }
          } else if (!tmpMovieReachable) {
            // Movie port not reachable
            Activity activity = tmpWizard.getWizard();
            EpgManager.getInstance(tmpWizard.getWizard()).getAlertDialogTheme();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
            builder.setTitle(R.string.connection_error);
            builder.setMessage(tmpWizard.getWizard().getString(R.string.streaming_connection_failed).replace("%s", tmpErrorMovieTmp));
            builder.setPositiveButton(R.string.yes, new ConfirmClickListener(tmpWizard));
            builder.setNegativeButton(R.string.no, null);
            Dialog dialog = builder.create();
            try {
              dialog.show();
            } catch (Exception e) {
              // Catch exception if dialog does not exist anymore
            }
          }

          // Returns so that neither the transcoding dialog nor completeStep runs after a blocking
          // connection failure.
          return;
        }

      }

      // A transcoding failure offers only Close, so the wizard stays on this page.
      if (!tmpTranscodingReachable) {
        // Transcoding port not reachable

        Activity activity = tmpWizard.getWizard();
        EpgManager.getInstance(tmpWizard.getWizard()).getAlertDialogTheme();
        int style = R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, style);
        builder.setTitle(R.string.connection_error);
        builder.setMessage(R.string.transcoding_connection_failed);
        builder.setNegativeButton(R.string.close, null);
        AlertDialog dialog = builder.create();
        try {
          dialog.show();
        } catch (Exception e) {
          // Catch exception if dialog does not exist anymore
        }
      } else {

        SharedPreferences preferences = Preferences.getInstance(tmpWizard.getWizard()).getPrefs();
        String id = Preferences.getInstance(tmpWizard.getWizard()).toProfileKey("profile_type");
        // A missing profile_type counts as "Other", compared ignoring case.
        String profileType = preferences.getString(id, "Other");
        boolean defaultProfile = profileType.equalsIgnoreCase("Other");

        // Check if go to next step or finish the wizard
        if (tmpWizard.getWizard().isProfileMode() && EpgManager.getInstance(tmpWizard.getWizard()).isRemoteStreamingOnly()) {
          // In profile mode with remote-only streaming, only a new profile of the default type
          // continues through completeStep; every other profile finishes the wizard.
          if (defaultProfile && tmpWizard.getWizard().isNewProfile()) {
            tmpWizard.completeStep();
          } else {
            tmpWizard.getWizard().finish();
          }
        } else {
          tmpWizard.completeStep();
        }
      }
    }
  }

  /**
   * Static accessor for the page's localNetwork flag.
   */
  public static boolean isLocalNetwork(StreamingWizardPage page) {
    return page.localNetwork;
  }

  /**
   * Static entry point that runs the page's completeStep.
   */
  public static void finishStep(StreamingWizardPage page) {
    page.completeStep();
  }

  /**
   * Shows the transcoding warning at most once per profile: the first call stores transcoding_hint
   * = true before building the dialog, so later calls return early even if showing it fails.
   */
  public static void showTranscodingWarning(StreamingWizardPage page) {

    Preferences pref = Preferences.getInstance(page.getContext());
    String id = pref.toProfileKey("transcoding_hint");
    SharedPreferences preferences = pref.getPrefs();

    if (!preferences.getBoolean(id, false)) {
      Preferences.getInstance(page.getContext()).putProfileBoolean("transcoding_hint", true);
    } else {
      return;
    }

    Activity activity = page.getWizard();
    EpgManager.getInstance(page.getWizard()).getAlertDialogTheme();
    int style = R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;

    AlertDialog.Builder builder = new AlertDialog.Builder(activity, style);
    builder.setTitle(R.string.transcoding_warning_title);
    builder.setMessage(R.string.transcoding_warning_msg);
    builder.setPositiveButton(R.string.ok, null);
    AlertDialog dialog = builder.create();
    try {
      dialog.show();
    } catch (Exception e) {
      // Catch exception if dialog does not exist anymore
    }
  }
}
