/*
 * Services a stack info reason can name, returned by IEventInfo.getReasonService, with the raw
 * text in getReasonServiceAsString.
 */
package com.cyrero.servpro.byod.api;

/***
 * Stack Reason Service
 *
 */
public enum StackReasonService {

    SRSERV_MAKECALL,
    SRSERV_RELEASE,
    SRSERV_TAKE,
    SRSERV_DEFLECT,
    SRSERV_HOLD,
    SRSERV_REJECT,
    SRSERV_TRANSFER,
    SRSERV_SEND_DTMF,
    SRSERV_MUTE,
    SRSERV_CONFERENCE,
    SRSERV_REFER,
    SRSERV_UNKNOWN
    
}
