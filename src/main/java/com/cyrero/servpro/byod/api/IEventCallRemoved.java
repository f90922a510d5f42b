package com.cyrero.servpro.byod.api;

/*
 * A call Removed event
 * 
 */
public interface IEventCallRemoved extends IEventCall {

    /**
     * Get the name of the login.
     * 
     * @return the name of the login
     */
    public String getLoginName();

    /**
     * Get the identifier of this call
     * 
     * @return the identifier of the call
     */
    public String getCallId();
    
    /**
     * Get the cause of the called removed event as a String.
     * 
     * @return Raw string corresponding to the cause
     */
    public String getCauseAsString();
    
    /**
     * Get the cause of the called removed event.
     * 
     * @return REMOVED cause of the event
     */
    public CallReleasedCause getCause();
    
    /**
     * Get the reason.
     * 
     * @return the reason
     */
    public String getReason();
    
}
