/*
 * Serves as the launch screen and picks a path from the trial flags in the "En1" preferences file.
 * On first use it offers a 7-day trial. During the trial it forwards to ShakeStarterPro, and when
 * the trial has run out it clears the trial flag and shows an ended dialog. Otherwise it builds
 * the free screen: two mutually exclusive toggles (run an app or make a call) stored as PrefRun
 * and PrefCall, buttons to pick an app or number, and buttons that start and stop
 * ShakeStarter_Service. Several handlers relaunch this activity so onCreate runs again against the
 * newly stored flags.
 */
package com.dranolia.android.shakestarter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brabebex.AdProvider;

public class ShakeStart extends Activity {

	/**
	 * Same file name as Settings_pro, so both screens share one store.
	 */
	public static final String PREFS_NAME = "En1";
	public static final String PREF_RUN = "PrefRun";
	public static final String PREF_CNAME = "PrefCname";
	public static final String PREF_NUMBER = "PrefNumber";
	public static final String PREF_PNAME = "PrefPname";
	public static final String PREF_CALL = "PrefCall";
	public static final String PREF_APPNAME = "PreAppname";
	public static final String PREF_ANS = "PrefAns" ;
	public static final String PREF_RUNCALL = "PrefRunCall";
	public static final String PREF_SENSITIVITY = "PrefSens";

	/**
	 * prefShowTrial decides whether the offer dialog appears, prefTrial whether the trial is
	 * active, and prefFirstDay holds the Julian day the trial began.
	 */
	public static final String PREF_IS_FIRST_DAY = "prefIsFirstDay";
	public static final String PREF_FIRST_DAY = "prefFirstDay";
	public static final String PREF_TRIAL = "prefTrial";
	public static final String PREF_PRO = "prefPro";
	public static final String PREF_SHOW_TRIAL = "prefShowTrial";

	private TextView txtLabel, txtApp;
	private ToggleButton tglbtnRunApp, tglbtnMakeCall;
	private Button buttonStop, buttonVelg, buttonDone, buttonSettings;
	private Intent service, service_pro;
	private boolean bolRun, bolCall, bolPro, bolTrial, bolShowTrial, bolCallRun;
	private int firstDay;

	private boolean isFirstDay, isCall, isRun;

	private ProgressDialog pd;

	private AlertDialog alert;

	private String number;
	
	private AlertDialog.Builder noteTrialSelected;

	/**
	 * farge is the multiply tint for backgrounds and the text colour of unchecked toggles; farge2
	 * is the text colour of checked toggles.
	 */
	private int farge = 0xff454545, farge2 = 0xffFF6215;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Masks out the size bits of screenLayout. Both layouts must contain every view id that
		// free_version looks up.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			// on a small screen device
			setContentView(R.layout.main2);
		} else {
			setContentView(R.layout.main);
		}

		SharedPreferences settingsStart = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// On a fresh install neither key exists, so the defaults give bolShowTrial true and the
		// offer dialog appears.
		bolTrial = settingsStart.getBoolean(PREF_TRIAL, false);
		bolShowTrial = settingsStart.getBoolean(PREF_SHOW_TRIAL, true);


		// Free-mode buttons start and stop service, while the trial-end handlers stop
		// service_pro's class.
		service = new Intent(getApplicationContext(), ShakeStarter_Service.class);
		service_pro = new Intent(getApplicationContext(), ShakeStarterPro_Service.class);

		if(bolShowTrial) {
			first_dialog();
		} 
		else if(bolTrial) {

			// The trial runs for 7 days from the stored start (Julian) day. If it is day 100, days
			// 100 to 106 open the Pro screen and day 107 shows the trial-ended dialog.
			int firstDayEnd = settingsStart.getInt(PREF_FIRST_DAY, 0) + 7;

			Time now2 = new Time();
			now2.setToNow();

			// Uses gmtoff so the day number follows local time, the same way first_dialog computed
			// the start day.
			if(Time.getJulianDay(now2.toMillis(false), now2.gmtoff) < firstDayEnd) {
				Intent myIntent = new Intent();
				myIntent.setClass(getApplicationContext(), ShakeStarterPro.class);
				startActivity(myIntent);
				finish();
				overridePendingTransition(0, 0);
			}
			else {
				finish_dialog();
			}		
		}		

		else if(!bolTrial) {
			free_version();
		}

	}

	/**
	 * The dialog is not cancelable, so Ok is the only way out. It marks the trial as taken, stores
	 * the start day and relaunches this activity.
	 */
	private void first_dialog() {

		String trialTitle = "Try Shake Starter Pro";

		String trialInfo = "A 7 day trial of Shake Starter Pro is available." +
		"\n\nDuring the trial period you will have access to all the features of the Pro version.";

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle(trialTitle); 
		builder1.setMessage(trialInfo);
		builder1.setCancelable(false);

		builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The field is updated along with the stored flag so both agree.
				bolShowTrial = false;
				editor.putBoolean(PREF_TRIAL, true);
				editor.putBoolean(PREF_SHOW_TRIAL, bolShowTrial);
				editor.commit();

				Time now = new Time();
				now.setToNow();
				// The Julian day counts on across the turn of the year. It is the same count the
				// trial check in onCreate compares against.
				firstDay = Time.getJulianDay(now.toMillis(false), now.gmtoff);

				SharedPreferences.Editor editorDay = settings.edit();
				editorDay.putBoolean(PREF_IS_FIRST_DAY, false);
				editorDay.putInt(PREF_FIRST_DAY, firstDay);
				editorDay.commit();

				// On relaunch onCreate sees prefShowTrial false and prefTrial true. The day
				// difference is 0, which is less than 7, so ShakeStarterPro opens.
				Intent re = new Intent();
				re.setClass(getApplicationContext(), ShakeStart.class);
				startActivity(re);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		builder1.show();

	}


	/**
	 * prefTrial is cleared before the dialog is shown. Any later launch therefore goes to
	 * free_version, whichever button is pressed or even if the dialog is dismissed.
	 */
	private void finish_dialog() {

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_TRIAL, false);
		editor.commit();

		AlertDialog.Builder trialFinish = new AlertDialog.Builder(this);

		StringBuilder message= new StringBuilder();


		trialFinish.setTitle("Trial period over"); 
		
		message.append("The trial period for Shake Starter Pro has ended." +
		" If you would like to continue using Shake Starter Pro, download the Pro version.");
		
		trialFinish.setMessage(message.toString());
		trialFinish.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent intent = new Intent(Intent.ACTION_VIEW);

				// Opens the store listing through the market: scheme. startActivity throws if no
				// installed app handles that scheme.
				intent.setData(Uri.parse("market://details?id=com.dranolia.android.shakestarterpro"));
				startActivity(intent);

				// Stops the Pro service the trial may have left running.
				Intent myIntent = new Intent(getApplicationContext(), ShakeStarterPro_Service.class);
				stopService(myIntent); 

			}
		});

		trialFinish.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent myIntent = new Intent(getApplicationContext(), ShakeStarterPro_Service.class);
				stopService(myIntent); 

				// Relaunching runs onCreate with prefTrial now false, which builds the free
				// screen.
				Intent myIntent2 = new Intent();
				myIntent2.setClass(getApplicationContext(), ShakeStart.class);
				startActivity(myIntent2);
				finish();
				overridePendingTransition(0, 0);

				dialog.cancel();
			}
		});

		trialFinish.show();

	}


	private void ad() {
	}

	private void free_version() {

		// Mode 0 is MODE_PRIVATE. The reference is final so the listeners below can capture it.
		final SharedPreferences settingsFerdig = getSharedPreferences(PREFS_NAME, 0);
		settingsFerdig.edit();

		AdProvider.setBrabebexId("YOUR_BRABEBEX_ID");
		AdProvider.setAllowedADCloseByUser(true);

		buttonStop = (Button) findViewById(R.id.buttonStop);
		buttonVelg = (Button) findViewById(R.id.buttonVelg);
		buttonDone = (Button) findViewById(R.id.buttonDone);
		buttonSettings = (Button) findViewById(R.id.buttonSettings);

		tglbtnRunApp = (ToggleButton) findViewById(R.id.toggleButtonRunApp);
		tglbtnMakeCall = (ToggleButton) findViewById(R.id.toggleButtonMakeCall);

		// A MULTIPLY filter tints each background with farge.
		tglbtnRunApp.getBackground().setColorFilter(farge,  PorterDuff.Mode.MULTIPLY);
		tglbtnMakeCall.getBackground().setColorFilter(farge,  PorterDuff.Mode.MULTIPLY);
		buttonStop.getBackground().setColorFilter(farge,  PorterDuff.Mode.MULTIPLY);
		buttonVelg.getBackground().setColorFilter(farge,  PorterDuff.Mode.MULTIPLY);
		buttonDone.getBackground().setColorFilter(farge,  PorterDuff.Mode.MULTIPLY);
		buttonSettings.getBackground().setColorFilter(farge,  PorterDuff.Mode.MULTIPLY);


		txtLabel = (TextView) findViewById(R.id.textView1);
		txtApp = (TextView) findViewById(R.id.textView2);

		// Defaults for a fresh install: run app on, make call off.
		bolRun = settingsFerdig.getBoolean(PREF_RUN, true);
		bolCall = settingsFerdig.getBoolean(PREF_CALL, false);
		bolPro = settingsFerdig.getBoolean(PREF_PRO, true);


		// These calls happen before the listeners are attached, so restoring state writes nothing
		// back.
		tglbtnRunApp.setChecked(bolRun);
		tglbtnMakeCall.setChecked(bolCall);

		if(tglbtnRunApp.isChecked()) {
			tglbtnRunApp.setTextColor(farge2);
		}
		else {
			tglbtnRunApp.setTextColor(farge);
		}

		if(tglbtnMakeCall.isChecked()) {
			tglbtnMakeCall.setTextColor(farge2);
		}
		else {
			tglbtnMakeCall.setTextColor(farge);
		}

		tglbtnRunApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Unchecking the other toggle fires its listener, which writes PrefCall false and
				// sets the "disabled" texts. The setText calls below must come after that to
				// overwrite them.
				if(isChecked) {

					tglbtnMakeCall.setChecked(false);
					tglbtnRunApp.setTextColor(farge2);
					buttonVelg.setEnabled(true);
					buttonSettings.setEnabled(true);
					SharedPreferences.Editor editor = settingsFerdig.edit();
					// Both flags are written together, so this path never leaves PrefRun and
					// PrefCall both true.
					editor.putBoolean(PREF_RUN, isChecked);
					editor.putBoolean(PREF_CALL, !isChecked);
					editor.commit();  

					txtLabel.setText("Selected app");
					txtApp.setText(settingsFerdig.getString(PREF_APPNAME, "No app selected"));

				}
				else {

					// Only PrefRun is cleared here; PrefCall is already false, so both features
					// end up off.
					SharedPreferences.Editor editor = settingsFerdig.edit();
					editor.putBoolean(PREF_RUN, isChecked);
					editor.commit();

					txtLabel.setText("Run app disabled");
					txtApp.setText("Make call disabled");
					tglbtnRunApp.setTextColor(farge);
				}



			}
		});


		tglbtnMakeCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if(isChecked) {

					// Same order as the run-app listener: uncheck the other toggle first, then set
					// the texts.
					tglbtnRunApp.setChecked(false);
					tglbtnMakeCall.setTextColor(farge2);
					buttonVelg.setEnabled(true);
					buttonSettings.setEnabled(true);
					SharedPreferences.Editor editor = settingsFerdig.edit();
					editor.putBoolean(PREF_CALL, isChecked);
					editor.putBoolean(PREF_RUN, !isChecked);
					editor.commit(); 

					txtLabel.setText("Selected number");
					txtApp.setText(settingsFerdig.getString(PREF_NUMBER, "No number selected"));

				}
				else{

					SharedPreferences.Editor editor = settingsFerdig.edit();
					editor.putBoolean(PREF_CALL, isChecked);
					editor.commit();

					txtLabel.setText("Run app disabled");
					txtApp.setText("Make call disabled");
					tglbtnMakeCall.setTextColor(farge);

				}


			}
		});




		// Same defaults as above. With both flags off, the pick buttons are disabled; otherwise
		// the label shows the stored number or app name.
		if(!settingsFerdig.getBoolean(PREF_CALL, false) && !settingsFerdig.getBoolean(PREF_RUN, true)) {

			buttonVelg.setEnabled(false);
			buttonSettings.setEnabled(false);

			txtLabel.setText("Run app disabled");
			txtApp.setText("Make call disabled");


		}

		else if(settingsFerdig.getBoolean(PREF_CALL, false)) {

			txtLabel.setText("Selected number");
			txtApp.setText(settingsFerdig.getString(PREF_NUMBER, "No number selected"));

		} 

		else if(settingsFerdig.getBoolean(PREF_RUN, true)){
			txtLabel.setText("Selected app");
			txtApp.setText(settingsFerdig.getString(PREF_APPNAME, "No app selected"));
		}

		// Stop is only usable while the free service is running.
		if(isMyServiceRunning()) {
			buttonDone.setEnabled(true);
		}
		else {
			buttonStop.setEnabled(false);
		}

		buttonStop.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Toast.makeText(getApplicationContext(), "Shake Starter deactivated", Toast.LENGTH_LONG).show();
				
				// Relaunching this screen re-evaluates isMyServiceRunning, so the button states
				// refresh.
				stopService(service);

				Intent myIntent = new Intent();
				myIntent.setClass(getApplicationContext(), ShakeStart.class);
				startActivity(myIntent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		buttonDone.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Toast.makeText(getApplicationContext(), "Shake Starter activated", Toast.LENGTH_LONG).show();

				// Stopping first means an already running service is created again instead of only
				// receiving another start request.
				stopService(service);
				startService(service);

				finish();
			}
		});

		buttonVelg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Kept in pd so onDestroy can dismiss it after finish().
				pd = ProgressDialog.show(ShakeStart.this,"","Loading..", true);

				Intent myIntent = new Intent();
				myIntent.setClass(getApplicationContext(), ListInstalledApps.class);
				startActivity(myIntent);
				finish();  
			}
		});


		buttonSettings.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent myIntent = new Intent();
				myIntent.setClass(getApplicationContext(), SelectNumber.class);
				startActivity(myIntent);
				finish();

			}
		});


	}

	@Override
	protected void onDestroy() {
		// The progress dialog shown before finish() goes with this window.
		if(pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Starts as true; only the default case clears it.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.item1:
			Intent myIntent = new Intent();
			// Opens Settings, not Settings_pro.
			myIntent.setClass(getApplicationContext(), Settings.class);
			startActivity(myIntent);
			finish();
			break;
		case R.id.item2:
			// Exit stops the free service before closing the screen.
			stopService(service);
			finish();
			break;
		case R.id.item3:

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.dranolia.android.shakestarterpro"));
			startActivity(intent);

			stopService(service);
			finish();
			break;
		case R.id.help:    
			help();

			break;

		default:
			handled = false;
			break;
		}

		return handled;

	}

	/**
	 * Compares each running service's class name with the full name of ShakeStarter_Service.
	 * Integer.MAX_VALUE puts no limit on the list. The string must be changed if that class is
	 * renamed or moved.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.dranolia.android.shakestarter.ShakeStarter_Service".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Shows a fixed help text in a dialog that Ok dismisses.
	 */
	private void help() {

		String helptitle = "Help";

		StringBuilder helpMessage = new StringBuilder();

		helpMessage.append("To start Shake Starter either select an app you wish to run, or pick a contact from your contacts list, "+
				"and press activate. If you change an app or phone number, or turn features on/off, you must press activate for the changes to take effect.");
		helpMessage.append("\n\nShake Starter only works when the home screen is active. Nothing will happen if you are using another app.");
		helpMessage.append("\n\nIf you change your default home screen launcher you have to deactivate and activate Shake Starter.");
		helpMessage.append("\n\nShake Starter also enables you to answer an incoming call by shaking the phone. This is set as default, but you " +
		"can turn it off from the settings menu. There you can also change the sensitivity of a shake");
		helpMessage.append("\n\nIf you want to stop Shake Starter press deactivate or exit from the menu.");
		

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle(helptitle); 
		builder1.setMessage(helpMessage.toString());
		builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});
		builder1.show();


	}


}
