package com.cyrero.servpro.byod.api;

/***
 * A call event can be created/modified/removed
 *
 */
public enum CallEventType {

    CET_CREATED,
    CET_MODIFIED,
    CET_REMOVED,
    /**
     * Set by the call parser when the XML holds no recognised call element.
     */
    CET_UNKNOWN

}
