/*
 * Runs a started background service that turns a shake into one configured action. onStartCommand
 * reloads every setting from the shared preferences file into fields, and only while the screen is
 * on does it build a ShakeListener and call shake(). shake() needs that listener to exist: it
 * attaches the callback and puts the service in the foreground with a notification. Once
 * trialEnd() reports true, a shake only opens ShakeStart and stops the service. Otherwise a shake
 * answers a ringing call when answering is enabled, or, while the home app is on top, runs the
 * first enabled action in the order app launch, phone call, ringer toggle, Wi-Fi toggle.
 */
package com.dranolia.android.shakestarter;

import java.util.List;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.KeyEvent;

public class ShakeStarterPro_Service extends Service {
	public static final String PREFS_NAME = "En1";
	public static final String PREF_NUMBER="PrefNumber";
	public static final String PREF_VIB="PrefVib";
	public static final String PREF_RUN_APP="PrefRunApp";
	public static final String PREF_RUN_APP_SELECT="PrefRunAppSelect";
	public static final String PREF_RUN_APP_RECENT="PrefRunAppRecent";
	public static final String PREF_MAKE_CALL="PrefMakeCall";
	public static final String PREF_ANSWER_CALL="PrefAnswerCall";
	public static final String PREF_SILENT_MODE="PrefSilentMode";
	public static final String PREF_SILENT_MODE_VIBRATE="PrefSilentModeVibrate";
	public static final String PREF_SILENT_MODE_SILENT="PrefSilentModeSilent";
	public static final String PREF_RECENT_APPS="PrefRecentApps";
	public static final String PREF_FAV_APPS="PrefFavApps";
	public static final String PREF_WIFI="PrefWifi";
	public static final String PREF_PNAME="PrefPname";
	public static final String PREF_CNAME="PrefCname";
	public static final String PREF_SENSITIVITY="PrefSens";
	
	public static final String PREF_TRIAL="prefTrial";
	public static final String PREF_IS_FIRST_DAY="prefIsFirstDay";
	public static final String PREF_FIRST_DAY="prefFirstDay";
	
	
	/**
	 * Vibration length in milliseconds, used as feedback on a shake.
	 */
	private static final long DURATION = 500;
	private ShakeListener mShaker;
	private String phoneNumber;
	/**
	 * Package of the default home app, found in shake(); shake actions other than answering run
	 * only while this package owns the top task.
	 */
	private String pakke;
	private SharedPreferences settingsFerdig;
	private boolean vibrate;
	private boolean bolRunApp; //App has been selected to run
	private boolean bolRunAppSelect; //Customised app has been selected to be run 
	private boolean bolRunAppRecent; // Recentcly used app shall be run on shake
	private boolean bolMakeCall;
	private boolean bolAnswerCall;
	private boolean bolSilentMode;
	private boolean bolSilentModeVibrate;
	private boolean bolSilentModeSilent;
	private boolean bolWifi;
	private boolean bolFavApps;
	private boolean bolRecentApps;
	/**
	 * Launch target taken from PREF_PNAME and PREF_CNAME in onStartCommand and started by
	 * runApp().
	 */
	private Intent intent=new Intent();
	private Intent homeIntent=new Intent();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {

		
	}
	
	
	public void onDestroy() {
		// Stop the ShakeListener when the service is destroyed
		if(mShaker!=null){
			mShaker.pause();
		}
		// Removes the notification posted by shake() along with the foreground state.
		stopForeground(true);
		stopSelf();
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		// Settings are reread on every start, so changes made elsewhere take effect when the
		// service is started again.
		settingsFerdig = getSharedPreferences(PREFS_NAME, 0);
		phoneNumber = settingsFerdig.getString(PREF_NUMBER," ");
		vibrate = settingsFerdig.getBoolean(PREF_VIB, true);
		bolRunApp = settingsFerdig.getBoolean(PREF_RUN_APP, true);
		bolRunAppSelect=settingsFerdig.getBoolean(PREF_RUN_APP_SELECT, true);
		bolRunAppRecent=settingsFerdig.getBoolean(PREF_RUN_APP_RECENT, false);
		bolMakeCall=settingsFerdig.getBoolean(PREF_MAKE_CALL, true);
		bolAnswerCall=settingsFerdig.getBoolean(PREF_ANSWER_CALL, true);
		bolSilentMode=settingsFerdig.getBoolean(PREF_SILENT_MODE, false);
		bolSilentModeVibrate=settingsFerdig.getBoolean(PREF_SILENT_MODE_VIBRATE, false);
		bolSilentModeSilent=settingsFerdig.getBoolean(PREF_SILENT_MODE_SILENT, true);
		bolWifi=settingsFerdig.getBoolean(PREF_WIFI, false);
		bolRecentApps=settingsFerdig.getBoolean(PREF_RECENT_APPS, false);
		bolFavApps=settingsFerdig.getBoolean(PREF_FAV_APPS, false);
		
		// Both names default to "Navn"; onShake calls runApp() only when at least one stored name
		// differs from that default.
		this.intent.setClassName(settingsFerdig.getString(PREF_PNAME, "Navn"), settingsFerdig.getString(PREF_CNAME, "Navn"));

		
		PowerManager powerm=(PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn=powerm.isScreenOn();

		// With the screen off no listener is created and any old one is paused; a later start with
		// the screen on creates it again.
		if(isScreenOn){
			if(mShaker!=null){
				// The old listener is paused before it is replaced, so two listeners never react
				// to the same shake.
				mShaker.pause();
			}
			mShaker = new ShakeListener(this,settingsFerdig.getInt(PREF_SENSITIVITY, 100));
			shake();
		}else if(mShaker!=null){
			mShaker.pause();
		}
	// START_STICKY asks the system to restart the service if it is killed.
	return START_STICKY;
	}

	
	public void shake(){
		// Built here but posted only at the end, once the shake callback is in place.
		Notification note=new Notification(R.drawable.shakestart_logo,"Shake Starter is running", System.currentTimeMillis());
		final Vibrator vibrator=(Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);

		
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res=getPackageManager().resolveActivity(homeIntent, 0);
		// When no default home app is chosen, resolution can point at the platform chooser in
		// package "android"; pakke then keeps its earlier value.
		if(!(res.activityInfo.packageName.equals("android"))){
			pakke=res.activityInfo.packageName;
			
		}
		
		Context context=getApplicationContext();
		final TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	final ActivityManager am=(ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener () {
			public void onShake()
			{
				// An ended trial overrides every other setting.
				if(trialEnd()){
					if(vibrate){
						vibrator.vibrate(DURATION);
					}
					
					Intent intent = new Intent(getBaseContext(),ShakeStart.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(intent);
					stopSelf();
				}else{
					// The screen is checked again at shake time, because the listener can outlive
					// the screen state seen in onStartCommand.
					PowerManager powerm=(PowerManager)getSystemService(Context.POWER_SERVICE);
					boolean isScreenOn=powerm.isScreenOn();
					if(isScreenOn){
						// Only the top task is fetched; its top activity's package is compared
						// with the home package.
						List<ActivityManager.RunningTaskInfo> tasks =am.getRunningTasks ( 1 );
						String packageName=tasks.get(0).topActivity.getPackageName();
							if(bolAnswerCall){
								// A ringing call takes priority: the call is answered and no other
								// action runs for this shake.
								if(tm.getCallState()==TelephonyManager.CALL_STATE_RINGING){
									answerCall();
								}else{
									if(packageName.equals(pakke)){
										if(vibrate){
											vibrator.vibrate(DURATION);
										}
										// Within the app branch the first enabled option wins, for
										// example select on launches the stored app even if recent
										// is also on.
										if(bolRunApp){
											if(bolRunAppSelect){
												if(!(settingsFerdig.getString(PREF_PNAME, "Navn").equals("Navn")) || !(settingsFerdig.getString(PREF_CNAME, "Navn").equals("Navn"))){
													runApp();
												}									
											}else{
												if(bolRunAppRecent){
													runAppRecent();
												}else{
													if(bolRecentApps){
														recentAppsDialog();
													}else{
														if(bolFavApps){
															favApps();
														}
													}
												}
											}											
										}else{
											// The app branch takes priority over calling, calling
											// over the ringer and the ringer over Wi-Fi, so at
											// most one runs per shake.
											if(bolMakeCall){
												makeCall();
											}else{
												if(bolSilentMode){
													setSilentMode();
												}else{
													if(bolWifi){
														setWifi();
													}
												}
												
											}
										}
									}
								}
							}else{
								// Same choice of action as above, used when answering is off, so a
								// ringing call is handled like any other moment.
								if(packageName.equals(pakke)){
									if(vibrate){
										vibrator.vibrate(DURATION);
									}
									if(bolRunApp){
										if(bolRunAppSelect){
											if(!(settingsFerdig.getString(PREF_PNAME, "Navn").equals("Navn")) || !(settingsFerdig.getString(PREF_CNAME, "Navn").equals("Navn"))){
												runApp();
											}									
										}else{
											if(bolRunAppRecent){
												runAppRecent();
											}else{
												if(bolRecentApps){
												recentAppsDialog();
												}else{
													if(bolFavApps){
														favApps();
													}
												}
											}
										}	
									}else{
										if(bolMakeCall){
											makeCall();
										}else{
											if(bolSilentMode){
												setSilentMode();
											}else{
												if(bolWifi){
													setWifi();
												}
											}
											
										}
									}
								}
							}
						
					}
				}
			}
		});
    			
		//Notification
		CharSequence contentTitle="Shake Starter";
		CharSequence contentText="Shake Starter is activated";
		Intent notificationIntent=new Intent(this,ShakeStart.class);
		// Tapping the notification opens ShakeStart.
		PendingIntent contentIntent=PendingIntent.getActivity(this, 0, notificationIntent, 0);
		note.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);			
		startForeground(123,note);
	}

	
	private void favApps(){
		Intent intent = new Intent(getBaseContext(),FavAppsDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}
	
	public void recentAppsDialog(){
		Intent intent = new Intent(getBaseContext(),RecentApps.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}
	
	
	private void runAppRecent(){
		ActivityManager mngr=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		ActivityManager am=(ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		
		ActivityManager.RecentTaskInfo recent;
		// Compare the running task with the newest recent task. If they match, the second entry is
		// the app used before the current one; with no second entry there is nothing to run.
		int runningTaskId=(am.getRunningTasks( 1 )).get(0).id;
		int newestRecentTaskId=(mngr.getRecentTasks(2, 0)).get(0).id;
		// Skip the task that is currently running
		if(runningTaskId==newestRecentTaskId){
			if((mngr.getRecentTasks(2, 0)).size()<2){
				return;
			}
			recent=(mngr.getRecentTasks(2, 0)).get(1);
		}else{
			recent=(mngr.getRecentTasks(2, 0)).get(0);
		}
		// The task's base intent is launched again, which brings that app back.
		Intent intent=recent.baseIntent;
		Intent proScreen=new Intent();
		proScreen.setClass(getApplicationContext(), ShakeStarterPro.class);
		Intent startScreen=new Intent();
		startScreen.setClass(getApplicationContext(), ShakeStart.class);
		
		// If the recent task is one of this app's own screens, ShakeStart is opened instead.
		if(proScreen.getComponent().equals(intent.getComponent())||startScreen.getComponent().equals(intent.getComponent())){
			intent=startScreen;
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}
	
	
	/**
	 * Simulates a wired headset button press to take a ringing call, sending the down and up key
	 * events as ordered broadcasts limited to receivers holding CALL_PRIVILEGED.
	 */
	private void answerCall(){
		Context context=getApplicationContext();
    	Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON); 
    	buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK)
    	); 
    	context.sendOrderedBroadcast(buttonDown,"android.permission.CALL_PRIVILEGED");

    	//release the headset button again
    	Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON); 
    	buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK)); 
    	context.sendOrderedBroadcast(buttonUp,"android.permission.CALL_PRIVILEGED");

    	// Announces a headset unplug (state 0) to dynamically registered receivers only.
    	Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
    	headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    	headSetUnPluggedintent.putExtra("state", 0);
    	headSetUnPluggedintent.putExtra("name", "Headset");
    	sendOrderedBroadcast(headSetUnPluggedintent, null);


    	// Receiver that sends one more headset key release whenever the phone state changes to
    	// ringing; a new one is registered on each call of this method.
    	BroadcastReceiver br = new BroadcastReceiver() {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) { 
    				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) { 
    				Intent buttonup = new Intent(Intent.ACTION_MEDIA_BUTTON); 
    				buttonup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK)); 
    				sendOrderedBroadcast(buttonup, null);
    			} 
    		} 
    	}
    };
    	registerReceiver(br, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}
	
	private void makeCall(){
		// The number comes from PREF_NUMBER, whose default is a single space.
		Uri number=Uri.fromParts("tel", phoneNumber,null);
		Intent call=new Intent(Intent.ACTION_CALL,number);
		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(call);
	}
	
	/**
	 * Cycles the ringer: silent or vibrate go back to normal; normal goes to vibrate if that
	 * option is on, else to silent if that option is on, else stays normal.
	 */
	private void setSilentMode(){
		AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
		
		switch(am.getRingerMode()){
		case AudioManager.RINGER_MODE_SILENT:
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if(bolSilentModeVibrate){
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}else{
				if(bolSilentModeSilent){
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
			}
			break;
		}
	}
	
	/**
	 * Flips Wi-Fi to the opposite of its current state.
	 */
	private void setWifi(){
		WifiManager wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if(wifiManager.isWifiEnabled()){
			wifiManager.setWifiEnabled(false);
		}else{
			wifiManager.setWifiEnabled(true);
		}
	}
	
	private boolean trialEnd(){
		// The trial ends 7 days after PREF_FIRST_DAY, counted as Julian days, which run on across
		// the turn of the year. For example, first day 100 gives finish 107, so it ends from day
		// 107 on. A missing preference gives finish 7.
		int finish=settingsFerdig.getInt(PREF_FIRST_DAY, 0)+7;
		Time now=new Time();
		now.setToNow();
		// Local Julian day, using the current time zone offset, compared with the stored finish
		// day.
		if(Time.getJulianDay(now.toMillis(false), now.gmtoff)>=finish){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Adds launcher action and category to the stored component intent before starting it;
	 * repeated calls add nothing new since flags are ORed and categories form a set.
	 */
	private void runApp(){
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setData(null);
		startActivity(intent);
	}
}
