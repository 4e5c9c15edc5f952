/*
 * Settings screen for a shake-triggered background service. It lets the user pick what a shake
 * does (run an app in one of four ways, call a saved number, switch silent mode, switch Wi-Fi,
 * answer calls), saves each choice to the shared preferences file PREFS_NAME, and starts or stops
 * ShakeStarterPro_Service. onCreate builds an app-choice dialog, a number dialog and a silent-mode
 * chooser, then runs setupStuff, setupBool, setBtnChecked, setupSilentModeSpinner, toggleButtons
 * and buttons in that order: views are found first, saved flags are loaded and applied next, and
 * only then are the toggle listeners attached. Most actions start another screen and finish this
 * one, so a later return builds a fresh instance that rereads the file. Every write uses commit,
 * so values are stored before the next screen starts.
 */
package com.dranolia.android.shakestarter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brabebex.AdProvider;

public class ShakeStarterPro extends Activity
{

    // Textview
    private TextView text, txtSelectedApp, txtSelectedContact, textAppSelection, textSelectedApp, textLastApp;
    // Dialog
    private ProgressDialog pd;
    /**
     * The one preferences handle for this screen, opened in onCreate. Every dialog, check box,
     * toggle and spinner listener reads from or writes to it.
     */
    private SharedPreferences settingsFerdig;
    // Buttons
    private Button btnDeactivate, btnActivate, btnSelectApp, btnSelectContact, btnEnterNumber,
            buttonAppNotificationOk, buttonEnterNumber, buttonSelectContact, buttonSelectFavApp, buttonFavApps;
    // Spinner
    private Spinner spinnerSilentMode;
    /**
     * Main-screen mode toggles. Run app, make call, silent mode and Wi-Fi switch each other off
     * when one is turned on; answer call is independent of the other four.
     */
    private ToggleButton tglbtnRunApp, tglbtnMakeCall, tglbtnAnswerCall, tglbtnSilentMode, tglbtnWifi;
    // Checkboxes in the app selection dialog
    private CheckBox checkBoxRecentApp, checkBoxSelectApp, checkRecentAppsDialog, checkBoxFavApps;
    // Bools for selected mode
    private boolean bolRunApp, bolRunAppRecent, bolRunAppSelect, bolMakeCall, bolAnswerCall, bolSilentMode,
            bolWifi, bolSilentModeVibrate, bolSilentModeSilent, bolRecentApps, bolFavApps;

    // Intent for service
    private Intent service;
    // Farvene for på knappene
    private int farge = 0xFF454545;
    /**
     * Text colour for a toggle that is on. farge is the colour for off and also the multiply tint
     * on button backgrounds.
     */
    private int farge2 = 0xFFFF6215;

    // Preferences
    public static final String PREFS_NAME = "En1";
    /**
     * Preference keys. They are public static so other classes can reach the same entries in the
     * PREFS_NAME file.
     */
    public static final String PREF_ANSWER_CALL = "PrefAnswerCall";
    /**
     * Saved app label, shown in both the app dialog and the main screen, each with its own
     * fallback text.
     */
    public static final String PREF_APPNAME = "PreAppname";
    public static final String PREF_BLUETOOTH = "PrefBluetooth";
    public static final String PREF_CNAME = "PrefCname";
    public static final String PREF_FAV_APPS = "PrefFavApps";
    public static final String PREF_MAKE_CALL = "PrefMakeCall";
    /**
     * Phone number string, saved exactly as typed in inputEnterNumber.
     */
    public static final String PREF_NUMBER = "PrefNumber";
    public static final String PREF_PNAME = "PrefPname";
    public static final String PREF_RECENT_APPS = "PrefRecentApps";
    public static final String PREF_RUN_APP = "PrefRunApp";
    public static final String PREF_RUN_APP_RECENT = "PrefRunAppRecent";
    public static final String PREF_RUN_APP_SELECT = "PrefRunAppSelect";
    public static final String PREF_SENSITIVITY = "PrefSens";
    public static final String PREF_SILENT_MODE = "PrefSilentMode";
    /**
     * Index of the chosen silent mode. The alert chooser and the spinner both write it, and
     * setupBool reads it back to set the spinner position.
     */
    public static final String PREF_SILENT_MODE_SELECTION = "PrefSilentModeSelection";
    public static final String PREF_SILENT_MODE_SILENT = "PrefSilentModeSilent";
    public static final String PREF_SILENT_MODE_VIBRATE = "PrefSilentModeVibrate";
    public static final String PREF_RUNCALL = "PrefRunCall";
    public static final String PREF_WIFI = "PrefWifi";

    /**
     * Builds both dialogs and their listeners before the shared setup methods run. Dialog
     * check-box listeners are therefore already attached when setBtnChecked restores their states.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main_pro layout must hold frameLayout1 to 5 and every id looked up in setupStuff; a
        // missing id makes the cast field null, and the next call on it throws.
        setContentView(R.layout.main_pro);
        
        // Ad provider id is set before anything else on the screen is built.
        AdProvider.setBrabebexId("YOUR_BRABEBEX_ID");
        
        // Lets the user close shown ads.
        AdProvider.setAllowedADCloseByUser(true);

        // Mode 0 is MODE_PRIVATE. inputEnterNumber opens the same file by the same name.
        settingsFerdig = getSharedPreferences(PREFS_NAME, 0);
        // Service intent
        service = new Intent(this.getApplicationContext(), ShakeStarterPro_Service.class);

        // Framelayout notification
        View frameLayout1 = findViewById(R.id.frameLayout1);
        View frameLayout2 = findViewById(R.id.frameLayout2);
        View frameLayout3 = findViewById(R.id.frameLayout3);
        View frameLayout4 = findViewById(R.id.frameLayout4);
        View frameLayout5 = findViewById(R.id.frameLayout5);

        // The frames act as tap targets. Below, frame 1 opens the app dialog, frame 2 the number
        // dialog and frame 4 the silent-mode chooser.
        frameLayout1.setClickable(true);
        frameLayout2.setClickable(true);
        frameLayout3.setClickable(true);
        frameLayout4.setClickable(true);
        frameLayout5.setClickable(true);

        // Number selection dialog
        final Dialog dialog_number = new Dialog(ShakeStarterPro.this);
        // Built once and reused. cancel() only hides it, so a later tap on frame 2 shows the same
        // instance again.
        dialog_number.setContentView(R.layout.number_notification);
        dialog_number.setTitle("Select number");
        dialog_number.setCancelable(true);

        // App selection dialog
        final Dialog dialog_app = new Dialog(ShakeStarterPro.this);
        // The same reuse applies here. Its buttons and boxes live in the dialog's layout, so they
        // are found with dialog_app.findViewById rather than the activity's lookup.
        dialog_app.setContentView(R.layout.app_notification);
        dialog_app.setTitle("Select app");
        dialog_app.setCancelable(true);

        // Finner alle buttons og ellement i dialogs
        buttonEnterNumber = (Button) dialog_number.findViewById(R.id.buttonEnterNumber);
        buttonSelectContact = (Button) dialog_number.findViewById(R.id.buttonSelectContact);
        text = (TextView) dialog_number.findViewById(R.id.textViewSelectNumber);
        text.setText("Select from contacts or enter number manually");
        buttonSelectFavApp = (Button) dialog_app.findViewById(R.id.btnSelectFavApp);
        buttonAppNotificationOk = (Button) dialog_app.findViewById(R.id.btnOkAppSelection);
        buttonFavApps = (Button) dialog_app.findViewById(R.id.buttonFavApps);
        checkBoxSelectApp = (CheckBox) dialog_app.findViewById(R.id.checkBoxSelectApp);
        checkBoxRecentApp = (CheckBox) dialog_app.findViewById(R.id.checkBoxRecentApp);
        checkRecentAppsDialog = (CheckBox) dialog_app.findViewById(R.id.checkRecentAppsDialog);
        checkBoxFavApps = (CheckBox) dialog_app.findViewById(R.id.checkBoxFavApps);
        textAppSelection = (TextView) dialog_app.findViewById(R.id.txtAppSelection);
        textLastApp = (TextView) dialog_app.findViewById(R.id.txtRecentApp);
        // A single newline used as a blank spacer line.
        textAppSelection.setText("\n");
        textLastApp.setText("Run the last used app");
        textSelectedApp = (TextView) dialog_app.findViewById(R.id.textViewSelectedApp);
        // Falls back to the given text when no app has been saved.
        textSelectedApp.setText(settingsFerdig.getString(PREF_APPNAME, "No app selected"));

        // Frame layout1 onclick
        frameLayout1.setOnClickListener(new OnClickListener()
        {

            // Shows the dialog with the box states that setBtnChecked restored.
            public void onClick(View v)
            {
                dialog_app.show();
            }
        });

        // Button onclick i dialog

        buttonAppNotificationOk.setOnClickListener(new OnClickListener()
        {

            // Saves the first checked box in the order select, recent, recent-apps dialog,
            // favourites, so exactly one run-app flag ends up true. If no box is checked nothing
            // is written. It then opens ShakeStart and closes this screen whatever was chosen.
            public void onClick(View v)
            {
                if (checkBoxSelectApp.isChecked())
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP_SELECT, true);
                    editor.putBoolean(PREF_RUN_APP_RECENT, false);
                    editor.putBoolean(PREF_RECENT_APPS, false);
                    editor.putBoolean(PREF_FAV_APPS, false);
                    editor.commit();
                } else if (checkBoxRecentApp.isChecked())
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP_SELECT, false);
                    editor.putBoolean(PREF_RUN_APP_RECENT, true);
                    editor.putBoolean(PREF_RECENT_APPS, false);
                    editor.putBoolean(PREF_FAV_APPS, false);
                    editor.commit();
                } else if (checkRecentAppsDialog.isChecked())
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP_SELECT, false);
                    editor.putBoolean(PREF_RUN_APP_RECENT, false);
                    editor.putBoolean(PREF_RECENT_APPS, true);
                    editor.putBoolean(PREF_FAV_APPS, false);
                    editor.commit();
                } else if (checkBoxFavApps.isChecked())
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_FAV_APPS, true);
                    editor.putBoolean(PREF_RUN_APP_SELECT, false);
                    editor.putBoolean(PREF_RUN_APP_RECENT, false);
                    editor.putBoolean(PREF_RECENT_APPS, false);
                    editor.commit();
                }
                Intent myIntent = new Intent();
                myIntent.setClass(getApplicationContext(), ShakeStart.class);
                startActivity(myIntent);
                finish();
                // Called after finish() so neither the closing nor the opening transition is
                // animated.
                overridePendingTransition(0, 0);
                // Hides the dialog so it does not stay attached to the finishing activity.
                dialog_app.cancel();
            }
        });

        // Picks single-app mode and opens the installed-app list. It writes only two keys
        // directly.
        buttonSelectFavApp.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                // If the box was unchecked, this call runs its listener, which clears the other
                // three boxes and commits all four flags. If it was already checked no listener
                // runs, and the other flags keep their saved values.
                checkBoxSelectApp.setChecked(true);
                checkBoxRecentApp.setChecked(false);
                SharedPreferences.Editor editor = settingsFerdig.edit();
                editor.putBoolean(PREF_RUN_APP_SELECT, true);
                editor.putBoolean(PREF_RUN_APP_RECENT, false);
                editor.commit();

                // The progress dialog covers the wait while ListInstalledApps starts. This
                // activity finishes right after, and onDestroy dismisses the dialog.
                pd = ProgressDialog.show(ShakeStarterPro.this, "", "Loading..",
                        true);
                // The list screen is started and this one finished, so it returns by building a
                // new instance that reads the newly saved app name.
                Intent velg = new Intent();
                velg.setClass(getApplicationContext(), ListInstalledApps.class);
                startActivity(velg);
                finish();
                dialog_app.cancel();
            }
        });

        // Picks the favourites mode and opens the FavApps screen.
        buttonFavApps.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                checkBoxSelectApp.setChecked(false);
                checkBoxRecentApp.setChecked(false);
                // Checking this box runs its listener, which also clears checkRecentAppsDialog and
                // writes PREF_RECENT_APPS false. That key is not written below.
                checkBoxFavApps.setChecked(true);
                SharedPreferences.Editor editor = settingsFerdig.edit();
                editor.putBoolean(PREF_RUN_APP_SELECT, false);
                editor.putBoolean(PREF_RUN_APP_RECENT, false);
                editor.putBoolean(PREF_FAV_APPS, true);
                editor.commit();

                pd = ProgressDialog.show(ShakeStarterPro.this, "", "Loading..",
                        true);
                Intent velg = new Intent();
                velg.setClass(getApplicationContext(), FavApps.class);
                startActivity(velg);
                finish();
                dialog_app.cancel();

            }
        });

        // On check changes i dialog
        checkBoxSelectApp.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            // Keeps the four boxes mutually exclusive. Checking one clears the other three and
            // commits the four flags with only its own set true. The cleared boxes run their own
            // listeners with isChecked false, and those do nothing, so the calls do not loop.
            // Unchecking a box by hand writes nothing, so the saved mode stays as it was.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    checkBoxRecentApp.setChecked(false);
                    checkRecentAppsDialog.setChecked(false);
                    checkBoxFavApps.setChecked(false);
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP_SELECT, true);
                    editor.putBoolean(PREF_RUN_APP_RECENT, false);
                    editor.putBoolean(PREF_RECENT_APPS, false);
                    editor.putBoolean(PREF_FAV_APPS, false);
                    editor.commit();
                }
            }
        });

        // Same rule with last-used-app mode as the one true flag.
        checkBoxRecentApp.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    checkBoxSelectApp.setChecked(false);
                    checkRecentAppsDialog.setChecked(false);
                    checkBoxFavApps.setChecked(false);
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP_SELECT, false);
                    editor.putBoolean(PREF_RUN_APP_RECENT, true);
                    editor.putBoolean(PREF_RECENT_APPS, false);
                    editor.putBoolean(PREF_FAV_APPS, false);
                    editor.commit();
                }
            }
        });

        // Same rule with the recent-apps dialog mode as the one true flag.
        checkRecentAppsDialog.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    checkBoxSelectApp.setChecked(false);
                    checkBoxRecentApp.setChecked(false);
                    checkBoxFavApps.setChecked(false);
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP_SELECT, false);
                    editor.putBoolean(PREF_RUN_APP_RECENT, false);
                    editor.putBoolean(PREF_FAV_APPS, false);
                    editor.putBoolean(PREF_RECENT_APPS, true);
                    editor.commit();
                }
            }
        });

        // Same rule with the favourites mode as the one true flag.
        checkBoxFavApps.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    checkBoxSelectApp.setChecked(false);
                    checkBoxRecentApp.setChecked(false);
                    checkRecentAppsDialog.setChecked(false);
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP_SELECT, false);
                    editor.putBoolean(PREF_RUN_APP_RECENT, false);
                    editor.putBoolean(PREF_RECENT_APPS, false);
                    editor.putBoolean(PREF_FAV_APPS, true);
                    editor.commit();
                }
            }
        });

        // ------------------------------------------------------------------
        frameLayout2.setOnClickListener(new OnClickListener()
        {

            // Shows the number dialog, which offers contact pick or manual entry.
            public void onClick(View v)
            {
                dialog_number.show();
            }
        });

        // Button onclick i dialog

        buttonSelectContact.setOnClickListener(new OnClickListener()
        {

            // Opens the contact picker and finishes, so the chosen number is read by the next
            // instance of this screen.
            public void onClick(View v)
            {
                Intent velg = new Intent();
                velg.setClass(getApplicationContext(), SelectNumber.class);
                startActivity(velg);
                finish();
                dialog_number.cancel();
            }
        });

        buttonEnterNumber.setOnClickListener(new OnClickListener()
        {

            // Opens the separate manual-entry alert, then hides this chooser. The alert keeps
            // working after the chooser is hidden.
            public void onClick(View v)
            {
                inputEnterNumber();
                dialog_number.cancel();
            }
        });

        // Silent mode selection dialog

        final CharSequence[] items = {"Silent-Normal", "Vibrate-Normal"};

        // Item index 0 is "Silent-Normal" and 1 is "Vibrate-Normal". The chosen index is stored
        // under the same key the spinner uses.
        AlertDialog.Builder silentModeSelection = new AlertDialog.Builder(ShakeStarterPro.this);
        silentModeSelection.setTitle("Select silent mode");
        silentModeSelection.setItems(items, new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int item)
            {
                // Example: tapping "Vibrate-Normal" gives item 1, so vibrate is true, silent is
                // false and 1 is saved as the selection. The spinner on screen is not moved; it
                // shows the new index the next time onCreate runs.
                if (item == 1)
                {
                    bolSilentModeVibrate = true;            // check vibrate
                    bolSilentModeSilent = false;

                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_SILENT_MODE_VIBRATE, bolSilentModeVibrate);
                    editor.putBoolean(PREF_SILENT_MODE_SILENT, bolSilentModeSilent);
                    editor.putInt(PREF_SILENT_MODE_SELECTION, item);
                    editor.commit();

                } else if (item == 0)
                {
                    bolSilentModeVibrate = false;           // check silent
                    bolSilentModeSilent = true;

                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_SILENT_MODE_VIBRATE, bolSilentModeVibrate);
                    editor.putBoolean(PREF_SILENT_MODE_SILENT, bolSilentModeSilent);
                    editor.putInt(PREF_SILENT_MODE_SELECTION, item);
                    editor.commit();

                }
            }
        });
        // Created once and reused by each tap on frame 4.
        final AlertDialog alert = silentModeSelection.create();
        frameLayout4.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                alert.show();
            }
        });

        // Views must be found before flags are read and applied. Toggle states are set before
        // toggleButtons attaches listeners, so restoring them writes nothing back.
        setupStuff();
        setupBool();
        setBtnChecked();
        setupSilentModeSpinner();
        toggleButtons();
        buttons();

        // The first true flag in this order chooses the label. If none of the four flags is true,
        // the label keeps its layout text.
        if (bolRunAppSelect)
        {
            // The fallback text is shown only when select mode is on but no app name has been
            // saved yet.
            txtSelectedApp.setText(settingsFerdig.getString(PREF_APPNAME, "Press here to select app"));
        } else if (bolRunAppRecent)
        {
            txtSelectedApp.setText("Last used app");
        } else if (bolRecentApps)
        {
            txtSelectedApp.setText("Recent apps dialog");
        } else if (bolFavApps)
        {
            txtSelectedApp.setText("Favourite apps dialog");
        }
        // Shows the saved number, or a prompt when the key has never been written.
        txtSelectedContact.setText(settingsFerdig.getString(PREF_NUMBER, "Press here to select phone number"));

    }

    /**
     * Dismisses the progress dialog when the activity goes away.
     */
    @Override
    protected void onDestroy()
    {
        // The progress dialog shown before finish() goes with this window.
        if (pd != null)
        {
            // pd holds only the most recently shown progress dialog. It stays null if no path that
            // shows one was taken.
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Finds the main-screen views and tints them. It must run before setupBool's values are
     * applied, because setBtnChecked and the listeners use these fields.
     */
    private void setupStuff()
    {
        btnDeactivate = (Button) findViewById(R.id.btnDeactivate);
        btnSelectApp = (Button) findViewById(R.id.btnSelectApp);
        btnActivate = (Button) findViewById(R.id.btnActivate);
        btnSelectContact = (Button) findViewById(R.id.btnSelectContact);
        btnEnterNumber = (Button) findViewById(R.id.btnEnterNumber);

        tglbtnRunApp = (ToggleButton) findViewById(R.id.toggleButtonRunApp);
        tglbtnMakeCall = (ToggleButton) findViewById(R.id.toggleButtonMakeCall);
        tglbtnAnswerCall = (ToggleButton) findViewById(R.id.toggleButtonAnswerCall);
        tglbtnSilentMode = (ToggleButton) findViewById(R.id.toggleButtonSilentMode);
        tglbtnWifi = (ToggleButton) findViewById(R.id.toggleButtonWifi);

        spinnerSilentMode = (Spinner) findViewById(R.id.spinnerSilentMode);

        txtSelectedApp = (TextView) findViewById(R.id.txtSelectedApp);
        txtSelectedContact = (TextView) findViewById(R.id.txtSelectedContact);

        // Farger
        spinnerSilentMode.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        // MULTIPLY darkens each background by farge. getBackground() must not be null for these
        // views.
        btnDeactivate.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        btnSelectApp.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        btnActivate.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        btnSelectContact.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        btnEnterNumber.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        // toggle
        tglbtnRunApp.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        tglbtnMakeCall.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        tglbtnAnswerCall.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        tglbtnSilentMode.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
        tglbtnWifi.getBackground().setColorFilter(farge, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Loads the saved flags into fields. Defaults when nothing is stored: run app on in single-app
     * mode, answer call on, every other mode off.
     */
    private void setupBool()
    {
        bolRunApp = settingsFerdig.getBoolean(PREF_RUN_APP, true);
        bolRunAppSelect = settingsFerdig.getBoolean(PREF_RUN_APP_SELECT, true);
        bolRunAppRecent = settingsFerdig.getBoolean(PREF_RUN_APP_RECENT, false);
        bolRecentApps = settingsFerdig.getBoolean(PREF_RECENT_APPS, false);
        bolFavApps = settingsFerdig.getBoolean(PREF_FAV_APPS, false);
        bolMakeCall = settingsFerdig.getBoolean(PREF_MAKE_CALL, false);
        bolAnswerCall = settingsFerdig.getBoolean(PREF_ANSWER_CALL, true);
        bolSilentMode = settingsFerdig.getBoolean(PREF_SILENT_MODE, false);
        bolSilentModeVibrate = settingsFerdig.getBoolean(PREF_SILENT_MODE_VIBRATE, false);
        bolSilentModeSilent = settingsFerdig.getBoolean(PREF_SILENT_MODE_SILENT, true);

        bolSilentModeSilent = settingsFerdig.getBoolean(PREF_SILENT_MODE_SILENT, false);
        bolWifi = settingsFerdig.getBoolean(PREF_WIFI, false);
        // Default 0 selects the first spinner entry. This value must be read before
        // setupSilentModeSpinner uses it.
        selectedSilentMode = settingsFerdig.getInt(PREF_SILENT_MODE_SELECTION, 0);
    }

    /**
     * Pushes the loaded flags into the widgets. The dialog boxes already have listeners, so
     * restoring a checked box runs its exclusivity logic. Example: with recent and select both
     * stored true, checking select after recent clears recent and commits select mode.
     */
    private void setBtnChecked()
    {
        tglbtnRunApp.setChecked(bolRunApp);
        checkBoxRecentApp.setChecked(bolRunAppRecent);
        checkBoxSelectApp.setChecked(bolRunAppSelect);
        checkRecentAppsDialog.setChecked(bolRecentApps);
        checkBoxFavApps.setChecked(bolFavApps);
        tglbtnMakeCall.setChecked(bolMakeCall);
        tglbtnAnswerCall.setChecked(bolAnswerCall);
        tglbtnSilentMode.setChecked(bolSilentMode);
        tglbtnWifi.setChecked(bolWifi);

        // Same colour rule the toggle listeners use: farge2 when on, farge when off.
        if (tglbtnRunApp.isChecked())
        {
            tglbtnRunApp.setTextColor(farge2);
        } else
        {
            tglbtnRunApp.setTextColor(farge);
        }
        if (tglbtnMakeCall.isChecked())
        {
            tglbtnMakeCall.setTextColor(farge2);
        } else
        {
            tglbtnMakeCall.setTextColor(farge);
        }
        if (tglbtnAnswerCall.isChecked())
        {
            tglbtnAnswerCall.setTextColor(farge2);
        } else
        {
            tglbtnAnswerCall.setTextColor(farge);
        }
        if (tglbtnSilentMode.isChecked())
        {
            tglbtnSilentMode.setTextColor(farge2);
        } else
        {
            tglbtnSilentMode.setTextColor(farge);
        }
        if (tglbtnWifi.isChecked())
        {
            tglbtnWifi.setTextColor(farge2);
        } else
        {
            tglbtnWifi.setTextColor(farge);
        }

    }

    /**
     * Set by setupBool and consumed only by setupSilentModeSpinner.
     */
    private int selectedSilentMode;

    /**
     * Fills the spinner from the silentMode array resource, using the spinner_txt layout for the
     * closed view.
     */
    private void setupSilentModeSpinner()
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.silentMode, R.drawable.spinner_txt);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSilentMode.setAdapter(adapter);
        // The saved position is applied before the listener is attached.
        spinnerSilentMode.setSelection(selectedSilentMode);

        spinnerSilentMode.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            // Listen for items in spinner
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {

                // Matches the item's text rather than its position. An entry whose text is neither
                // "Vibrate" nor "Silent" changes no flag and saves nothing. A match saves both
                // flags and the position.
                if (parent.getItemAtPosition(pos).toString().equals("Vibrate"))
                {
                    bolSilentModeVibrate = true;            // check vibrate
                    bolSilentModeSilent = false;

                    // Save preferences
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_SILENT_MODE_VIBRATE, bolSilentModeVibrate);
                    editor.putBoolean(PREF_SILENT_MODE_SILENT, bolSilentModeSilent);
                    editor.putInt(PREF_SILENT_MODE_SELECTION, pos);
                    editor.commit();

                } else if (parent.getItemAtPosition(pos).toString().equals("Silent"))
                {
                    bolSilentModeVibrate = false;           // check silent
                    bolSilentModeSilent = true;

                    // Save preferences
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_SILENT_MODE_VIBRATE, bolSilentModeVibrate);
                    editor.putBoolean(PREF_SILENT_MODE_SILENT, bolSilentModeSilent);
                    editor.putInt(PREF_SILENT_MODE_SELECTION, pos);
                    editor.commit();
                }
            }

            // Nothing selected needs no change to the saved mode.
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Attached after setBtnChecked so that restoring saved states does not run these handlers.
     */
    @SuppressWarnings("deprecation")
    private void toggleButtons()
    {
        // Toggle button on check changes
        // ------------------------------------------------------------------
        tglbtnRunApp.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            // Turning run app on clears the other three exclusive toggles. Each of their listeners
            // then commits its own key as false. This handler then commits run app true and make
            // call, silent mode, Wi-Fi and Bluetooth false. Turning it off writes only its own
            // key, so all four modes can end up off together.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tglbtnMakeCall.setChecked(false);
                    tglbtnSilentMode.setChecked(false);
                    tglbtnWifi.setChecked(false);
                    tglbtnRunApp.setTextColor(farge2);

                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP, isChecked);
                    editor.putBoolean(PREF_MAKE_CALL, !isChecked);
                    editor.putBoolean(PREF_SILENT_MODE, !isChecked);
                    editor.putBoolean(PREF_WIFI, !isChecked);
                    editor.putBoolean(PREF_BLUETOOTH, !isChecked);
                    editor.commit();

                } else
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_RUN_APP, isChecked);
                    editor.commit();
                    tglbtnRunApp.setTextColor(farge);
                }
            }
        });

        // ------------------------------------------------------------------
        // ------------------------------------------------------------------
        tglbtnMakeCall.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            // Same exclusivity as run app, with make call as the one mode left on.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tglbtnRunApp.setChecked(false);
                    tglbtnSilentMode.setChecked(false);
                    tglbtnWifi.setChecked(false);
                    tglbtnMakeCall.setTextColor(farge2);

                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_MAKE_CALL, isChecked);
                    editor.putBoolean(PREF_RUN_APP, !isChecked);
                    editor.putBoolean(PREF_SILENT_MODE, !isChecked);
                    editor.putBoolean(PREF_WIFI, !isChecked);
                    editor.putBoolean(PREF_BLUETOOTH, !isChecked);
                    editor.commit();

                } else
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_MAKE_CALL, isChecked);
                    editor.commit();
                    tglbtnMakeCall.setTextColor(farge);
                }
            }
        });

        // ------------------------------------------------------------------
        // ------------------------------------------------------------------
        tglbtnAnswerCall.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            // Answer call is independent: it saves its own flag and recolours its text, and
            // touches no other toggle.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {

                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_ANSWER_CALL, isChecked);
                    editor.commit();
                    tglbtnAnswerCall.setTextColor(farge2);

                } else
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_ANSWER_CALL, isChecked);
                    editor.commit();
                    tglbtnAnswerCall.setTextColor(farge);
                }
            }
        });

        // ------------------------------------------------------------------
        // ------------------------------------------------------------------
        tglbtnSilentMode.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            // Same exclusivity, with silent mode as the one mode left on. The vibrate or silent
            // choice is stored separately by the spinner and the alert.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tglbtnRunApp.setChecked(false);
                    tglbtnMakeCall.setChecked(false);
                    tglbtnWifi.setChecked(false);
                    tglbtnSilentMode.setTextColor(farge2);

                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_SILENT_MODE, isChecked);
                    editor.putBoolean(PREF_RUN_APP, !isChecked);
                    editor.putBoolean(PREF_MAKE_CALL, !isChecked);
                    editor.putBoolean(PREF_WIFI, !isChecked);
                    editor.putBoolean(PREF_BLUETOOTH, !isChecked);
                    editor.commit();

                } else
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_SILENT_MODE, isChecked);
                    editor.commit();
                    tglbtnSilentMode.setTextColor(farge);
                }
            }
        });

        // ------------------------------------------------------------------

        tglbtnWifi.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            // Same exclusivity, with Wi-Fi left on.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tglbtnRunApp.setChecked(false);
                    tglbtnMakeCall.setChecked(false);
                    tglbtnSilentMode.setChecked(false);
                    // The toggle is already checked here. A CompoundButton only notifies its
                    // listener when the state changes, so this call does not run the handler
                    // again.
                    tglbtnWifi.setChecked(true);
                    tglbtnWifi.setTextColor(farge2);

                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_WIFI, isChecked);
                    editor.putBoolean(PREF_SILENT_MODE, !isChecked);
                    editor.putBoolean(PREF_RUN_APP, !isChecked);
                    editor.putBoolean(PREF_MAKE_CALL, !isChecked);
                    editor.putBoolean(PREF_BLUETOOTH, !isChecked);
                    editor.commit();

                } else
                {
                    SharedPreferences.Editor editor = settingsFerdig.edit();
                    editor.putBoolean(PREF_WIFI, isChecked);
                    editor.commit();
                    tglbtnWifi.setTextColor(farge);
                }
            }
        });
        // ------------------------------------------------------------------
    }

    // Buttons
    private void buttons()
    {
        // Stops the service, then restarts this screen with no animation so it shows a fresh
        // state.
        btnDeactivate.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                Toast.makeText(getApplicationContext(), "Shake Starter deactivated", Toast.LENGTH_LONG).show();
                stopService(service);

                // Restart activity
                Intent settings = new Intent();
                settings.setClass(getApplicationContext(), ShakeStarterPro.class);
                startActivity(settings);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // ------------------------------------------------------------------
        btnActivate.setOnClickListener(new OnClickListener()
        {

            // Stopping first means a running instance is replaced rather than only receiving
            // another start command. The help text says changes take effect only after activating
            // again.
            public void onClick(View v)
            {
                Toast.makeText(getApplicationContext(), "Shake Starter activated", Toast.LENGTH_LONG).show();
                stopService(service);
                startService(service);
                finish();
            }
        });

        // ------------------------------------------------------------------
        // ------------------------------------------------------------------
        btnSelectApp.setOnClickListener(new OnClickListener()
        {

            // Shows a progress dialog while the app list opens. This screen is finished, and
            // onDestroy dismisses the dialog.
            public void onClick(View v)
            {
                pd = ProgressDialog.show(ShakeStarterPro.this, "", "Loading..",
                        true);
                Intent velg = new Intent();
                velg.setClass(getApplicationContext(), ListInstalledApps.class);
                startActivity(velg);
                finish();
            }
        });
        // ------------------------------------------------------------------
        // ------------------------------------------------------------------
        btnSelectContact.setOnClickListener(new OnClickListener()
        {

            // Same contact picker as the number dialog's button, reached from the main screen.
            public void onClick(View v)
            {
                Intent velg = new Intent();
                velg.setClass(getApplicationContext(), SelectNumber.class);
                startActivity(velg);
                finish();
            }
        });
        // ------------------------------------------------------------------
        btnEnterNumber.setOnClickListener(new OnClickListener()
        {

            // Opens the same manual-entry alert as the number dialog.
            public void onClick(View v)
            {
                inputEnterNumber();
            }
        });
        // ------------------------------------------------------------------
    }

    // ------------------------------------------------------------------
    // Alert dialog for nummber
    private void inputEnterNumber()
    {
        // Builds a one-field alert. On Ok, the text is saved and this screen is replaced by a new
        // instance so the number label is redrawn.
        AlertDialog.Builder alert = new AlertDialog.Builder(ShakeStarterPro.this);
        alert.setTitle("Phone number");
        alert.setMessage("Enter phone number");

        // Set an EditText view to get user input
        final EditText input = new EditText(ShakeStarterPro.this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Editable value = input.getText();
                // Lagrer i minne
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                // No checks are made on the input. An empty entry stores an empty string, and
                // because the key then exists, the label shows blank instead of the prompt.
                editor.putString(PREF_NUMBER, value.toString());
                editor.commit();

                // Finishes this instance and starts a new one, which rereads PREF_NUMBER in
                // onCreate.
                finish();
                // Start aktivitet
                Intent velg = new Intent();
                velg.setClass(getApplicationContext(), ShakeStarterPro.class);
                startActivity(velg);
            }
        });

        // The builder closes the dialog on either button, so Cancel needs no code.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
            }
        });
        alert.show();
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Fills the options menu from the menu_pro resource. Returning true shows it.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_pro, menu);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // item1 opens Settings_pro, help shows the help text, item2 stops the service and exits,
        // and item3 opens the store listing with the market: scheme, then stops the service and
        // exits.
        switch (item.getItemId())
        {
            case R.id.item1:
            {
                Intent settings = new Intent();
                settings.setClass(getApplicationContext(), Settings_pro.class);
                startActivity(settings);
                finish();
                return true;
            }
            case R.id.help:
            {
                help();
                return true;
            }
            case R.id.item2:
            {
                stopService(service);
                finish();

                return true;
            }
            case R.id.item3:
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.dranolia.android.shakestarterpro"));
                startActivity(intent);
                stopService(service);
                finish();
                return true;
            }

        }
        // Any other id is reported as not handled here.
        return false;
    }

    /**
     * Walks the running services and returns true at the first one whose class name equals the
     * fixed string. It returns false if none matches.
     */
    private boolean isMyServiceRunning()
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Inside the loop, the local service hides the Intent field of the same name, so
        // service.service is the ComponentName of the RunningServiceInfo.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if ("com.dranolia.android.shakestarterpro.ShakeStarterPro_Service".equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    // Help
    private void help()
    {
        // Builds the help text as one string with blank lines between paragraphs.
        StringBuilder sb = new StringBuilder();

        sb.append("To start Shake Starter Pro choose what you wish to do after shaking your phone and press activate.\n" +
                "\n" +
                "To call a phone number you can select phone number from your contacts list or you can enter the phone number manually.\n" +
                "\n" +
                "If you make changes you will have to press activate again for the changes to take effect.\n" +
                "\n" +
                "Shake Starter Pro only works when the home screen is active. Nothing will happen if you are using another app.\n" +
                "\n" +
                "If you change your default home screen launcher you have to activate Shake Starter Pro again, otherwise Shake Starter will stop working.\n" +
                "\n" +
                "To change the sensitivity of Shake Starter Pro you can access settings from the menu.\n" +
                "\n" +
                "If you want to stop Shake Starter Pro press deactivate or exit from the menu.");

        // A plain message dialog with a single Ok button.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ShakeStarterPro.this);
        builder1.setTitle("Help");
        builder1.setMessage(sb.toString());
        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                // Closes the help dialog. Nothing else changes.
                dialog.cancel();

            }
        });

        builder1.show();
    }

}
