/*
 * Uses the platform AcousticEchoCanceler to report whether the device supports echo cancellation
 * and to attach one to a given audio session, wrapping it in EchoCanceller16.
 */
package com.cyrero.squale.api.impl.aec;

import android.annotation.TargetApi;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

@TargetApi(16)
public class EchoCancellerService16 implements IEchoCancellerService {

private final String TAG = EchoCancellerService16.class.getSimpleName();
	
	public boolean isAvailable() {
		return AcousticEchoCanceler.isAvailable();
	}
	
	public IEchoCanceller createEchoCanceller(int audioSession) {
		EchoCanceller16 result = null;
		AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioSession);
		// The platform create call can return null; callers then get null rather than a wrapper.
		if (aec != null) {
			Log.d(TAG, "[IEchoCanceller createEchoCanceller] acousticEchoCanceler Id = "+aec.toString());
			result = new EchoCanceller16(aec);
		} else {
			Log.d(TAG, "[IEchoCanceller createEchoCanceller] acousticEchoCanceler = null (null if the device does not implement AEC)");
		}
		return result;
	}
}
