package com.dranolia.android.shakestarter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the favourite apps chosen in FavApps, one row per app title, and reads them back for
 * FavAppsDialog.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Name
	private static final String DB_NAME = "favouriteAppsDB";

	// Table Name
	private static final String TABLE_FAVAPP = "favApps";

	// Column names
	private static final String KEY_APP_TITLE = "appTitle";
	private static final String KEY_APP_PNAME = "appPname";
	private static final String KEY_APP_CNAME = "appCname";
	
	public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseHandler(Context applicationcontext) {
		// Version 1. Raising this number runs onUpgrade, which deletes every saved favourite.
		super(applicationcontext, DB_NAME, null, 1);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The title is the primary key, so apps with the same label share one row. Inserting a
		// title that is already stored fails and leaves the existing row unchanged.
		String CREATE_FAV_APPS_TABLE = "CREATE TABLE " + TABLE_FAVAPP + "("
				+ KEY_APP_TITLE + " TEXT PRIMARY KEY," + KEY_APP_PNAME + " TEXT,"
				+ KEY_APP_CNAME + " TEXT)";
		db.execSQL(CREATE_FAV_APPS_TABLE);
	}

	// Updating Tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVAPP);
		// Create new table one more time
		onCreate(db);
	}

	// Adding FavApp
	public void addApp(FavApps.FavApp favApp) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_APP_TITLE, favApp.getTitle()); // App title
		values.put(KEY_APP_PNAME, favApp.getPackageName()); // Package name
		values.put(KEY_APP_CNAME, favApp.getCName()); // Activity class name

		// Inserting Row
		db.insert(TABLE_FAVAPP, null, values);
		// Each write closes the connection. The next call reopens it through getWritableDatabase.
		db.close(); // Closing database connection
	}

	 // Getting all favourite apps
    public List<FavApps.FavApp> getFavApps() {
        List<FavApps.FavApp> favAppsList = new ArrayList<FavApps.FavApp>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FAVAPP;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	FavApps.FavApp favApp = new FavApps.FavApp();
            	// The column indexes 0, 1 and 2 depend on the column order in onCreate: title,
            	// package name, class name.
            	favApp.setTitle(cursor.getString(0));
            	favApp.setPackageName(cursor.getString(1));
            	favApp.setCName(cursor.getString(2));
                // Adding app to list
                favAppsList.add(favApp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
 
        // return app list
        return favAppsList;
    }
    
    //deleting FavApps
    public void deleteFavApp(FavApps.FavApp FavApp){
		SQLiteDatabase db = this.getWritableDatabase();
    	// Rows are matched by title only.
    	db.delete(TABLE_FAVAPP, KEY_APP_TITLE + " = ?",
    			new String[] { FavApp.getTitle()});
    	db.close();
    }

}
