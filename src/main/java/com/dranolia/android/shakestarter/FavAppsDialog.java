/*
 * Lists the favourites saved in the DatabaseHandler table in a window of system-dialog type, and
 * starts the app the user picks. onCreate reads the favourites, gives them to the adapter and
 * starts a background task that loads icons and then redraws the list. A click builds an explicit
 * launcher intent from the stored package and class names, tries to start it and closes the window
 * either way.
 */
package com.dranolia.android.shakestarter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavAppsDialog extends Activity implements AdapterView.OnItemClickListener {
    private static final boolean INCLUDE_SYSTEM_APPS = true;
    private FavAppListAdapter mAdapter; 
    private List<FavApps.FavApp> mApps;
    private ListView mAppsList;
	public static final String PREF_FAV_APPS_CHECKED = "PreFavAppsChecked";
	public static final String PREF_FAV_APPS = "PreFavApps";
	
	public static final String PREFS_NAME  = "En1";
    public static final String PREF_APPNAME  = "PreAppname";
    public static final String PREF_PNAME  = "PrefPname";
    public static final String PREF_CNAME  = "PrefCname";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Window window = getWindow(); // Get the Dialog Window  
	    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG); // Type: system dialog window
	    window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    window.setTitle("Favourite");
		setContentView(R.layout.valg);
		
		mAppsList = (ListView) findViewById(R.id.listView1);
		mAppsList.setOnItemClickListener(this);

		// Rows come in the order the table returns them; nothing sorts them here.
		mApps = getFavApps();
		
		mAdapter = new FavAppListAdapter(getApplicationContext());
		mAdapter.setListItems(mApps);
		mAppsList.setAdapter(mAdapter);

		// Icons load in the background; until then, rows show whatever the adapter uses by
		// default.
		new LoadIconsTask().execute(mApps.toArray(new FavApps.FavApp[] {}));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the FavApp the adapter holds at that position.
		FavApps.FavApp app = (FavApps.FavApp)parent.getItemAtPosition(position);

		Intent launchIntent = new Intent();

		// The stored package and class names are used as they are, without checking them against
		// the apps now installed; one that no longer starts just closes this window.
		launchIntent.setClassName(app.getPackageName(), app.getCName());
		// Starts the picked app in a task of its own rather than on top of this window's task.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// MAIN with LAUNCHER matches the way the home screen starts an app, while the explicit
		// class name already fixes the target.
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
 		launchIntent.setData(null);

 		try {
 			startActivity(launchIntent);
 		} catch (ActivityNotFoundException e) {
 		}
 		// Runs after both a successful start and a failed one, so the window always closes after a
 		// pick.
 		finish();
	}
	
	/**
	 * Opens a new handler on each call; its getFavApps closes the cursor and the database before
	 * returning the list.
	 */
	private List<FavApps.FavApp> getFavApps() {
        return new DatabaseHandler(this).getFavApps();
	}
	
	/**
	 * Keeps only launcher activities whose label is marked true in the ticked-apps preferences; a
	 * label never ticked defaults to false and is dropped. The result is sorted by title ignoring
	 * case.
	 */
	private List<App> loadInstalledApps(boolean includeSysApps) {
        List<App> apps = new ArrayList<App>();
        
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager packageManager = getPackageManager();

		List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
		
		SharedPreferences settingsFerdig = getSharedPreferences(PREF_FAV_APPS_CHECKED, 0);

		for (ResolveInfo p : list) {
			if(settingsFerdig.getBoolean(p.activityInfo.applicationInfo.loadLabel(packageManager).toString(), false)){
				App app = new App();
				app.setTitle(p.activityInfo.applicationInfo.loadLabel(packageManager).toString());
				app.setPackageName(p.activityInfo.packageName);
				app.setCName(p.activityInfo.name);
				apps.add(app);
			}
		}
		
		Comparator<App> comperator = new Comparator<App>() {
			@Override
			public int compare(App object1, App object2) {
				return object1.getTitle().compareToIgnoreCase(object2.getTitle());
			}	
		};	
		
		Collections.sort(apps,comperator);

        return apps;
	}
	
    /**
     * Same loader as in FavApps: it builds a package-keyed icon map off the main thread, stores
     * null for packages without a launch intent or unknown ones, and redraws the list in
     * onPostExecute.
     */
    private class LoadIconsTask extends AsyncTask<FavApps.FavApp, Void, Void> {
		@Override
		protected Void doInBackground(FavApps.FavApp... apps) {
			
			Map<String, Drawable> icons = new HashMap<String, Drawable>();
			PackageManager manager = getApplicationContext().getPackageManager();
			
			for (FavApps.FavApp app : apps) {
				String pkgName = app.getPackageName();
				Drawable ico = null;
				try {
					Intent i = manager.getLaunchIntentForPackage(pkgName);
					if (i != null) {
						ico = manager.getActivityIcon(i);
					}
				}
				catch(PackageManager.NameNotFoundException e) {
				}
				icons.put(app.getPackageName(), ico);
			}
			mAdapter.setIcons(icons);
			return null;
		}

		@Override
    	protected void onPostExecute(Void result) {
    		mAdapter.notifyDataSetChanged();
    	}
    }
}
