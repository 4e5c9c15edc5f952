package com.dranolia.android.shakestarter;

import android.content.Context;

/**
 * The favourites in FavAppsDialog, shown as AppListAdapter shows installed apps.
 */
public class FavAppListAdapter extends AppListAdapter {

	public FavAppListAdapter(Context context) {
		super(context);
	}
}
