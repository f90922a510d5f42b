package com.cyrero.squale.api;

/**
 * The state of one call, as the last call event gave it.
 */
public class CallContext {
    public String callId;
    public String callState;
    public String participantNumber;
}
