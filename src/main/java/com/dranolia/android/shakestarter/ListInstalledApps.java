/*
 * Lets the user pick one launcher app and saves that choice for ShakeStart. onCreate lists every
 * launcher activity sorted by title and loads icons in the background. A click saves the chosen
 * package, class and label with the run flag on and the call flag off, then opens ShakeStart and
 * closes. Back also returns to ShakeStart but leaves the saved choice as it was.
 */
package com.dranolia.android.shakestarter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListInstalledApps extends Activity implements AdapterView.OnItemClickListener {
    private static final boolean INCLUDE_SYSTEM_APPS = true;
    private AppListAdapter mAdapter; 
    private List<App> mApps;
    private ListView mAppsList;
	
	/**
	 * File and key names under which the chosen app and the run and call flags are saved;
	 * FavAppsDialog repeats the file name and the app keys.
	 */
	public static final String PREFS_NAME  = "En1";
    public static final String PREF_APPNAME  = "PreAppname";
    public static final String PREF_PNAME  = "PrefPname";
    public static final String PREF_CNAME  = "PrefCname";
    public static final String PREF_CALL  = "PrefCall";
    public static final String PREF_NUMBER  = "PrefNumber";
    public static final String PREF_RUN  = "PrefRun";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.valg);
		
		mAppsList = (ListView) findViewById(R.id.listView1);
		mAppsList.setOnItemClickListener(this);

		mApps = loadInstalledApps(INCLUDE_SYSTEM_APPS);
		
		mAdapter = new AppListAdapter(getApplicationContext());
		mAdapter.setListItems(mApps);
		mAppsList.setAdapter(mAdapter);

		// Icons load off the main thread; the adapter is redrawn once they are ready.
		new LoadIconsTask().execute(mApps.toArray(new App[] {}));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		App app = (App)parent.getItemAtPosition(position);

		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_PNAME,app.getPackageName());
		editor.putString(PREF_CNAME,app.getCName());
		editor.putString(PREF_APPNAME,app.getTitle());
		// Turns the run flag on and clears the call flag in the same write as the app names.
		editor.putBoolean(PREF_RUN,true);
		editor.putBoolean(PREF_CALL,false);
		// commit saves the values before returning, so they are stored before ShakeStart is
		// started.
		editor.commit();

		Intent start2 = new Intent();
		start2.setClass(getApplicationContext(), ShakeStart.class);
		startActivity(start2);
		finish();
	}
	
	/**
	 * Makes one App for each launcher activity and sorts them by label ignoring case, e.g. "maps"
	 * comes before "Music".
	 */
	private List<App> loadInstalledApps(boolean includeSysApps) {
        List<App> apps = new ArrayList<App>();
        
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager packageManager = getPackageManager();

		List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

		for (ResolveInfo p : list) {
			App app = new App();
			app.setTitle(p.activityInfo.applicationInfo.loadLabel(packageManager).toString());
			app.setPackageName(p.activityInfo.packageName);
			app.setCName(p.activityInfo.name);
			apps.add(app);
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
     * Builds a package-to-icon map off the main thread, with null for packages that have no launch
     * intent or are unknown. The map goes to the adapter before onPostExecute redraws the list on
     * the main thread.
     */
    private class LoadIconsTask extends AsyncTask<App, Void, Void> {
		@Override
		protected Void doInBackground(App... apps) {
			
			Map<String, Drawable> icons = new HashMap<String, Drawable>();
			PackageManager manager = getApplicationContext().getPackageManager();
			
			for (App app : apps) {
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

	/**
	 * Back opens ShakeStart explicitly and finishes, leaving the saved preferences as they were.
	 */
	public void onBackPressed() {
		Intent start2 = new Intent();
		start2.setClass(getApplicationContext(), ShakeStart.class);
		startActivity(start2);
		finish();
	}
}
