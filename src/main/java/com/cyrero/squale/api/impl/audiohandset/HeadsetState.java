package com.cyrero.squale.api.impl.audiohandset;

/**
 * The call state that the audiohandset events are read against.
 */
public enum HeadsetState {
	NORMAL,
	RINGING_INCOMING,
	RINGING_OUTGOING,
	ACTIVE
}
