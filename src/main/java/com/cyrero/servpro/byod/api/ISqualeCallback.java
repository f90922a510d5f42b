package com.cyrero.servpro.byod.api;

/**
 * The callback called by ISqualeService to notify (async) the
 * application.
 * 
 *
 */
public interface ISqualeCallback {

    /***
     * Call Event (Opening/Modification/Release)
     * 
     * @param callEvent
     *            the event informations
     */
    void onCallEvent(IEventCall callEvent);

    /***
     * Sip Phone Information
     * 
     * @param sipPhoneInformation
     *            the information
     */
    void onSipphoneInformation(IEventInfo sipPhoneInformation);

    
    
}
