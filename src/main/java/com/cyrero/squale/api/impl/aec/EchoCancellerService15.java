/*
 * Reports echo cancellation as never available and returns null from createEchoCanceller for every
 * audio session.
 */
package com.cyrero.squale.api.impl.aec;

public class EchoCancellerService15 implements IEchoCancellerService {

	@Override
	public boolean isAvailable() {
		return false;
	}
	
	@Override
	public IEchoCanceller createEchoCanceller(int audioSession) {
		return null;
	}
}
