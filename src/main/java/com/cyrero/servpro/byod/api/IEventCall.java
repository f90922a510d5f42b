package com.cyrero.servpro.byod.api;

/**
 * Common interface for call events.
 * 
 *
 */
public interface IEventCall {
    
    /**
     * Get the type of call event(created/modified/removed)
     * 
     * @return create/modified/removed
     */
    public CallEventType getCallEventType();
    
    /**
     * Get the raw XML event.
     * 
     * @return the XML event
     */
    public String getRawEvent();

}
