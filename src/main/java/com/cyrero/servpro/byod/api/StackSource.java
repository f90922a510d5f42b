/*
 * Sources an info event names, returned by IEventInfo.getSource.
 */
package com.cyrero.servpro.byod.api;

/***
 * Stack Source
 * 
 *
 */
public enum StackSource {
    
    SS_SIP, 
    SS_RTP

}
