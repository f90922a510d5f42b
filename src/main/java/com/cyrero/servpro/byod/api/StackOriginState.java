/*
 * States of an info origin, as returned by IEventInfo.getOriginState for stack information events.
 */
package com.cyrero.servpro.byod.api;

/***
 * Stack State
 * 
 *
 */
public enum StackOriginState {
    
    SOS_UNKNOWN, 
    SOS_INSERV,
    SOS_OUTSERV,
    SOS_REGISTER_OK,
    SOS_REGISTER_NOK,
    SOS_UNREGISTER_OK,
    SOS_UNREGISTER_NOK,
    SOS_SUCCEED,
    SOS_FAILED

}
