/*
 * Shows every launcher activity on the device as a checkable list sorted by title, and keeps the
 * user's picks as favourites. onCreate builds the list from the package manager and restores each
 * row's tick from a preferences file keyed by app title. It then hands the list to the adapter and
 * starts a background task that loads icons and redraws the list when done. Ticking or unticking a
 * row writes the choice both to that preferences file and to the favourites table through
 * DatabaseHandler, which FavAppsDialog reads. Pressing back opens ShakeStart and closes this
 * screen.
 */
package com.dranolia.android.shakestarter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavApps extends Activity {
	
    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it.
     */
    private static List<FavApp> mApps;
    private ListView mainListView ;  
    private FavAppsListAdapter mAdapter; 
    /**
     * Name of the preferences file that maps each app title to its ticked state; FavAppsDialog
     * declares the same value.
     */
    public static final String PREF_FAV_APPS_CHECKED = "PreFavAppsChecked";
    public static final String PREF_FAV_APPS = "PreFavApps";
    /**
     * Set in onCreate; the check box click listener and getView both write favourites through it.
     */
    DatabaseHandler db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_apps_view);
		
        db = new DatabaseHandler(this);
		
    	mainListView = (ListView) findViewById( R.id.mainListView );
    	
		mAdapter = new FavAppsListAdapter(getApplicationContext());
		// getCount reads this list's size, so the list is given to the adapter before setAdapter
		// attaches it.
		mApps = loadInstalledApps(true);
		mAdapter.setListItems(mApps);
		mainListView.setAdapter(mAdapter);

		// Icons load off the main thread from an array copy of the list; until they arrive every
		// row shows the default icon.
		new LoadIconsTask().execute(mApps.toArray(new FavApp[] {}));
	}

	private void updateDB() {
	}

	/**
	 * Builds one FavApp for each activity that answers MAIN with the LAUNCHER category, so an app
	 * with two launcher entries gives two rows with the same title, and both rows share one tick.
	 */
	private List<FavApp> loadInstalledApps(boolean includeSysApps) {
        List<FavApp> apps = new ArrayList<FavApp>();
        
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager packageManager = getPackageManager();

		List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
		
		SharedPreferences settingsFerdig = getSharedPreferences(PREF_FAV_APPS_CHECKED, 0);

		for (ResolveInfo p : list) {
			FavApp app = new FavApp();
			app.setTitle(p.activityInfo.applicationInfo.loadLabel(packageManager).toString());
		    app.setPackageName(p.activityInfo.packageName);
		    app.setCName(p.activityInfo.name);
		    // The tick is looked up by title with false as the default, so an app that was never
		    // ticked starts unchecked.
		    if(settingsFerdig.getBoolean(app.getTitle(), false)) app.setChecked(true);
		    else app.setChecked(false);
		    apps.add(app);
		}
		
		// Orders by title ignoring case, e.g. "Browser", then "camera", then "Clock".
		Comparator<FavApp> comperator = new Comparator<FavApp>() {
			@Override
			public int compare(FavApp object1, FavApp object2) {
				return object1.getTitle().compareToIgnoreCase(object2.getTitle());
			}	
		};	
		
		Collections.sort(apps,comperator);
		
        return apps;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
	    return FavApp.class ;
	}

    /**
     * Record for one launcher entry: its label plus the package and activity class names needed to
     * start it. The checked flag lives only in memory and is filled from the preferences file.
     */
    public static class FavApp {
    	private String title;
    	private String packageName;
    	private String cName;
    	private boolean checked=false;
    	
    	public String getTitle() {
    		return title;
    	}
    	
    	public void setTitle(String title) {
    		this.title = title;
    	}
    	
    	public String getPackageName() {
    		return packageName;
    	}
    	
    	public void setPackageName(String packageName) {
    		this.packageName = packageName;
    	}

    	public String getCName() {
    		return this.cName;
    	}
    	
    	public void setCName(String cName) {
    		this.cName = cName;
    	}
    	
    	public boolean isChecked(){
    		return checked;
    	}
    	public void setChecked(boolean c){
    		this.checked=c;
    	}
    	public void toggleChecked() {
    	    checked = !checked;
    	}
    }
    
    /**
     * Adapter over the list given to setListItems, which must be called before getCount. Icons
     * come from the package-keyed map that LoadIconsTask supplies later.
     */
    public class FavAppsListAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	private Drawable mStdImg;
    	private Map<String, Drawable> mIcons;
    	private List<FavApp> mApps;
    	
    	public FavAppsListAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    		mStdImg = context.getResources().getDrawable(R.drawable.icon);
    	}
		
		public int getCount() {
			return mApps.size();
		}

		public Object getItem(int position) {
			return mApps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			FavAppViewHolder holder;
			CheckBox checkBox;
			
            // A new row view gets its holder and one click listener here. A recycled view reuses
            // both, so the listener reads its app from the check box tag, not from a captured
            // position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simplerow, null);

                holder = new FavAppViewHolder();
                
                TextView textView = (TextView)convertView.findViewById(R.id.rowTextView);
                checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
                ImageView imgV = (ImageView) convertView.findViewById(R.id.imageView111);

                holder.checkBox = checkBox;
                holder.mTitle = textView;
                holder.mIcon = imgV;

                convertView.setTag(holder);
                
        		final SharedPreferences settingsFerdig = getSharedPreferences(PREF_FAV_APPS_CHECKED, 0);
        		final SharedPreferences.Editor editor = settingsFerdig.edit();
                /*
                 * The logic for what should happen when a 
                 * CheckBox is clicked within our ListView
                 * */
        		checkBox.setOnClickListener(new View.OnClickListener() {     
                    @Override
                    public void onClick(View v) {
                        // Retrieve the CheckBox and its associated app
                        CheckBox cb     = (CheckBox) v;
                        // The tag is reset on every bind, so a recycled row acts on the app it
                        // currently shows.
                        FavApp a = (FavApp) cb.getTag();
                        // Set the app's checked state to the CheckBox's value
                        a.setChecked(cb.isChecked());
                        // Each click writes the table and the preference together, so this list
                        // and the favourites window agree; commit saves the preference before
                        // returning.
                        if(cb.isChecked()) {
                          db.addApp(a);
                          editor.putBoolean(a.getTitle(),true); editor.commit();
                        }
                        else {
                        	db.deleteFavApp(a);
                            editor.putBoolean(a.getTitle(),false); editor.commit();
                        }
                    }
                });
            }
            else {
            	holder = (FavAppViewHolder)convertView.getTag();
            	checkBox = holder.getCheckBox();
           }
            
            /* Use the adapter's data as input for the ViewHolder */
            FavApp app = mApps.get(position);

            // Links the reused check box to this row's app for the click listener.
            checkBox.setTag(app);

            holder.setTitle(app.getTitle());
            checkBox.setChecked(app.isChecked());
            
            // This runs on every bind of a ticked row, not just on clicks. Title is the table's
            // primary key, so a repeat insert for the same title adds no second row.
            if(app.isChecked()) 	db.addApp(app);
            
        	// Until LoadIconsTask finishes, or when an app has no icon, the row shows the default
        	// drawable.
        	if (mIcons != null && mIcons.get(app.getPackageName()) != null)
				holder.setIcon(mIcons.get(app.getPackageName()));
			else
				holder.setIcon(mStdImg);

			return convertView;
		}

		public void setListItems(List<FavApp> list) {
			mApps = list;
		}
		
		public void setIcons(Map<String, Drawable> icons) {
			mIcons = icons;
		}
		
		public Map<String, Drawable> getIcons() {
			return mIcons;
		}
    }
    
    /**
     * Caches a row's child views so that recycled rows skip findViewById; setIcon ignores null and
     * keeps the image the view already had.
     */
    private static class FavAppViewHolder {
    	private TextView mTitle;
    	private ImageView mIcon;
    	private CheckBox checkBox;

    	public void setTitle(String title) {
    		mTitle.setText(title);
    	}
    	
		public void setIcon(Drawable img) {
			if (img != null)
				mIcon.setImageDrawable(img);
		}
		
		public CheckBox getCheckBox() {
			return checkBox;
		}
		
		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}
    }
    
    /**
     * Builds a package-to-icon map in the background; a package that has no launch intent or that
     * the manager does not know maps to null. The map reaches the adapter from the worker thread,
     * and the list redraws only in onPostExecute on the main thread.
     */
    private class LoadIconsTask extends AsyncTask<FavApp, Void, Void> {
		@Override
		protected Void doInBackground(FavApp... apps) {
			Map<String, Drawable> icons = new HashMap<String, Drawable>();
			PackageManager manager = getApplicationContext().getPackageManager();
			
			for (FavApp app : apps) {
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
	 * Back opens ShakeStart explicitly and finishes this screen instead of returning to the screen
	 * below it.
	 */
	public void onBackPressed() {
		Intent start2 = new Intent();
		start2.setClass(getApplicationContext(), ShakeStart.class);
		startActivity(start2);
		finish();
	}
}
