package com.cyrero.squale.api.impl.aec;

/**
 * Tells whether echo cancellation is available and creates the canceller of a session.
 */
public interface IEchoCancellerService {
	boolean isAvailable();
	IEchoCanceller createEchoCanceller(int audioSession);
}
