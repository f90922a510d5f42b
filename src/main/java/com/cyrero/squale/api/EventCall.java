package com.cyrero.squale.api;

/**
 * A parsed call event: its type, and the text that the stack sent.
 */
public class EventCall {
    public EventType eventType;
    public String rawEvent;
}
