/*
 * Reason kinds IEventInfo.getReasonValue reports for stack information, alongside the raw string
 * form.
 */
package com.cyrero.servpro.byod.api;

/***
 * Stack Reason Value
 * 
 *
 */
public enum StackReasonValue {

    SRV_NORMAL,
    SRV_PARAMETER,
    SRV_INTERNAL,
    SRV_NETWORK,
    SRV_AUTHENTICATION,
    SRV_CONFIG,
    SRV_REMOTE_NETWORK,
    SRV_SERVER,
    SRV_UNKNOWN

}
