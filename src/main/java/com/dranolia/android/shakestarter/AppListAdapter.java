/*
 * Fills a ListView with one row per app from setListItems. A row is inflated only when the list
 * view offers no row to reuse. Its title and icon come from the app at that position. The icon map
 * is looked up on every call to getView, so setIcons can supply or replace it after the adapter is
 * attached.
 */
package com.dranolia.android.shakestarter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of an app's icon and title (layout list_item). setListItems must be called before the
 * adapter is attached. Icons are keyed by package name; a missing one shows R.drawable.icon.
 */
public class AppListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Drawable mStdImg;
	/**
	 * May stay null. getView then treats every app as having no icon.
	 */
	private Map<String, Drawable> mIcons;
	private List<? extends FavApps.FavApp> mApps;

	public AppListAdapter(Context context) {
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
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row still holds the previous app's title and icon. Both are overwritten below,
		// so nothing stale survives.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
		}
		FavApps.FavApp app = mApps.get(position);
		((TextView) convertView.findViewById(R.id.txtListItem)).setText(app.getTitle());
		Drawable icon = mIcons == null ? null : mIcons.get(app.getPackageName());
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(icon != null ? icon : mStdImg);
		return convertView;
	}

	public void setListItems(List<? extends FavApps.FavApp> list) {
		mApps = list;
	}

	public void setIcons(Map<String, Drawable> icons) {
		mIcons = icons;
	}
}
