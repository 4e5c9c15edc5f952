/*
 * Shows the preference screen built from prefs_pro and copies chosen values into the "En1"
 * preferences file under its own keys: the vibrate checkbox goes to PrefVib and the seek bar value
 * goes to PrefSens. Seek bar changes reach onSharedPreferenceChanged through a listener that
 * onCreate registers and onDestroy removes. Toggling vibrate or confirming a reset first restarts
 * this activity with no transition, then writes the mirrored value. Back and the done menu item
 * both lead to ShakeStarterPro.
 */
package com.dranolia.android.shakestarter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class Settings_pro extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	 /**
	  * Key of the seek bar in prefs_pro; onSharedPreferenceChanged copies only changes under this
	  * key.
	  */
	 private static final String PREFERENCE_KEY = "seekBarPreference";
	 
	/**
	 * ShakeStart opens the same file name, and its PREF_SENSITIVITY has the same value, so values
	 * written here are visible there.
	 */
	public static final String PREFS_NAME = "En1";
	public static final String PREF_VIB = "PrefVib";
	public static final String PREF_SENSITIVITY = "PrefSens";

	SharedPreferences settingsFerdig;
	
	/**
	 * Kept as a field so the Reset click listener, created later in onCreate, can show it.
	 */
	private AlertDialog.Builder builder;
  
	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_pro);
		
		settingsFerdig = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	
		// The listener is registered on the screen's own preference store, not on "En1". The seek
		// bar writes to that store, so its changes arrive in onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		final CheckBoxPreference checkboxVib = (CheckBoxPreference)getPreferenceManager().findPreference("Vibrate");
		// Both casts need the preferences under these keys to exist with these exact types, or the
		// cast fails.
		final SeekBarPreference seekPref = (SeekBarPreference)getPreferenceManager().findPreference(PREFERENCE_KEY);
		
		builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to reset to default settings? ");
		builder.setTitle("Reset to default") 
		.setCancelable(true)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			
				// finish() only schedules the end of this instance, so the resets and writes below
				// still run after the new instance is started.
				Intent myIntent = new Intent();
				myIntent.setClass(getApplicationContext(), Settings_pro.class);
				startActivity(myIntent);
				finish();
				overridePendingTransition(0, 0);
				
				// setChecked stores the value under "Vibrate", so the read below returns the reset
				// value, true, which is then copied to PrefVib.
				checkboxVib.setChecked(true);
				seekPref.resetProgres();
 				
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				boolean vib = getPreferenceScreen().getSharedPreferences().getBoolean("Vibrate", true);
				editor.putBoolean(PREF_VIB, vib);
 				editor.commit();
			}

		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		// This needs a preference with key "Reset" in prefs_pro; findPreference returns null
		// otherwise. Returning true marks the click as handled.
		Preference customPref = findPreference("Reset");
		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				builder.show();
				return true;
			}
			
		});
		
		checkboxVib.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				Intent myIntent = new Intent();
    			myIntent.setClass(getApplicationContext(), Settings_pro.class);
    			startActivity(myIntent);
    			finish();
    			overridePendingTransition(0, 0);
 				
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// The stored value is still the old one here, so the new state is its inverse
				boolean vib = getPreferenceScreen().getSharedPreferences().getBoolean("Vibrate", true);
				// Example: the stored value is true and the user unchecks the box, so PrefVib
				// becomes false.
				editor.putBoolean(PREF_VIB, !vib);
				
 				editor.commit();
				// Returning true lets the checkbox store the new value.
				return true;
			}
		
		});
		
	}
	
	/**
	 * This is called for every key changed in the screen's store. Only the seek bar key is
	 * mirrored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	       
		if (key.equals(PREFERENCE_KEY)) 
        {           
			// The default of 0 applies only if the key is absent.
			int sens = sharedPreferences.getInt(PREFERENCE_KEY, 0);
	       
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putInt(PREF_SENSITIVITY, sens);
 			editor.commit();
        }        
		
    }	
	
	@Override
		public void onBackPressed() {
			
				// Back goes to ShakeStarterPro instead of the previous screen, and finish() takes
				// this screen off the stack.
				Intent hjem = new Intent(getApplicationContext(), ShakeStarterPro.class);
				startActivity(hjem);
				finish();
			 
		}
	
   @Override
    protected void onDestroy()
    {
          // Pairs with the registration in onCreate, so no callbacks reach this activity once it
          // is destroyed.
          getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
          super.onDestroy();
    }
   
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
	   MenuInflater inflater = getMenuInflater();
	   inflater.inflate(R.menu.menu_settings, menu);
	   
	   return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
	   // Items not matched return false, so the framework can handle them.
	   boolean handled = false;
	   switch (item.getItemId()) {
	   case R.id.done:
		   
		   Intent hjem = new Intent(getApplicationContext(), ShakeStarterPro.class);
		   startActivity(hjem);
		   finish();
		   
		   handled = true;
		   break;
	   }

	   return handled;
   }
	   
   
   
}
