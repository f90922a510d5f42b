/*
 * Parses an XML call-event string into an EventCall whose eventType marks it created, modified,
 * removed or unknown. parseCallEvent checks that the root element is icsEvents, finds its
 * icsEvents:telephony child, and hands each onCallCreated, onCallModified or onCallRemoved child
 * it finds to the matching parse method. The two nested classes carry the extracted fields; a
 * field whose element is never reached keeps its empty-string default. Every result, unknown ones
 * included, keeps the original text in rawEvent.
 */
package com.cyrero.squale.api.utils;

import android.util.Log;

import com.cyrero.squale.api.EventCall;
import com.cyrero.squale.api.EventType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EventCallParser {
    /**
     * Shared by created and modified events; videoAllowed holds the text of tel:addMedia/tel:type
     * and videoState the state of a VIDEO leg, both as strings rather than flags.
     */
    public static class EventCallCreatedModified extends EventCall {
        public String loginName = "";
        public String callId = "";
        public String callState = "";
        public String participantNumber = "";
        public String participantDisplayName = "";
        public String localVideoId = "";
        public String remoteVideoId = "";
        public String videoState = "";
        public String videoAllowed = "";
    }

    public static class EventCallRemoved extends EventCall {
        public String loginName = "";
        public String callId = "";
        public String cause = "";
        public String reason = "";
    }

    public static EventCall parseCallEvent(String callEvt){
        EventCall mCallEvt = null;
        Document doc = XMLFunctions.XMLfromString(callEvt);
        Element xmlRoot = doc.getDocumentElement();

        // Check root
        if(xmlRoot != null && "icsEvents".equals(xmlRoot.getNodeName())){
            Element xmlTelephony = XMLFunctions.getElement(xmlRoot, "icsEvents:telephony");
            if(xmlTelephony != null) {
                // The three lookups run in this order and each match overwrites mCallEvt, so if
                // one telephony element held both onCallCreated and onCallRemoved the removed
                // event would be returned.
                Element xmlCallCreated = XMLFunctions.getElement(xmlTelephony, "telhdl:onCallCreated");
                if(xmlCallCreated != null){
                    mCallEvt = parseEventCallCreated(xmlCallCreated);
                }
                Element xmlCallModified = XMLFunctions.getElement(xmlTelephony, "telhdl:onCallModified");
                if(xmlCallModified != null){
                    mCallEvt = parseEventCallModified(xmlCallModified);
                }
                Element xmlCallRemoved = XMLFunctions.getElement(xmlTelephony, "telhdl:onCallRemoved");
                if(xmlCallRemoved != null){
                    mCallEvt = parseEventCallRemoved(xmlCallRemoved);
                }
            }
        }
        // Reached when the root is not icsEvents, the telephony element is absent, or none of the
        // three children exist; a plain EventCall marked CET_UNKNOWN is returned instead of null.
        if(mCallEvt == null ){
            mCallEvt = new EventCall();
            mCallEvt.eventType = EventType.CET_UNKNOWN;
        }
        // Set on parsed and unknown events alike, so callers can inspect the raw text whatever the
        // outcome.
        mCallEvt.rawEvent = callEvt;
        return mCallEvt;
    }

    public static EventCallCreatedModified parseEventCallCreated(Element elt){
        EventCallCreatedModified evtCall = new EventCallCreatedModified();
        // Created events take the other party from telhdl:participant, unlike modified events.
        evtCall.eventType = EventType.CET_CREATED;
        evtCall.loginName = XMLFunctions.getValue(elt,"telhdl:loginName");
        evtCall.callId = XMLFunctions.getValue(elt,"telhdl:callRef");
        // callState and videoAllowed are read only inside telhdl:callData; without that element
        // they stay "".
        Element xmlCallData = XMLFunctions.getElement(elt, "telhdl:callData");
        if(xmlCallData != null){
            evtCall.callState = XMLFunctions.getValue(xmlCallData,"tel:state");
            Element xmlCapabilities = XMLFunctions.getElement(xmlCallData,"tel:capabilities");
            if(xmlCapabilities !=null){
                Element xmladdMedia = XMLFunctions.getElement(xmlCapabilities,"tel:addMedia");
                if(xmladdMedia != null){
                    evtCall.videoAllowed = XMLFunctions.getValue(xmladdMedia,"tel:type");
                }
            }
        }
        Element xmlParticipant = XMLFunctions.getElement(elt,"telhdl:participant");
        if(xmlParticipant != null){
            evtCall.participantNumber = XMLFunctions.getValue(xmlParticipant,"tel:phoneNumber");
            evtCall.participantDisplayName = XMLFunctions.getValue(xmlParticipant,"tel:displayName");
        }
        // Only a leg whose tel:media is exactly "VIDEO" sets videoState; other media types are
        // just logged.
        Element xmlAddedLeg = XMLFunctions.getElement(elt,"telhdl:addedLeg"); //get the video leg
        if(xmlAddedLeg != null){
            String addedLeg = XMLFunctions.getValue(xmlAddedLeg,"tel:media");
            if(addedLeg!=null && "VIDEO".equals(addedLeg)){
                evtCall.videoState = XMLFunctions.getValue(xmlAddedLeg,"tel:state");
            }
            Log.d("Squale Interface","parseEventCallCreated addedLeg="+addedLeg);
        }
        return evtCall;
    }

    public static EventCallCreatedModified parseEventCallModified(Element elt){
        EventCallCreatedModified evtCall = new EventCallCreatedModified();
        evtCall.eventType = EventType.CET_MODIFIED;
        evtCall.loginName = XMLFunctions.getValue(elt,"telhdl:loginName");
        evtCall.callId = XMLFunctions.getValue(elt,"telhdl:callRef");
        Element xmlCallData = XMLFunctions.getElement(elt, "telhdl:callData");
        if(xmlCallData != null){
            evtCall.callState = XMLFunctions.getValue(xmlCallData,"tel:state");
            Element xmlCapabilities = XMLFunctions.getElement(xmlCallData,"tel:capabilities");
            if(xmlCapabilities !=null){
                Element xmladdMedia = XMLFunctions.getElement(xmlCapabilities,"tel:addMedia");
                if(xmladdMedia != null){
                    evtCall.videoAllowed = XMLFunctions.getValue(xmladdMedia,"tel:type");
                }
            }
        }
        // Modified events name the other party under telhdl:modifiedParticipant instead of
        // telhdl:participant.
        Element xmlParticipant = XMLFunctions.getElement(elt,"telhdl:modifiedParticipant");
        if(xmlParticipant != null){
            evtCall.participantNumber = XMLFunctions.getValue(xmlParticipant,"tel:phoneNumber");
            evtCall.participantDisplayName = XMLFunctions.getValue(xmlParticipant,"tel:displayName");
        }

        Element xmlAddedLeg = XMLFunctions.getElement(elt,"telhdl:addedLeg"); //get the video leg
        if(xmlAddedLeg != null){
            String addedLeg = XMLFunctions.getValue(xmlAddedLeg,"tel:media");
            if(addedLeg!=null && "VIDEO".equals(addedLeg)){
                evtCall.videoState = XMLFunctions.getValue(xmlAddedLeg,"tel:state");
            }
            Log.d("Squale Interface","parseEventCallModified addedLeg="+addedLeg);
        }

        // Read after addedLeg, so when both legs are VIDEO the modifiedLeg state is the one left
        // in videoState.
        Element modifiedLeg = XMLFunctions.getElement(elt, "telhdl:modifiedLeg"); // and the modifiedLeg
        if(modifiedLeg != null){
            String modifiedLegMedia = XMLFunctions.getValue(modifiedLeg,"tel:media");
            if(modifiedLegMedia!=null && "VIDEO".equals(modifiedLegMedia)){
                evtCall.videoState = XMLFunctions.getValue(modifiedLeg,"tel:state");
            }
            Log.d("evt parser","parseEventCallModified modifiedLeg="+modifiedLegMedia);
        }
        return evtCall;
    }

    public static EventCallRemoved parseEventCallRemoved(Element elt){
        // Removed events carry no call data or participant; only login, call reference, cause and
        // reason are copied.
        EventCallRemoved evtCall = new EventCallRemoved();
        evtCall.eventType = EventType.CET_REMOVED;
        evtCall.loginName = XMLFunctions.getValue(elt,"telhdl:loginName");
        evtCall.callId = XMLFunctions.getValue(elt,"telhdl:callRef");
        evtCall.cause = XMLFunctions.getValue(elt,"telhdl:cause");
        evtCall.reason = XMLFunctions.getValue(elt,"telhdl:reason");
        return evtCall;
    }


}
