package com.cyrero.squale.api.impl.aec;

/**
 * An echo canceller bound to one recording session.
 */
public interface IEchoCanceller {
	void release();
	void setEnabled(boolean enabled);
}
