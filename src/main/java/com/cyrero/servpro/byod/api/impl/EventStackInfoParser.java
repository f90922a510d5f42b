/*
 * Turns a stack information XML string into an EventInfo that IEventInfo consumers read.
 * parseStackInfo stores the raw string first, then, only if the root element is named info, copies
 * the root's source attribute and attributes of its optional origin, reason and certificate
 * children into public string fields. Absent elements or a different root leave the matching
 * fields null, yet an EventInfo is still returned. The typed getters convert those strings to the
 * Stack enums through Utils on every call, while the AsString getters return the text unchanged.
 */
package com.cyrero.servpro.byod.api.impl;

import com.cyrero.servpro.byod.api.IEventInfo;
import com.cyrero.servpro.byod.api.StackOriginState;
import com.cyrero.servpro.byod.api.StackOriginValue;
import com.cyrero.servpro.byod.api.StackReasonService;
import com.cyrero.servpro.byod.api.StackReasonSeverity;
import com.cyrero.servpro.byod.api.StackReasonValue;
import com.cyrero.servpro.byod.api.StackSource;

import com.cyrero.squale.api.utils.XMLFunctions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/***
 * Parser for Stack Info Event
 * 
 *
 */
public class EventStackInfoParser {

    /***
     * Parser for Stack Info Event
     * 
     * @param stackEvt
     *            Incoming XML of a Stack Information
     * @return the internal event
     */
    public static EventInfo parseStackInfo(String stackEvt) {

        // Created before any parsing so that the method returns an event even when the XML has no
        // info root.
        EventInfo mStackEvt = new EventInfo();

        // Recorded before parsing, so the raw text is kept whatever the document contains.
        mStackEvt.rawEvent = stackEvt;

        Document doc = XMLFunctions.XMLfromString(stackEvt);
        Element elt;

        elt = doc.getDocumentElement();

        // Only a root named exactly info is read; for any other root every field except rawEvent
        // remains null.
        if (elt != null && "info".equals(elt.getNodeName())) {

            // info : source
            mStackEvt.source = XMLFunctions.getAttribute(elt, "source");

            // info : origin
            Element eltOrigin = XMLFunctions.getElement(elt, "origin");
            // The origin element supplies both originValue and originState from its value and
            // state attributes; without the element both stay null.
            if (eltOrigin != null) {
                mStackEvt.originValue = XMLFunctions.getAttribute(eltOrigin, "value");
                mStackEvt.originState = XMLFunctions.getAttribute(eltOrigin, "state");
            }

            // info : reason
            Element eltReason = XMLFunctions.getElement(elt, "reason");
            // All five reason fields come from attributes of one reason element: severity, value
            // and service feed the typed getters, while comment and reference are kept as free
            // text.
            if (eltReason != null) {
                mStackEvt.reasonSeverity = XMLFunctions.getAttribute(eltReason, "severity");
                mStackEvt.reasonValue = XMLFunctions.getAttribute(eltReason, "value");
                mStackEvt.reasonComment = XMLFunctions.getAttribute(eltReason, "comment");
                mStackEvt.reasonService = XMLFunctions.getAttribute(eltReason, "service");
                mStackEvt.reasonReference = XMLFunctions.getAttribute(eltReason, "reference");
            }

            // info : certificate
            Element eltCertif = XMLFunctions.getElement(elt, "certificate");
            // The fingerprint attribute is the only value read from the certificate element.
            if (eltCertif != null) {
                mStackEvt.certificateFingerPrint = XMLFunctions.getAttribute(eltCertif, "fingerprint");
            }

        }

        return mStackEvt;
    }

    /***
     * An Internal stack Information event.
     *
     */
    public static class EventInfo implements IEventInfo {

        /** source */
        public String source;

        /** origin */
        public String originValue;

        /** state */
        public String originState;

        /** reason - severity */
        public String reasonSeverity;

        /** reason - value */
        public String reasonValue;

        /** reason - comment */
        public String reasonComment;

        /** reason - service */
        public String reasonService;

        /** reason - reference */
        public String reasonReference;

        /** certificate - fingerprint */
        public String certificateFingerPrint;

        /** raw event */
        public String rawEvent;

        @Override
        public String getRawEvent() {
            return rawEvent;
        }

        @Override
        public String getSourceAsString() {
            return this.source;
        }

        @Override
        public StackSource getSource() {
            // Each typed getter converts its stored string through Utils at call time; nothing is
            // cached, so the enum always follows the current field value.
            return Utils.convertStackSourceFromString(this.source);
        }

        @Override
        public String getOriginValueAsString() {
            return this.originValue;
        }

        @Override
        public StackOriginValue getOriginValue() {
            return Utils.convertStackOriginValueFromString(this.originValue);
        }

        @Override
        public String getOriginStateAsString() {
            return this.originState;
        }

        @Override
        public StackOriginState getOriginState() {
            return Utils.convertStackOriginStateFromString(this.originState);
        }

        @Override
        public String getReasonSeverityAsString() {
            return this.reasonSeverity;
        }

        @Override
        public StackReasonSeverity getReasonSeverity() {
            return Utils.convertStackReasonSeverityFromString(this.reasonSeverity);
        }

        @Override
        public String getReasonValueAsString() {
            return this.reasonValue;
        }

        @Override
        public StackReasonValue getReasonValue() {
            return Utils.convertStackReasonValueFromString(this.reasonValue);
        }

        @Override
        public String getReasonServiceAsString() {
            return this.reasonService;
        }

        @Override
        public StackReasonService getReasonService() {
            return Utils.convertStackReasonServiceFromString(this.reasonService);
        }

        @Override
        public String getReasonComment() {
            // Comment and reference have no enum counterpart and are returned as read from the
            // reason element.
            return this.reasonComment;
        }

        @Override
        public String getReasonReference() {
            return this.reasonReference;
        }

        @Override
        public String getCertificateFingerPrint() {
            return this.certificateFingerPrint;
        }

    }

}
