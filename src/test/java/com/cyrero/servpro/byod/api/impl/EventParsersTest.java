/*
 * Checks two call event parsers and the stack information parser on fixed event texts, plus the
 * text-to-enum conversions in Utils. The byod EventCallParser takes a SqualeServiceImpl, whose
 * currentUsername and disableEncoding decide the reported login name. The core parser in
 * com.cyrero.squale.api.utils works from the text alone and exposes plain string fields. Each call
 * event parser falls back to an unknown event that still keeps the raw text when the root, the
 * telephony element or the XML itself is missing or broken. Runs under Robolectric so that Android
 * framework classes work on the JVM.
 */
package com.cyrero.servpro.byod.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrero.servpro.byod.api.CallEventType;
import com.cyrero.servpro.byod.api.CallReleasedCause;
import com.cyrero.servpro.byod.api.CallState;
import com.cyrero.servpro.byod.api.StackOriginState;
import com.cyrero.servpro.byod.api.StackOriginValue;
import com.cyrero.servpro.byod.api.StackReasonService;
import com.cyrero.servpro.byod.api.StackReasonSeverity;
import com.cyrero.servpro.byod.api.StackReasonValue;
import com.cyrero.servpro.byod.api.StackSource;
import com.cyrero.squale.api.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventParsersTest {

    /**
     * Wraps content in the icsEvents, icsEvents:telephony and telhdl:<handler> elements, with a
     * fixed loginName and callRef 42. The fixtures use the handler names onCallCreated,
     * onCallModified and onCallRemoved, which match the created, modified and removed event types
     * asserted below.
     */
    private static String telephony(String handler, String content) {
        return "<icsEvents><icsEvents:telephony><telhdl:" + handler + "><telhdl:loginName>md5name</telhdl:loginName>"
                + "<telhdl:callRef>42</telhdl:callRef>" + content + "</telhdl:" + handler + "></icsEvents:telephony></icsEvents>";
    }

    /**
     * The displayName uses the &amp; entity, so the parsed name Bob & Co shows that entities are
     * decoded; the addMedia type VIDEO is what the core parser reports as videoAllowed.
     */
    private static final String CREATED = telephony("onCallCreated",
            "<telhdl:callData><tel:state>RINGING_INCOMING</tel:state><tel:capabilities><tel:addMedia><tel:type>VIDEO</tel:type>"
            + "</tel:addMedia></tel:capabilities></telhdl:callData><telhdl:participant><tel:phoneNumber>100</tel:phoneNumber>"
            + "<tel:displayName>Bob &amp; Co</tel:displayName></telhdl:participant>");
    /**
     * Holds two phone numbers and two tel:state elements. The modifiedParticipant number 200 is
     * reported instead of the participant's 1, the callData state HELD is the call state, and the
     * modifiedLeg state ACTIVE becomes the core parser's videoState.
     */
    private static final String MODIFIED = telephony("onCallModified",
            "<telhdl:callData><tel:state>HELD</tel:state></telhdl:callData><telhdl:participant><tel:phoneNumber>1</tel:phoneNumber>"
            + "</telhdl:participant><telhdl:modifiedParticipant><tel:phoneNumber>200</tel:phoneNumber></telhdl:modifiedParticipant>"
            + "<telhdl:modifiedLeg><tel:media>VIDEO</tel:media><tel:state>ACTIVE</tel:state></telhdl:modifiedLeg>");
    private static final String REMOVED = telephony("onCallRemoved",
            "<telhdl:cause>BUSY</telhdl:cause><telhdl:reason>CallToReplace</telhdl:reason>");

    @Test
    public void byodCallEventsAreParsedWithTheLoginNameRule() {
        SqualeServiceImpl impl = new SqualeServiceImpl();
        // With disableEncoding not yet set, the reported login name is this configured name, not
        // the loginName in the event text.
        impl.currentUsername = "alice";

        EventCallParser.EventCallCreatedModified created = (EventCallParser.EventCallCreatedModified) EventCallParser.parseCallEvent(CREATED, impl);
        assertEquals(CallEventType.CET_CREATED, created.getCallEventType());
        assertEquals("42", created.getCallId());
        assertEquals("RINGING_INCOMING", created.getCallStateAsString());
        // getCallStateAsString keeps the text, while getCallState converts it to
        // CS_RINGING_INCOMING.
        assertEquals(CallState.CS_RINGING_INCOMING, created.getCallState());
        assertEquals("100", created.getParticipantNumber());
        assertEquals("Bob & Co", created.getParticipantDisplayName());
        assertEquals("alice", created.getLoginName());
        // getRawEvent returns the exact input text, so the caller keeps the original event.
        assertEquals(CREATED, created.getRawEvent());

        EventCallParser.EventCallCreatedModified modified = (EventCallParser.EventCallCreatedModified) EventCallParser.parseCallEvent(MODIFIED, impl);
        assertEquals(CallEventType.CET_MODIFIED, modified.getCallEventType());
        assertEquals(CallState.CS_HELD, modified.getCallState());
        assertEquals("200", modified.getParticipantNumber());

        // Once encoding is disabled, getLoginName returns the event's own loginName value instead.
        impl.disableEncoding = true;
        EventCallParser.EventCallRemoved removed = (EventCallParser.EventCallRemoved) EventCallParser.parseCallEvent(REMOVED, impl);
        assertEquals(CallEventType.CET_REMOVED, removed.getCallEventType());
        assertEquals("md5name", removed.getLoginName());
        // getCause converts BUSY to CRC_BUSY, and getCauseAsString keeps the text.
        assertEquals(CallReleasedCause.CRC_BUSY, removed.getCause());
        assertEquals("BUSY", removed.getCauseAsString());
        assertEquals("CallToReplace", removed.getReason());

        // Four fallbacks: a root other than icsEvents, an icsEvents without a telephony element,
        // text that does not parse, and the empty string; each gives CET_UNKNOWN carrying the
        // input unchanged.
        for (String text : new String[] {"<other><icsEvents:telephony/></other>", "<icsEvents/>", "not xml <", ""}) {
            EventCallParser.EventCall unknown = EventCallParser.parseCallEvent(text, impl);
            assertEquals(CallEventType.CET_UNKNOWN, unknown.getCallEventType());
            assertEquals(text, unknown.getRawEvent());
        }
    }

    @Test
    public void stackInformationIsParsed() {
        // Every field is an attribute: source on the root, value and state on origin, five on
        // reason, and the fingerprint on certificate.
        String text = "<info source=\"rtp\"><origin value=\"user\" state=\"failed\"/><reason severity=\"major\" value=\"network\""
                + " comment=\"906\" service=\"makecall\" reference=\"r1\"/><certificate fingerprint=\"AB:CD\"/></info>";
        EventStackInfoParser.EventInfo info = EventStackInfoParser.parseStackInfo(text);
        assertEquals(StackSource.SS_RTP, info.getSource());
        assertEquals(StackOriginValue.SOV_USER, info.getOriginValue());
        assertEquals(StackOriginState.SOS_FAILED, info.getOriginState());
        assertEquals(StackReasonSeverity.SRS_MAJOR, info.getReasonSeverity());
        assertEquals(StackReasonValue.SRV_NETWORK, info.getReasonValue());
        assertEquals(StackReasonService.SRSERV_MAKECALL, info.getReasonService());
        // The comment stays a string, such as 906, and is not converted to an enum.
        assertEquals("906", info.getReasonComment());
        assertEquals("r1", info.getReasonReference());
        assertEquals("AB:CD", info.getCertificateFingerPrint());
        assertEquals(text, info.getRawEvent());

        // Missing origin, reason and certificate elements give null from these getters rather than
        // defaults.
        info = EventStackInfoParser.parseStackInfo("<info source=\"sip\"/>");
        assertNull(info.getOriginStateAsString());
        assertNull(info.getReasonComment());
        assertNull(info.getCertificateFingerPrint());
        // A root other than info, or text that fails to parse, leaves even the source null, while
        // the raw text is kept.
        for (String blank : new String[] {"<status source=\"sip\"/>", "<info"}) {
            info = EventStackInfoParser.parseStackInfo(blank);
            assertNull(info.getSourceAsString());
            assertEquals(blank, info.getRawEvent());
        }
    }

    @Test
    public void coreCallEventsAreParsed() {
        com.cyrero.squale.api.utils.EventCallParser.EventCallCreatedModified created =
                (com.cyrero.squale.api.utils.EventCallParser.EventCallCreatedModified) com.cyrero.squale.api.utils.EventCallParser.parseCallEvent(CREATED);
        // Unlike the byod parser, the core parser reports the loginName from the text as it
        // stands.
        assertEquals(EventType.CET_CREATED, created.eventType);
        assertEquals("md5name", created.loginName);
        assertEquals("RINGING_INCOMING", created.callState);
        assertEquals("100", created.participantNumber);
        assertEquals("VIDEO", created.videoAllowed);

        com.cyrero.squale.api.utils.EventCallParser.EventCallCreatedModified modified =
                (com.cyrero.squale.api.utils.EventCallParser.EventCallCreatedModified) com.cyrero.squale.api.utils.EventCallParser.parseCallEvent(MODIFIED);
        assertEquals(EventType.CET_MODIFIED, modified.eventType);
        assertEquals("200", modified.participantNumber);
        assertEquals("ACTIVE", modified.videoState);

        com.cyrero.squale.api.utils.EventCallParser.EventCallRemoved removed =
                (com.cyrero.squale.api.utils.EventCallParser.EventCallRemoved) com.cyrero.squale.api.utils.EventCallParser.parseCallEvent(REMOVED);
        assertEquals(EventType.CET_REMOVED, removed.eventType);
        assertEquals("BUSY", removed.cause);
        assertEquals("CallToReplace", removed.reason);

        // An info root is not a call event, and << does not parse; both give CET_UNKNOWN with the
        // raw text kept.
        for (String text : new String[] {"<info/>", "<<"}) {
            assertEquals(EventType.CET_UNKNOWN, com.cyrero.squale.api.utils.EventCallParser.parseCallEvent(text).eventType);
            assertEquals(text, com.cyrero.squale.api.utils.EventCallParser.parseCallEvent(text).rawEvent);
        }
    }

    @Test
    public void stackTextsAreConvertedToTheirValues() {
        // The stack texts are lowercase and matched exactly: INSERV in capitals falls to
        // SOS_UNKNOWN, as does null.
        String[] states = {"inserv", "outserv", "registerok", "registernok", "unregisterok", "unregisternok", "succeed", "failed"};
        StackOriginState[] stateValues = {StackOriginState.SOS_INSERV, StackOriginState.SOS_OUTSERV, StackOriginState.SOS_REGISTER_OK,
            StackOriginState.SOS_REGISTER_NOK, StackOriginState.SOS_UNREGISTER_OK, StackOriginState.SOS_UNREGISTER_NOK,
            StackOriginState.SOS_SUCCEED, StackOriginState.SOS_FAILED};
        for (int i = 0; i < states.length; i++) {
            assertEquals(stateValues[i], Utils.convertStackOriginStateFromString(states[i]));
        }
        assertEquals(StackOriginState.SOS_UNKNOWN, Utils.convertStackOriginStateFromString(null));
        assertEquals(StackOriginState.SOS_UNKNOWN, Utils.convertStackOriginStateFromString("INSERV"));

        for (CallReleasedCause cause : CallReleasedCause.values()) {
            // substring(4) drops the CRC_ prefix, so CRC_BUSY must come back from BUSY; every
            // constant round-trips, CRC_UNKNOWN included, through UNKNOWN.
            assertEquals(cause, Utils.convertCallReleasedCauseFromString(cause.name().substring(4)));
        }
        assertEquals(CallReleasedCause.CRC_UNKNOWN, Utils.convertCallReleasedCauseFromString(null));
        // Matching is case-sensitive: lowercase cleared is not read as a known cause.
        assertEquals(CallReleasedCause.CRC_UNKNOWN, Utils.convertCallReleasedCauseFromString("cleared"));

        for (CallState state : CallState.values()) {
            // substring(3) drops CS_, so CS_HELD is read back from HELD.
            assertEquals(state, Utils.convertCallStateFromString(state.name().substring(3)));
        }
        assertEquals(CallState.CS_UNKNOWN, Utils.convertCallStateFromString("idle"));

        // Not every converter defaults to an unknown value: a null source gives SS_SIP, an
        // unrecognised origin value gives SOV_STACK, and a null severity gives SRS_WARNING.
        assertEquals(StackSource.SS_SIP, Utils.convertStackSourceFromString("sip"));
        assertEquals(StackSource.SS_SIP, Utils.convertStackSourceFromString(null));
        assertEquals(StackOriginValue.SOV_SERVICE, Utils.convertStackOriginValueFromString("service"));
        assertEquals(StackOriginValue.SOV_STACK, Utils.convertStackOriginValueFromString("other"));
        assertEquals(StackReasonSeverity.SRS_MINOR, Utils.convertStackReasonSeverityFromString("minor"));
        assertEquals(StackReasonSeverity.SRS_WARNING, Utils.convertStackReasonSeverityFromString(null));
        // Texts of several words are run together, as remotenetwork for SRV_REMOTE_NETWORK and,
        // below, senddtmf for SRSERV_SEND_DTMF.
        String[] values = {"normal", "parameter", "internal", "network", "authentication", "config", "remotenetwork", "server"};
        StackReasonValue[] reasonValues = {StackReasonValue.SRV_NORMAL, StackReasonValue.SRV_PARAMETER, StackReasonValue.SRV_INTERNAL,
            StackReasonValue.SRV_NETWORK, StackReasonValue.SRV_AUTHENTICATION, StackReasonValue.SRV_CONFIG,
            StackReasonValue.SRV_REMOTE_NETWORK, StackReasonValue.SRV_SERVER};
        for (int i = 0; i < values.length; i++) {
            assertEquals(reasonValues[i], Utils.convertStackReasonValueFromString(values[i]));
        }
        assertEquals(StackReasonValue.SRV_UNKNOWN, Utils.convertStackReasonValueFromString(null));
        String[] services = {"makecall", "release", "take", "deflect", "hold", "reject", "transfer", "senddtmf", "mute", "conference", "refer"};
        StackReasonService[] serviceValues = {StackReasonService.SRSERV_MAKECALL, StackReasonService.SRSERV_RELEASE,
            StackReasonService.SRSERV_TAKE, StackReasonService.SRSERV_DEFLECT, StackReasonService.SRSERV_HOLD,
            StackReasonService.SRSERV_REJECT, StackReasonService.SRSERV_TRANSFER, StackReasonService.SRSERV_SEND_DTMF,
            StackReasonService.SRSERV_MUTE, StackReasonService.SRSERV_CONFERENCE, StackReasonService.SRSERV_REFER};
        for (int i = 0; i < services.length; i++) {
            assertEquals(serviceValues[i], Utils.convertStackReasonServiceFromString(services[i]));
        }
        assertEquals(StackReasonService.SRSERV_UNKNOWN, Utils.convertStackReasonServiceFromString("x"));
    }
}
