/*
 * Turns a call-event XML string into an EventCall object that the SDK's callback interfaces
 * expose. parseCallEvent reads the root element, and only when it is named icsEvents and holds an
 * icsEvents:telephony child does it look for onCallCreated, onCallModified and onCallRemoved
 * elements, handing each to its own parse method. The three nested classes carry the extracted
 * text as public string fields; the typed getters convert state and cause strings through Utils on
 * each call, while the AsString getters return the text as read. Whatever the outcome, the
 * returned event keeps the original XML in rawEvent.
 */
package com.cyrero.servpro.byod.api.impl;

import com.cyrero.servpro.byod.api.CallEventType;
import com.cyrero.servpro.byod.api.CallReleasedCause;
import com.cyrero.servpro.byod.api.CallState;
import com.cyrero.servpro.byod.api.IEventCall;
import com.cyrero.servpro.byod.api.IEventCallCreatedModified;
import com.cyrero.servpro.byod.api.IEventCallRemoved;

import com.cyrero.squale.api.utils.XMLFunctions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/***
 * Parser for Call Event
 * 
 *
 */
public class EventCallParser {

    /***
     * Parse a call event from XML to an internal call event
     * 
     * @param callEvt
     *            Incoming XML of a call event
     * @param squaleImpl
     *            the service supplying the current user name
     * @return the internal event
     */
    public static EventCall parseCallEvent(String callEvt, SqualeServiceImpl squaleImpl) {

        
        Document doc = XMLFunctions.XMLfromString(callEvt);

        // Stays null unless one of the three telephony elements is found; the check further down
        // turns that case into an unknown event.
        EventCall mCallEvt = null;
        
        Element elt;

        elt = doc.getDocumentElement();

        // The root name check is exact, so an event rooted at, say, info instead of icsEvents
        // skips all parsing and ends as CET_UNKNOWN.
        if (elt != null && "icsEvents".equals(elt.getNodeName())) {
            elt = XMLFunctions.getElement(elt, "icsEvents:telephony");
            if (elt != null) {

                // The three lookups run in sequence and each element found overwrites mCallEvt, so
                // if the telephony element held both onCallCreated and onCallRemoved, the removed
                // event would be the one returned.
                Element eltCallCreated = XMLFunctions.getElement(elt, "telhdl:onCallCreated");
                if (eltCallCreated != null) {
                    mCallEvt = parseEventCallCreated(eltCallCreated);
                    // When disableEncoding is false, the loginName read from the XML is replaced
                    // by the service's currentUsername; the cast matches the type
                    // parseEventCallCreated returns.
                    if (!squaleImpl.disableEncoding) {
                    	((EventCallCreatedModified) mCallEvt).loginName = squaleImpl.currentUsername;
                    }
                }

                Element eltCallModified = XMLFunctions.getElement(elt, "telhdl:onCallModified");
                if (eltCallModified != null) {
                    mCallEvt = parseEventCallModified(eltCallModified);
                    if (!squaleImpl.disableEncoding) {
                    	((EventCallCreatedModified) mCallEvt).loginName = squaleImpl.currentUsername;
                    }
                }

                Element eltCallRemoved = XMLFunctions.getElement(elt, "telhdl:onCallRemoved");
                if (eltCallRemoved != null) {
                    mCallEvt = parseEventCallRemoved(eltCallRemoved);
                    // Same login-name override as for created and modified events, applied to the
                    // removed event type.
                    if (!squaleImpl.disableEncoding) {
                    	((EventCallRemoved) mCallEvt).loginName = squaleImpl.currentUsername;
                    }
                }
            }
        }

        // Reached when the root or telephony element is absent or none of the three event elements
        // matched; callers still get a non-null event typed CET_UNKNOWN.
        if (mCallEvt == null) {
            mCallEvt = new EventCall();
            mCallEvt.eventType = CallEventType.CET_UNKNOWN;
        }

        // Set on every path, including the unknown fallback, so getRawEvent returns the input
        // string for any event this method builds.
        mCallEvt.rawEvent = callEvt;
        
        return mCallEvt;
    }

    /***
     * Create an Event for a call created
     * @param elt Element
     * @return EventCallCreatedModified
     */
    public static EventCallCreatedModified parseEventCallCreated(Element elt) {

        EventCallCreatedModified evtCall = new EventCallCreatedModified();
        evtCall.eventType = CallEventType.CET_CREATED;

        // Login name and call reference are read directly from the onCallCreated element, not from
        // its callData child.
        evtCall.loginName = XMLFunctions.getValue(elt, "telhdl:loginName");
        evtCall.callId = XMLFunctions.getValue(elt, "telhdl:callRef");

        // Without a callData child the state stays null, and getCallState then passes null to the
        // Utils conversion.
        Element eltData = XMLFunctions.getElement(elt, "telhdl:callData");
        if (eltData != null) {
            evtCall.callState = XMLFunctions.getValue(eltData, "tel:state");
        }

        Element eltParticipant = XMLFunctions.getElement(elt, "telhdl:participant");
        if (eltParticipant != null) {
            evtCall.participantNumber = XMLFunctions.getValue(eltParticipant, "tel:phoneNumber");
            evtCall.participantDisplayName = XMLFunctions.getValue(eltParticipant, "tel:displayName");
        }

        return evtCall;
    }

    /***
     * Create an Event for a call modified
     * @param elt Element
     * @return EventCallCreatedModified
     */
    public static EventCallCreatedModified parseEventCallModified(Element elt) {

        EventCallCreatedModified evtCall = new EventCallCreatedModified();
        evtCall.eventType = CallEventType.CET_MODIFIED;

        evtCall.loginName = XMLFunctions.getValue(elt, "telhdl:loginName");
        evtCall.callId = XMLFunctions.getValue(elt, "telhdl:callRef");

        Element eltData = XMLFunctions.getElement(elt, "telhdl:callData");
        if (eltData != null) {
            evtCall.callState = XMLFunctions.getValue(eltData, "tel:state");
        }

        // Modified events take the participant from telhdl:modifiedParticipant, while the created
        // parser reads telhdl:participant; apart from the event type this is the only difference
        // between the two parsers.
        Element eltParticipant = XMLFunctions.getElement(elt, "telhdl:modifiedParticipant");
        if (eltParticipant != null) {
            evtCall.participantNumber = XMLFunctions.getValue(eltParticipant, "tel:phoneNumber");
            evtCall.participantDisplayName = XMLFunctions.getValue(eltParticipant, "tel:displayName");
        }

        return evtCall;
    }

    /***
     * Create an Event for a call removed
     * @param elt Element
     * @return EventCallRemoved
     */
    public static EventCallRemoved parseEventCallRemoved(Element elt) {

        EventCallRemoved evtCall = new EventCallRemoved();
        evtCall.eventType = CallEventType.CET_REMOVED;

        evtCall.loginName = XMLFunctions.getValue(elt, "telhdl:loginName");
        evtCall.callId = XMLFunctions.getValue(elt, "telhdl:callRef");
        // Cause and reason are plain children of onCallRemoved; removed events have no callData or
        // participant lookup.
        evtCall.cause = XMLFunctions.getValue(elt, "telhdl:cause");
        evtCall.reason = XMLFunctions.getValue(elt, "telhdl:reason");

        return evtCall;
    }

    /***
     * An internal event for a call removed
     *
     */
    public static class EventCallRemoved extends EventCall implements IEventCallRemoved {

        /**
         * Fields are public and written directly by parseEventCallRemoved and by the login-name
         * override in parseCallEvent.
         */
        public String loginName;

        public String callId;

        public String cause;

        public String reason;

        @Override
        public String getLoginName() {
            return loginName;
        }

        @Override
        public String getCallId() {
            return callId;
        }

        @Override
        public String getCauseAsString() {
            return this.cause;
        }

        @Override
        public CallReleasedCause getCause() {
            // Converts on each call rather than caching, so changing the cause field changes the
            // enum returned.
            return Utils.convertCallReleasedCauseFromString(this.cause);
        }

        @Override
        public String getReason() {
            return reason;
        }

    }

    /***
     * An internal event for a call created/modified
     *
     */
    public static class EventCallCreatedModified extends EventCall implements IEventCallCreatedModified {

        public String loginName;

        public String callId;

        public String callState;

        public String participantNumber;

        public String participantDisplayName;

        @Override
        public String getLoginName() {
            return loginName;
        }

        @Override
        public String getCallId() {
            return callId;
        }

        @Override
        public String getCallStateAsString() {
            return callState;
        }

        @Override
        public CallState getCallState() {
            // The enum is derived from the stored string at call time through Utils; the raw text
            // stays available from getCallStateAsString.
            return Utils.convertCallStateFromString(callState);
        }

        @Override
        public String getParticipantNumber() {
            return participantNumber;
        }

        @Override
        public String getParticipantDisplayName() {
            return participantDisplayName;
        }

    }

    /**
     * An Internal call event
     *
     */
    public static class EventCall implements IEventCall {

        /**
         * Base fields shared by all call events; a plain EventCall with CET_UNKNOWN is what
         * parseCallEvent returns when nothing matched.
         */
        public CallEventType eventType;

        public String rawEvent;

        @Override
        public CallEventType getCallEventType() {
            return eventType;
        }

        @Override
        public String getRawEvent() {
            return rawEvent;
        }

    }

}
