/*
 * Causes a removed call event can report through IEventCallRemoved.getCause, alongside the raw
 * text from getCauseAsString.
 */
package com.cyrero.servpro.byod.api;

/***
 * Call event : removed cause
 *
 */
public enum CallReleasedCause {

    CRC_ABANDONED,
    CRC_ALL_TRUNK_BUSY,
    CRC_BUSY,
    CRC_CLEARED,
    CRC_CONFERENCED,
    CRC_INVALID_NUMBER,
    CRC_FORWARDED,
    CRC_PICKED_UP,
    CRC_REDIRECTED,
    CRC_TRANSFERRED,
    CRC_UNKNOWN,
    CRC_PICKED_UP_TANDEM

}
