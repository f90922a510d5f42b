/*
 * Wraps a platform AcousticEchoCanceler handed in by EchoCancellerService16 so callers reach it
 * through IEchoCanceller; enabling, disabling and releasing pass straight through to the wrapped
 * object.
 */
package com.cyrero.squale.api.impl.aec;

import android.annotation.TargetApi;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

@TargetApi(16)
public class EchoCanceller16 implements IEchoCanceller {

	private final String TAG = EchoCanceller16.class.getSimpleName();
	
	private AcousticEchoCanceler acousticEchoCanceler = null;
    
	public EchoCanceller16(AcousticEchoCanceler aec) {
		acousticEchoCanceler = aec;
	}
	
	public void release() { 
		acousticEchoCanceler.release(); 
	}
	
	/**
	 * Reports false, and logs, when no canceller was wrapped instead of querying the platform
	 * object.
	 */
	public boolean getEnabled() {
		boolean result = false;
		if (acousticEchoCanceler != null) {
			result = acousticEchoCanceler.getEnabled();
		} else {
			Log.d(TAG, "[IEchoCanceller createEchoCanceller] acousticEchoCanceler = null (null if the device does not implement AEC)");
		}
		return result;
	}
	
	public void setEnabled(boolean enabled) {
		acousticEchoCanceler.setEnabled(enabled);
	}
}
