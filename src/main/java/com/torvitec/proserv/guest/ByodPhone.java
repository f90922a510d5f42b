/*
 * At launch, wires SqualeManager to the application context and this activity, creates the service
 * on first use, starts SqualeService and forwards every telephony call state change to
 * SqualeManager.
 */
package com.torvitec.proserv.guest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import net.hockeyapp.android.Constants;

/**
 * The launcher activity: binds SqualeManager to the app, creates the Squale service, starts the
 * keep-alive service and follows the phone's GSM call state.
 */
public class ByodPhone extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ByodPhone", "onCreate");

		Constants.loadFromContext(this);

		SqualeManager squaleManager = SqualeManager.getInstance();
		squaleManager.setContext(getApplicationContext());
		squaleManager.setActivity(this);
		// setContext and setActivity run on every onCreate, but init runs only when no service
		// exists yet, so a recreated activity reuses the existing service.
		if (squaleManager.getSqualeService() == null) {
			squaleManager.init();
		}

		startService(new Intent(this, SqualeService.class));

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String phoneNumber) {
				Log.d("ByodPhone", "onCallStateChanged state=" + state);
				// The raw TelephonyManager call state constant is passed on unchanged.
				SqualeManager.setGsmCallState(state);
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
