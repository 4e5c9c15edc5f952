/*
 * Lets the user pick a phone number from contacts, saves it in the shared preferences file "En1",
 * and returns to ShakeStart. onCreate starts the contact picker at once and sets no layout of its
 * own. onActivityResult stores the picked number, and the back button also goes to ShakeStart.
 */
package com.dranolia.android.shakestarter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class SelectNumber extends Activity {
	private String number;

	public static final String PREFS_NAME = "En1";
	public static final String PREF_NUMBER = "PrefNumber";
	public static final String PREF_CALL = "PrefCall";
	public static final String PREF_RUN = "PrefRun";
	public static final String PREF_APPNAME = "PreAppname";
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);        
	        	    
            Intent contactPicker = new Intent(Intent.ACTION_GET_CONTENT);        
	        // Limiting the picker to phone data items makes the returned URI point at a phone row,
	        // so Phone.NUMBER can be read from its first row.
	        contactPicker.setType(Phone.CONTENT_ITEM_TYPE);
	        startActivityForResult(contactPicker, 0);
	           
	    }
	    
		@Override
		public void onActivityResult(int reqCode, int resultCode, Intent data) {
	        super.onActivityResult(reqCode, resultCode, data);
            // Request code 0 matches the one passed in onCreate; for a cancelled pick nothing is
            // saved and the activity stays open.
            switch (reqCode) {
            case (0):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    c.moveToFirst();

                    number = c.getString(c
                            .getColumnIndex(Phone.NUMBER));
                    
			    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			    	SharedPreferences.Editor editor = settings.edit();
			    	editor.putString(PREF_NUMBER, number);
			    	// PREF_CALL true and PREF_RUN false are written in the same commit as the
			    	// number, so all three values are saved together.
			    	editor.putBoolean(PREF_CALL,true);
			    	editor.putBoolean(PREF_RUN,false);
			    	editor.commit();
			    	Intent hjem = new Intent(getApplicationContext(), ShakeStart.class);
    				startActivity(hjem);
    				// Passing 0 for both animations switches to ShakeStart without a transition.
    				overridePendingTransition(0,0);
    				finish();
                  }            
            }
	
	}
	
	

		@Override
		public void onBackPressed() {
		   // User pressed back button
	    	Intent hjem = new Intent(getApplicationContext(), ShakeStart.class);
    		startActivity(hjem);
    		overridePendingTransition(0,0);
    		finish();
		}
}
