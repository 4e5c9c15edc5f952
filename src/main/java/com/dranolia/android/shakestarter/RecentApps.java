/*
 * Shows a small dialog window of icon-and-label slots for recently used tasks and relaunches the
 * one the user taps. onCreate binds the eight slot layouts and makes this activity their click
 * listener. onStart calls reloadButtons, which refills the slots from the recent task list each
 * time the window becomes visible. onClick reads the launch Intent that reloadButtons stored in
 * the tapped slot's tag.
 */
package com.dranolia.android.shakestarter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class RecentApps extends Activity implements View.OnClickListener {
	final int MAX_RECENT_TASKS = 8;   // Number of recent tasks to track
	final int NUM_BUTTONS = 8;
	final LinearLayout mIcons[] = new LinearLayout[NUM_BUTTONS];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Window window = this.getWindow();
 
        // Remove the standard title bar
        window.requestFeature(Window.FEATURE_NO_TITLE);
 
        // This must be of dialog type
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
 
        // this dialog should not have edit text, as otherwise it will be focusable 
        // and appear opaque!
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setTitle("Recents");
        setContentView(R.layout.recent_apps_dialog);

		mIcons[0] = (LinearLayout)findViewById(R.id.button0);
		mIcons[1] = (LinearLayout)findViewById(R.id.button1);
		mIcons[2] = (LinearLayout)findViewById(R.id.button2);
		mIcons[3] = (LinearLayout)findViewById(R.id.button3);
		mIcons[4] = (LinearLayout)findViewById(R.id.button4);
		mIcons[5] = (LinearLayout)findViewById(R.id.button5);
		mIcons[6] = (LinearLayout)findViewById(R.id.button6);
		mIcons[7] = (LinearLayout)findViewById(R.id.button7);
        
		// Slots 0 and 7 start hidden; reloadButtons begins filling at slot 1, so slot 0 is never
		// filled.
		mIcons[0].setVisibility(View.GONE); 
		mIcons[7].setVisibility(View.GONE);
		
		for (LinearLayout b : mIcons) {
			b.setOnClickListener(this);
			b.setBackgroundResource(0);
		}
	

	}

	@Override
	public void onStart() {
		super.onStart();
		reloadButtons();
	}

	@Override
	public void onClick(View v) {

    	// Finds the tapped slot by identity. Its Intent already carries FLAG_ACTIVITY_NEW_TASK
    	// from reloadButtons, which startActivity needs when it is called on the base context
    	// rather than on the activity.
    	for (LinearLayout b : mIcons) {
    		if(b ==v)
    		{
    			Intent i = (Intent)b.getTag();
    			if (i != null) {
    				i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    				try {
    					getBaseContext().startActivity(i);
    				} catch (ActivityNotFoundException e) {
				// the activity can no longer be started; just close the dialog
				}
			}	
    				break;
			
    		}

    	}
    	// Runs for every tap, so the window closes whether or not a launch was attempted or
    	// succeeded.
    	finish();
    }
	
	private void reloadButtons() {
		Context c = getBaseContext();
		PackageManager pm = c.getPackageManager();
		ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);

		// The list is ordered most recent first; the loop below starts at index 1, so it skips
		// entry 0, the most recent task.
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(MAX_RECENT_TASKS, 0);

		// Resolves the current home-screen activity so that tasks matching it can be skipped; when
		// this is null, no task is skipped.
		ActivityInfo homeInfo =
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
	
   		int numTasks = recentTasks.size();
   		int button = 1;
		for (int i=1; i < numTasks && button <= 8; i++) {

			ActivityManager.RecentTaskInfo info = recentTasks.get(i);

			// A copy of the task's base intent is used, with the originally launched component put
			// back when the task recorded one.
			Intent intent = new Intent(info.baseIntent);
			if (info.origActivity != null) {
				intent.setComponent(info.origActivity);
			}
	
			// Skip the current home activity.
			if (homeInfo != null) {
		
				if (homeInfo.packageName.equals(intent.getComponent().getPackageName())
					&& homeInfo.name.equals(intent.getComponent().getClassName())) {
					continue;
				}
	
				if (homeInfo.packageName.equals(getComponentName().getPackageName())
					&& homeInfo.name.equals(getComponentName().getClassName())) {
					continue;
				}
			}

			intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
				| Intent.FLAG_ACTIVITY_NEW_TASK);

			final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);



			TextView txtview = (TextView) findViewById(R.id.label);

			if (resolveInfo != null) {
				final ActivityInfo activityInfo = resolveInfo.activityInfo;
				final String title = activityInfo.loadLabel(pm).toString();
				Drawable icon = activityInfo.loadIcon(pm);

				// A task takes a slot only when its activity resolves and has a non-empty label
				// and an icon. Skipped tasks do not advance button, so the filled slots stay next
				// to each other.
				if (title != null && title.length() > 0 && icon != null) {
					LinearLayout tv = mIcons[button];
					tv.setTag(intent);
					tv.setVisibility(View.VISIBLE);
					tv.setPressed(false);
					tv.clearFocus();
					tv.setBackgroundResource(0);
					View iv = tv.findViewById(R.id.icon);
					iv.setBackgroundDrawable(icon);
					TextView txt = (TextView)tv.findViewById(R.id.label);
					txt.setText(title);
					button++;
				}
			}
	
		}
		// Slots left over from an earlier, longer list are hidden.
		for (; button < NUM_BUTTONS; button++) {
			mIcons[button].setVisibility(View.GONE);
		}
	}
}
