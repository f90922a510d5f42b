/*
 * States that IEventCallCreatedModified.getCallState reports for a created or modified call event.
 */
package com.cyrero.servpro.byod.api;

/***
 * Call State
 * 
 *
 */
public enum CallState {
    
    CS_UNKNOWN, 
    CS_OFF_HOOK,
    CS_IDLE,
    CS_RELEASING,
    CS_DIALING,
    CS_RINGING_OUTGOING,
    CS_RINGING_INCOMING,
    CS_ACTIVE,
    CS_HELD

}
