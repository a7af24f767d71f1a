/*
 * Relays push registration results and incoming messages to BetterC2DMManager. onReceive routes on
 * the intent action: registration intents go to handleRegistration, and message intents are handed
 * straight to the manager. handleRegistration keeps the manager's static REGISTRATION_KEY and the
 * "Pref Registration Key" preference in step, then reports the outcome through the manager's
 * static callbacks.
 */
package com.belravel.gameday.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belravel.common.android.util.DLog;

import java.util.Set;

public class C2DMReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		DLog.v("Calling onRecieve in C2DM Reciever");
		// Only these two action strings are handled; an intent with any other action falls through
		// and does nothing.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) handleRegistration(context, intent);
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) handleMessage(context, intent);
	}
	
	private void handleRegistration(Context context, Intent intent)
	{
		String registrationId = intent.getStringExtra("registration_id");
		
		// The checks run in a fixed order: error, then unregistered, then registration_id. An
		// intent that carries both an error and an id is treated as a failure.
		if (intent.getStringExtra("error") != null)
		{
		    Bundle bundle = intent.getExtras();
            Set<String> keys = bundle.keySet();
            // Every extra is logged with its value and class so that failed registrations can be
            // diagnosed.
            for (String key: keys)
			{
            	DLog.v("Key found: " + key + " value: " + bundle.getSerializable(key) + " class: " + bundle.getSerializable(key).getClass());
            }
			
			DLog.v("registration failed");
			String error = intent.getStringExtra("error");
			
			// The error codes are only logged; every error path ends in the same
			// onRegistrationError call.
			if ("SERVICE_NOT_AVAILABLE".equals(error))
				DLog.v("SERVICE_NOT_AVAILABLE");
			else if ("ACCOUNT_MISSING".equals(error))
				DLog.v("ACCOUNT_MISSING");
			else if ("AUTHENTICATION_FAILED".equals(error))
				DLog.v("AUTHENTICATION_FAILED");
			else if ("TOO_MANY_REGISTRATIONS".equals(error))
				DLog.v("TOO_MANY_REGISTRATIONS");
			else if ("INVALID_SENDER".equals(error))
				DLog.v("INVALID_SENDER");
			else if ("PHONE_REGISTRATION_ERROR".equals(error))
				DLog.v("PHONE_REGISTRATION_ERROR");
			BetterC2DMManager.onRegistrationError();
			return;
		}
		else if (intent.getStringExtra("unregistered") != null)
		{
			Bundle bundle = intent.getExtras();
            Set<String> keys = bundle.keySet();
            for (String key: keys)
			{
            	DLog.v("Key found: " + key + " value: " + bundle.getSerializable(key) + " class: " + bundle.getSerializable(key).getClass());
            }
			
			DLog.v("unregistered");
			// The in-memory key and the stored preference are both cleared, so a later read of
			// either one sees no registration.
			BetterC2DMManager.REGISTRATION_KEY = null;
			
			// Mode 0 is MODE_PRIVATE. The file and key names must match the success branch below,
			// or a later removal would miss the stored key.
			SharedPreferences.Editor editor = context.getSharedPreferences("C2DM Preferences File Name", 0).edit();
			editor.remove("Pref Registration Key");
			editor.commit();		
			
			BetterC2DMManager.onRegistrationComplete(false);
			return;
		}
		else if (registrationId != null)
		{
			DLog.v("Registration succesful!: " + registrationId);
			// The key is kept in the static field for this process and committed to preferences so
			// it survives a restart; commit writes synchronously before the callback runs.
			BetterC2DMManager.REGISTRATION_KEY = registrationId;
			
			SharedPreferences.Editor editor = context.getSharedPreferences("C2DM Preferences File Name", 0).edit();
			editor.putString("Pref Registration Key", registrationId);
			editor.commit();	
			
			BetterC2DMManager.onRegistrationComplete(true);
		}
	}

	private void handleMessage(Context context, Intent intent)
	{
		BetterC2DMManager.handleIncomingMessage(context, intent);
	}
}
