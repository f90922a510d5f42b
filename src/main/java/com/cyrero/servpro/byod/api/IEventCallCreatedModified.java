package com.cyrero.servpro.byod.api;

/**
 * A call Created / Modified event
 *
 */
public interface IEventCallCreatedModified extends IEventCall {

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
     * Get the state of the call as a String.
     * 
     * @return Raw string corresponding to the state
     */
    public String getCallStateAsString();
    
    /**
     * Get the state of the call.
     * 
     * @return state of the call
     */
    public CallState getCallState();
    
    /**
     * Get the number of the participant.
     * 
     * @return number of the participant
     */
    public String getParticipantNumber();
    
    /**
     * Get the display name of the participant.
     * 
     * @return name of the participant
     */
    public String getParticipantDisplayName();
    
}
