/*
 * Severity levels reported by IEventInfo.getReasonSeverity for stack information.
 */
package com.cyrero.servpro.byod.api;

/***
 * Stack Reason Severity
 * 
 *
 */
public enum StackReasonSeverity {
    
    SRS_MAJOR, 
    SRS_MINOR,
    SRS_WARNING
    
}
