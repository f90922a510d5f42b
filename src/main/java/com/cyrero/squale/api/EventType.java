package com.cyrero.squale.api;

/**
 * Kind of a call event raised by the stack.
 */
public enum EventType {
    CET_CREATED,
    CET_MODIFIED,
    CET_REMOVED,
    CET_UNKNOWN
}
