/*
 * Keeps the custom lock running in the background while it is enabled. It holds the system
 * keyguard disabled, listens for screen on and off through a runtime-registered
 * LockscreenReceiver, and follows the call state to dismiss or restore the lock around phone
 * calls. onStartCommand sets up all three and onDestroy tears them down, both under one static
 * lock. The call state is shared with MainActivity through the calling flags in Lockscreen.
 */
package com.lenovo.launcher.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class LockscreenService extends Service {
	private static final String TAG="LockscreenService";

	private BroadcastReceiver mLockscreenReceiver;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	
	private PhoneStateListener mPhoneStateListener;
	
	/**
	 * Static, so setup in one start and teardown in onDestroy never interleave, even across
	 * service instances.
	 */
	private static final Object LOCK = new Object();
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Lockscreen.logd(TAG, "Sandi - LockscreenService - onCreate " + this);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Lockscreen.logd(TAG, "Sandi - LockscreenService - onStartCommand " + this);
		
		// Keeps the base class's default start mode instead of choosing one here.
		int value=super.onStartCommand(intent, flags, startId);
		
		//start lock screen when actively starting lock screen service
		boolean isEnable=Lockscreen.isEnabledLock(this);
		if(isEnable){
			synchronized (LOCK) {
				//disable android lock screen
				disableKeyguard();
				
				// Unregistering before registering lets repeated starts replace the receiver and
				// the listener, rather than stacking duplicates that would each fire.
				unregisterLockscreenReceiver();
				registerLockscreenReceiver();
				
				unregisterPhoneStateListener();
				registerPhoneStateListener();
			}
		}

		return value;
	}

	private void disableKeyguard() {
		if (mKeyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// Created once and reused, so repeated starts disable the same keyguard lock instead
			// of piling up new ones.
			mKeyguardLock = keyguardManager.newKeyguardLock(getClass().toString());
		}
		mKeyguardLock.disableKeyguard();
	}
	
	private void reenableKeyguard() {
        if (mKeyguardLock != null) {
        	mKeyguardLock.reenableKeyguard();
        	// Cleared so the next start creates a fresh keyguard lock.
        	mKeyguardLock = null;
        }
    }
	
	private void registerLockscreenReceiver() {
		mLockscreenReceiver = new LockscreenReceiver();
		// screen on
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// screen off
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.setPriority(1000);
		registerReceiver(mLockscreenReceiver, filter);
	}

	private void unregisterLockscreenReceiver() {
		if (mLockscreenReceiver != null) {
			unregisterReceiver(mLockscreenReceiver);
			mLockscreenReceiver = null;
		}
	}
	
	
	private void registerPhoneStateListener(){
		mPhoneStateListener=new PhoneStateListener(){

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Lockscreen.logd(TAG, "Sandi - Call state idle");
					
					Lockscreen.setCalling(false);
				
					// Set when the lock was dropped for a call. Once the call ends, the lock is
					// relaunched as if the screen had just turned on.
					if(Lockscreen.isCallingUnlock()){
						Lockscreen.setCallingUnlock(false);
						
						final Intent intentLock=new Intent(LockscreenService.this,MainActivity.class);
						intentLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentLock.putExtra("screenOn", true);
					
						final boolean isLock=Lockscreen.isEnabledLock(LockscreenService.this);
						if(isLock){
							
							startActivity(intentLock);
						}

					}
					break;
				
				case TelephonyManager.CALL_STATE_RINGING:
					Lockscreen.logd(TAG, "Sandi - Call state ringing");
					
					Lockscreen.setCalling(true);
					
					// Asks a showing lock to dismiss itself so the incoming call screen can be
					// reached.
					sendBroadcast(new Intent("com.lenovo.launcher.lockscreen.unlock"));
					
					break;
			    case TelephonyManager.CALL_STATE_OFFHOOK:
			    	Lockscreen.logd(TAG, "Sandi - Call state offhook");
			
			    	Lockscreen.setCalling(true);
			    	
			    	sendBroadcast(new Intent("com.lenovo.launcher.lockscreen.unlock"));
			    	
			    	break;
				default:
					
					break;
				}
				
			}
			
		};
		
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void unregisterPhoneStateListener(){
		if(mPhoneStateListener != null){
			((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			
			mPhoneStateListener=null;
		}
	}
	
	@Override
	public void onDestroy() {
		Lockscreen.logd(TAG, "Sandi - LockscreenService - onDestroy " + this);
		super.onDestroy();
		
		synchronized (LOCK) {
			//re-enable android lock screen
			reenableKeyguard();
			
			unregisterLockscreenReceiver();
			
			unregisterPhoneStateListener();
			// Cleared so a stale calling flag cannot make MainActivity finish at once on its next
			// launch.
			Lockscreen.setCalling(false);
		}
	  
	}

}
