/*
 * Runs a simpler started service that maps a shake to answering a ringing call, launching a chosen
 * app or dialling a stored number. onStartCommand reads the settings into fields, posts a
 * foreground notification and, only while the screen is on, creates a ShakeListener and calls
 * shake(), which needs that listener to exist. shake() prepares the launch intent, finds the home
 * app's package and attaches the callback. Apart from answering, actions run only while the home
 * app owns the top task, and launching takes priority over calling.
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
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

public class ShakeStarter_Service extends Service {
	public static final String PREFS_NAME = "En1";
	public static final String PREF_RUN="PrefRun";
	public static final String PREF_CALL="PrefCall";
	public static final String PREF_NUMBER="PrefNumber";
	public static final String PREF_ANS="PrefAns";
	public static final String PREF_VIB="PrefVib";
	public static final String PREF_RUNCALL="PrefRunCall";
	public static final String PREF_PNAME="PrefPname";
	public static final String PREF_CNAME="PrefCname";
	public static final String PREF_SENSITIVITY="PrefSens";
	private static final long DURATION = 500;
	private ShakeListener mShaker;
	private PendingIntent contentIntent;
	private Intent notificationIntent;
	private String phoneNumber;
	/**
	 * Package of the default home app, found in shake() and compared with the top task's package
	 * on each shake.
	 */
	private String pakke;
	private SharedPreferences settingsFerdig;
	private boolean answer;
	private boolean vibrate;
	private boolean run;
	private boolean call;
	/**
	 * Launch target built from PREF_PNAME and PREF_CNAME, completed with launcher action and
	 * category in shake().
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
		stopSelf();
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		settingsFerdig = getSharedPreferences(PREFS_NAME, 0);
		// PREF_NUMBER defaults to a single space and is used as-is by makeCall().
		phoneNumber = settingsFerdig.getString(PREF_NUMBER," ");
		answer=settingsFerdig.getBoolean(PREF_ANS, true);
		vibrate = settingsFerdig.getBoolean(PREF_VIB, true);
		run=settingsFerdig.getBoolean(PREF_RUN, true);
		call=settingsFerdig.getBoolean(PREF_CALL, false);
		this.intent.setClassName(settingsFerdig.getString(PREF_PNAME, "Navn"), settingsFerdig.getString(PREF_CNAME, "Navn"));

		//Notification
		notificationIntent=new Intent(this,ShakeStart.class);
		contentIntent=PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		Notification note=new Notification(R.drawable.shakestart_logo,"Shake Starter is running", System.currentTimeMillis());
		CharSequence contentTitle="Shake Starter";
		CharSequence contentText="Shake Starter is activated";
		note.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);
		
		// The notification is posted on every start, before the screen check, so the service is in
		// the foreground even when no listener is created.
		startForeground(123,note);

	
		PowerManager powerm=(PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn=powerm.isScreenOn();

		if(isScreenOn){
			if(mShaker!=null){
				// The previous listener is paused before replacement so only one listener reacts
				// to shakes.
				mShaker.pause();
			}
			mShaker = new ShakeListener(this,settingsFerdig.getInt(PREF_SENSITIVITY, 100));
			shake();
		}else if(mShaker!=null){
			mShaker.pause();
		}
	return START_STICKY;
	}

	
	public void test(){
		
	}
	
	public void shake(){
		final Vibrator vibrator=(Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);
		
		// Prepared once here rather than per shake, so each launch reuses the same intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setData(null);
		
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res=getPackageManager().resolveActivity(homeIntent, 0);
		// With no default home app, resolution can point at the platform chooser in package
		// "android"; pakke then keeps its earlier value.
		if(!(res.activityInfo.packageName.equals("android"))){
			pakke=res.activityInfo.packageName;
			
		}
		
		Context context=getApplicationContext();
		final TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	final ActivityManager am=(ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		
		
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener () {
			public void onShake()
			{
				PowerManager powerm=(PowerManager)getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn=powerm.isScreenOn();
				// The screen is checked again at shake time, since it may have turned off after
				// the listener was created.
				if(isScreenOn){
					List<ActivityManager.RunningTaskInfo> tasks =am.getRunningTasks ( 1 );
					String packageName=tasks.get(0).topActivity.getPackageName();
					// With answering on, a ringing call is answered and nothing else happens for
					// that shake; otherwise the home-screen actions below apply and vibration
					// comes before the action.
					if(answer){
						if(tm.getCallState()==TelephonyManager.CALL_STATE_RINGING){
							answerCall();
						}else{
							if(packageName.equals(pakke)){
								if(vibrate){
									vibrator.vibrate(DURATION);
								}
								if(run){
									// Launches only if at least one stored name differs from the
									// default "Navn".
									if(!(settingsFerdig.getString(PREF_PNAME, "Navn").equals("Navn")) || !(settingsFerdig.getString(PREF_CNAME, "Navn").equals("Navn"))){
										startActivity(intent);
									}					
								}else{
									if(call){
									makeCall();
									}
								}
							}
						}
						
					}else{
					
						// With answering off, vibration follows a launch or comes before a call,
						// and happens only when one of them actually runs.
						if(packageName.equals(pakke)){
							if(run){
								if(!(settingsFerdig.getString(PREF_PNAME, "Navn").equals("Navn")) || !(settingsFerdig.getString(PREF_CNAME, "Navn").equals("Navn"))){
									startActivity(intent);
									if(vibrate){
										vibrator.vibrate(DURATION);
									}
								}					
							}else{
								if(call){
									if(vibrate){
										vibrator.vibrate(DURATION);
									}
								makeCall();
								}
							}
						}
					}
				}
			}
		});
    			

	}
	
	
	/**
	 * Simulates a wired headset button press, sending key down and up as ordered broadcasts
	 * limited to receivers holding CALL_PRIVILEGED, then announces a headset unplug to registered
	 * receivers.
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

    	Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
    	headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    	headSetUnPluggedintent.putExtra("state", 0);
    	headSetUnPluggedintent.putExtra("name", "Headset");
    	sendOrderedBroadcast(headSetUnPluggedintent, null);


    	// Sends one more headset key release each time the phone starts ringing; a new receiver is
    	// registered on each call of this method.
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
		// Builds a tel: URI from the stored number and places the call directly with ACTION_CALL.
		Uri number=Uri.fromParts("tel", phoneNumber,null);
		Intent call=new Intent(Intent.ACTION_CALL,number);
		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(call);
	}
}
