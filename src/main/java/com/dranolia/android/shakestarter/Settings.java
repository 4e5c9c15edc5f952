/*
 * Shows the app's preference screen and copies the answer, vibrate and sensitivity settings into
 * the preferences file "En1". When ShakeStarter_Service is running it is restarted so it can read
 * the new values. onCreate loads the screen, registers this activity as a change listener, builds
 * the reset dialog and attaches listeners to the two checkboxes. onSharedPreferenceChanged copies
 * the seek bar value, and onDestroy removes the listener registration. A checkbox change or a
 * confirmed reset also restarts this activity so it redraws with current values, and both Back and
 * the done menu item return to ShakeStart.
 */
package com.dranolia.android.shakestarter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	public static final String PREFS_NAME = "En1";

 	/**
 	 * Key of the seek bar preference; onSharedPreferenceChanged acts only on this key.
 	 */
 	private static final String PREFERENCE_KEY = "seekBarPreference";
 	
	public static final String PREF_SENSITIVITY = "PrefSens";
	SharedPreferences settingsFerdig;
	public static final String PREF_ANS = "PrefAns";
	public static final String PREF_VIB = "PrefVib";
 	private AlertDialog.Builder builder;
  	public static final String PREF_NUMBER = "PrefNumber";
  	public static final String PREF_APPNAME = "PreAppname";
  	
  	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferences);
	        settingsFerdig = getSharedPreferences(PREFS_NAME, 0);


        	// Registered here and removed in onDestroy; while it is registered, writes to the
        	// screen's preferences call onSharedPreferenceChanged.
        	getPreferenceScreen().getSharedPreferences()
	        .registerOnSharedPreferenceChangeListener(this);
        	// get the CheckBoxPreferences
		 final CheckBoxPreference checkboxPref = (CheckBoxPreference) getPreferenceManager().findPreference("Answer");
		 final CheckBoxPreference checkboxVib = (CheckBoxPreference) getPreferenceManager().findPreference("Vibrate");
		 final SeekBarPreference seekPref = (SeekBarPreference) getPreferenceManager().findPreference(PREFERENCE_KEY);

		 // Built once here and shown each time the Reset preference is clicked.
		 builder = new AlertDialog.Builder(this);
		 builder.setMessage("Are you sure you want to reset to default settings? ");
		 builder.setTitle("Reset to default")
		 .setCancelable(true)
		  
         .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 // User clicked OK button

                 // restart the view so it displays the default values
                 Intent myIntent = new Intent();
         	    // Starting a new instance and finishing this one redraws the screen; the rest of
         	    // this handler still runs, because finish only schedules the close.
         	    myIntent.setClass(getApplicationContext(), Settings.class);
                 startActivity(myIntent);
                 Settings.this.finish();
     			overridePendingTransition(0,0);

     			// if service is running change sensitivity needs to get th service values too
				if(isMyServiceRunning())
				{
					Intent uIntent = new Intent(getApplicationContext(), ShakeStarter_Service.class);
					stopService(uIntent);
					startService(uIntent);
				}					

				//change the checkboxes
            	checkboxPref.setChecked(true);
            	checkboxVib.setChecked(true);
            	
            	seekPref.resetProgres();
				//save the values so the service can read them

    	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	    	SharedPreferences.Editor editor = settings.edit();
    	    	// get the settings
			            	Boolean uPrefAns;
			            	Boolean uPrefVib;
			            	
			            	// The values just set are read back from the screen's preferences,
			            	// defaulting to true, and copied into "En1" under PREF_ANS and
			            	// PREF_VIB.
			            	uPrefAns= getPreferenceScreen().getSharedPreferences()
			            	.getBoolean("Answer", true); 
			            	uPrefVib= getPreferenceScreen().getSharedPreferences()
			            	.getBoolean("Vibrate", true); 

				    		
                    		 editor.putBoolean(PREF_ANS, uPrefAns);
							 editor.putBoolean(PREF_VIB, uPrefVib);
		  	    			 editor.commit();		    
     			 
     			
     			
             }
         })
         .setNegativeButton("No", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
             }
         });
		 
		    Preference customPref = findPreference("Reset");
		    customPref
		        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

		          public boolean onPreferenceClick(Preference preference) {

		            // Returning true marks the click as handled.
		            builder.show();

		            return true;
		          }


		        });

		 
		 
			checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		             public boolean onPreferenceChange(Preference preference,
		                                               Object newValue) {
		            	 
				    	// restart the view so it displays the new values
	                 Intent myIntent = new Intent();
	         	    myIntent.setClass(getApplicationContext(), Settings.class);
	                 startActivity(myIntent);
	                 Settings.this.finish();
				overridePendingTransition(0,0);

		            	 if(isMyServiceRunning())
		 				{

		 					Intent uIntent = new Intent(getApplicationContext(), ShakeStarter_Service.class);
		 					stopService(uIntent);
		 					startService(uIntent);
		 				}
		            	 
	    		    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    		    	SharedPreferences.Editor editor = settings.edit();
	    		    	// the stored value is not yet updated, so save its inverse
					            	Boolean uPrefAns;


					            	// Example: a box stored as true is unticked, so this reads
					            	// true and saves false to PREF_ANS.
					            	uPrefAns= !getPreferenceScreen().getSharedPreferences()
					            	.getBoolean("Answer", true); 
   				    		
									 
					            	 editor.putBoolean(PREF_ANS, uPrefAns);
			  	    			 editor.commit();   
			  	    	
			    	      // Returning true lets the framework save newValue into the screen's
			    	      // preferences.
			    	      return true;
		             }
		     });
			
			checkboxVib.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	             public boolean onPreferenceChange(Preference preference,
	                                               Object newValue) {

	            	 
				    	// restart the view so it displays the new values
	                 Intent myIntent = new Intent();
	         	    myIntent.setClass(getApplicationContext(), Settings.class);
	                 startActivity(myIntent);
	                 Settings.this.finish();
				overridePendingTransition(0,0);
	                 
	            	 if(isMyServiceRunning())
	 				{

	 					Intent uIntent = new Intent(getApplicationContext(), ShakeStarter_Service.class);
	 					stopService(uIntent);
	 					startService(uIntent);
	 				}
	            	 
    		    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    		    	SharedPreferences.Editor editor = settings.edit();
    		    	// the stored value is not yet updated, so save its inverse
				            	Boolean uPrefVib;


				            	uPrefVib= !getPreferenceScreen().getSharedPreferences()
				            	.getBoolean("Vibrate", true); 
 			 
		  	    			 editor.putBoolean(PREF_VIB, uPrefVib);
		  	    			 editor.commit();    
	    	      return true;
	             }
	     });

		
  }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Only the seek bar key is handled here; Answer and Vibrate are copied by the checkbox
		// listeners instead.
		if (key.equals(PREFERENCE_KEY))
		{
			
			// change the setting
            int normSens= sharedPreferences.getInt(PREFERENCE_KEY, 0);
            //save the change in the correct SharedPreferences
	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putInt(PREF_SENSITIVITY, normSens);
	    	editor.commit();
	    	// if service is running change sensitivity needs to get th service values too
			if(isMyServiceRunning())
			{
				Intent uIntent = new Intent(getApplicationContext(), ShakeStarter_Service.class);
				// Stopping and then starting gives the service a fresh start; the same pair
				// follows every settings change in this class.
				stopService(uIntent);
				startService(uIntent);
			}
		}
	 	 

	}

	
	@Override
	public void onBackPressed() {
	   // User pressed back button
    	Intent hjem = new Intent(getApplicationContext(), ShakeStart.class);
		// Opens ShakeStart explicitly before closing, instead of the default back behaviour.
		startActivity(hjem);
		finish();
	}


    @Override
    protected void onDestroy()
    {
        // Removes the listener added in onCreate, so later writes no longer reach this activity.
        getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
  

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no limit on how many running services are returned, so the
        // whole list is searched for the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.dranolia.android.shakestarter.ShakeStarter_Service".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_settings, menu);
	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.done:
        	Intent hjem = new Intent(getApplicationContext(), ShakeStart.class);
    		startActivity(hjem);
    		finish();
        	return true;
        default:
            // Returning false leaves any other item to the default handling.
            return false;
        }
    }	
	
	}
