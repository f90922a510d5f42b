/*
 * Origin kinds an info event reports through IEventInfo.getOriginValue.
 */
package com.cyrero.servpro.byod.api;

/***
 * Stack Origin
 * 
 *
 */
public enum StackOriginValue {
    
    SOV_STACK,
    SOV_USER,
    SOV_SERVICE
}
