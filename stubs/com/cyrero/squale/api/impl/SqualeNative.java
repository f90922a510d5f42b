package com.cyrero.squale.api.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the JNI binding of the native SIP/RTP stack library, which can't be had here. No
 * SIP or RTP is spoken: settings are kept by name and logged, and the stack's answers (stack in
 * service, registration, call events, first NOTIFY of a subscription) are raised as the library
 * raises them, in the event formats that the Java parsers read.
 */
public class SqualeNative {

    private static final String TAG = "SqualeNative";

    private static final Map<String, Object> settings = new HashMap<String, Object>();
    private static final Map<String, String> calls = new LinkedHashMap<String, String>();
    private static final Map<String, ISubscribeNotifyCallback> subscriptions = new HashMap<String, ISubscribeNotifyCallback>();
    private static volatile ICallback callback = null;
    private static int lastCallRef = 0;

    private static synchronized void keep(String name, Object value) {
        settings.put(name, value);
        Log.i(TAG, name + "=" + value);
    }

    private static void log(String name, String args) {
        Log.i(TAG, name + "(" + args + ")");
    }

    private static synchronized Object setting(String name) {
        return settings.get(name);
    }

    private static boolean isSet(String name) {
        Object value = setting(name);
        return value != null && !value.toString().isEmpty();
    }

    private static boolean flag(String name) {
        return Boolean.TRUE.equals(setting(name));
    }

    private static void reportInfo(String source, String state, String reason) {
        ICallback cb = callback;
        if (cb != null) {
            cb.onSipphoneInformation("<info source=\"" + source + "\"><origin value=\"stack\" state=\"" + state + "\"/>"
                    + reason + "</info>");
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reportCall(String handler, String callRef, String content) {
        ICallback cb = callback;
        if (cb != null) {
            cb.onCallEvent("<icsEvents><icsEvents:telephony><telhdl:" + handler + ">"
                    + "<telhdl:loginName>" + escape((String) setting("UserName")) + "</telhdl:loginName>"
                    + "<telhdl:callRef>" + callRef + "</telhdl:callRef>" + content
                    + "</telhdl:" + handler + "></icsEvents:telephony></icsEvents>");
        }
    }

    private static void reportCallState(String handler, String participant, String callRef, String state) {
        String number;
        synchronized (SqualeNative.class) {
            number = calls.get(callRef);
        }
        reportCall(handler, callRef, "<telhdl:callData><tel:state>" + state + "</tel:state></telhdl:callData>"
                + "<telhdl:" + participant + "><tel:phoneNumber>" + escape(number) + "</tel:phoneNumber></telhdl:" + participant + ">");
    }

    private void modifyCall(String callRef, String state) {
        if (Squale_IsSipCallIdValid(callRef)) {
            reportCallState("onCallModified", "modifiedParticipant", callRef, state);
        }
    }

    private void removeCall(String callRef, String cause) {
        boolean removed;
        synchronized (SqualeNative.class) {
            removed = calls.remove(callRef) != null;
        }
        if (removed) {
            reportCall("onCallRemoved", callRef, "<telhdl:cause>" + cause + "</telhdl:cause><telhdl:reason></telhdl:reason>");
        }
    }

    /* ------------------------------ library and instance ------------------------------ */

    public static void initNative() { log("initNative", ""); }
    public static void initBreakpad(String path) { log("initBreakpad", path); }
    public static void Squale_SetCfgFilePath(String path, String context) { keep("CfgFilePath", path); }
    public static void Squale_SetCfgFileName(String fileName) { keep("CfgFileName", fileName); }
    public static void Squale_SetLogFilePath(String path) { keep("LogFilePath", path); }
    public static void Squale_SetClientOTC(boolean value) { keep("ClientOTC", value); }
    public static void Squale_SetApplyConfig() { log("SetApplyConfig", ""); }
    public static String Squale_GetSqualeVersion() { return "SqualeNative stand-in"; }
    public static void setSampleRateForMicAndroid(int sampleRate) { keep("SampleRateForMic", sampleRate); }
    public static void setLowLatencyParamForHpAndroid(int sampleRate, int bufferSize) { keep("LowLatencyForHp", sampleRate + "/" + bufferSize); }
    public static void setLowLatencyParamForMicAndroid(int bufferSize) { keep("LowLatencyForMic", bufferSize); }

    /**
     * Keeps the call manager that the stack reports to and, once the stack is up, reports the RTP
     * stack in service from a thread of its own.
     */
    public static void Squale_GetInstance(final ICallback callManager, SqualeAudioManager audioManager, IVoipStatCallback voipStatManager) {
        log("GetInstance", "");
        callback = callManager;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100); // the stack coming up
                } catch (InterruptedException e) {
                    return;
                }
                if (callback == callManager) {
                    reportInfo("rtp", "inserv", "");
                }
            }
        }, "SqualeNativeStack").start();
    }

    /**
     * Lets go of the call manager, and of the settings, calls and subscriptions of the instance.
     */
    public static synchronized void Squale_DeleteInstance() {
        log("DeleteInstance", "");
        callback = null;
        settings.clear();
        calls.clear();
        subscriptions.clear();
    }

    public void Squale_Print(String section, int level, String message) {
        Log.println(Log.ASSERT - level, section, message);
    }

    /* ------------------------------ settings ------------------------------ */

    public void Squale_SetConfigParamInProgress() { log("SetConfigParamInProgress", ""); }
    public void Squale_SetParamValue(String name, String value) { keep(name, value); }
    public void Squale_SetUserName(String value) { keep("UserName", value); }
    public void Squale_SetDisplayName(String value) { keep("DisplayName", value); }
    public void Squale_SetLoginName(String value) { keep("LoginName", value); }
    public void Squale_SetUserPassword(String value) { keep("UserPassword", value); }
    public void Squale_SetUserDomain(String value) { keep("UserDomain", value); }
    public void Squale_SetUserDomainPort(String value) { keep("UserDomainPort", value); }
    public void Squale_SetDirectProtocol(String value) { keep("DirectProtocol", value); }
    public void Squale_SetSIPMainPort(String value) { keep("SIPMainPort", value); }
    public void Squale_SetSBCProtocol(String value) { keep("SBCProtocol", value); }
    public void Squale_SetOutboundProxy(String value) { keep("OutboundProxy", value); }
    public void Squale_SetOutboundProxyPort(String value) { keep("OutboundProxyPort", value); }
    public void Squale_SetSBCAddress(String value) { keep("SBCAddress", value); }
    public void Squale_SetSBCPort(String value) { keep("SBCPort", value); }
    public void Squale_SetAutoAnswerMode(boolean value) { keep("AutoAnswerMode", value); }
    public void Squale_SetUseRPort(boolean value) { keep("UseRPort", value); }
    public void Squale_SetKeepAlive(boolean value) { keep("KeepAlive", value); }
    public void Squale_SetUseSessionTimer(boolean value) { keep("UseSessionTimer", value); }
    public void Squale_SetSessionTime(String value) { keep("SessionTime", value); }
    public void Squale_SetSessionTimerRefresher(String value) { keep("SessionTimerRefresher", value); }
    public void Squale_SetRegisterDuration(String value) { keep("RegisterDuration", value); }
    public void Squale_SetOptionsKeepAliveEnabled(boolean value) { keep("OptionsKeepAliveEnabled", value); }
    public void Squale_SetOptionsKeepAliveDelay(String value) { keep("OptionsKeepAliveDelay", value); }
    public void Squale_SetSipIPTos(String value) { keep("SipIPTos", value); }
    public void Squale_SetDirectSecurityLevel(String value) { keep("DirectSecurityLevel", value); }
    public void Squale_SetSBCSecurityLevel(String value) { keep("SBCSecurityLevel", value); }
    public void Squale_SetTLSCheckCACertificate(boolean value) { keep("TLSCheckCACertificate", value); }
    public void Squale_SetTLSCACertificatePath(String value) { keep("TLSCACertificatePath", value); }
    public void Squale_SetDirectSrtpAuthentication(boolean value) { keep("DirectSrtpAuthentication", value); }
    public void Squale_SetSBCSrtpAuthentication(boolean value) { keep("SBCSrtpAuthentication", value); }
    public void Squale_SetAudioCryptoSuites(String value) { keep("AudioCryptoSuites", value); }
    public void Squale_SetRtpIPTos(String value) { keep("RtpIPTos", value); }
    public void Squale_SetAudioCodecs(String value) { keep("AudioCodecs", value); }
    public void Squale_SetDtmfRtpPayloadType(String value) { keep("DtmfRtpPayloadType", value); }
    public void Squale_SetAMRWBRtpPayloadType(String value) { keep("AMRWBRtpPayloadType", value); }
    public void Squale_SetDirectBestEffortSDPNegotiation(boolean value) { keep("DirectBestEffortSDPNegotiation", value); }
    public void Squale_SetSBCBestEffortSDPNegotiation(boolean value) { keep("SBCBestEffortSDPNegotiation", value); }
    public void Squale_SetDirectUriScheme(String value) { keep("DirectUriScheme", value); }
    public void Squale_SetSBCUriScheme(String value) { keep("SBCUriScheme", value); }
    public void Squale_SetNbMaxCallSip(String value) { keep("NbMaxCallSip", value); }
    public void Squale_SetPrimaryDnsAddress(String value) { keep("PrimaryDnsAddress", value); }
    public void Squale_SetPrimaryDnsType(String value) { keep("PrimaryDnsType", value); }
    public void Squale_SetSecondaryDnsAddress(String value) { keep("SecondaryDnsAddress", value); }
    public void Squale_SetSecondaryDnsType(String value) { keep("SecondaryDnsType", value); }
    public void Squale_SetTraceLevel(String value) { keep("TraceLevel", value); }
    public void Squale_SetVideoCapability(boolean value) { keep("VideoCapability", value); }
    public void Squale_SetNoPlayRingingTone(boolean value) { keep("NoPlayRingingTone", value); }
    public void Squale_SetVad(boolean value) { keep("Vad", value); }
    public void Squale_SetEnableWideband(boolean value) { keep("EnableWideband", value); }
    public void Squale_SetStatTicket(boolean value) { keep("StatTicket", value); }
    public void Squale_SetSipAlone(boolean value) { keep("SipAlone", value); }
    public void Squale_SetCollectorName(String value) { keep("CollectorName", value); }
    public void Squale_SetServerOXO(boolean value) { keep("ServerOXO", value); }
    public void Squale_SetServerOXE(boolean value) { keep("ServerOXE", value); }
    public boolean Squale_SetUserTotallyBusy(boolean value) { keep("UserTotallyBusy", value); return value; }
    public boolean Squale_GetUserTotallyBusy() { return flag("UserTotallyBusy"); }
    public boolean Squale_SetAutoTakeCall(boolean value) { keep("AutoTakeCall", value); return value; }
    public boolean Squale_IsAutoTakeCall() { return flag("AutoTakeCall"); }
    public void Squale_DisableCellularNetwork(boolean value) { keep("DisableCellularNetwork", value); }
    public void Squale_SetDisableCellularNetwork(boolean value) { keep("DisableCellularNetwork", value); }
    public boolean Squale_IsDisableCellularNetwork() { return flag("DisableCellularNetwork"); }

    /* ------------------------------ registration ------------------------------ */

    public void Squale_RegisterUser() {
        log("RegisterUser", "");
        if (isSet("UserName") && isSet("UserDomain")) {
            reportInfo("sip", "registerok", "");
        } else {
            reportInfo("sip", "registernok", "<reason severity=\"major\" value=\"config\" comment=\"user name or domain missing\"/>");
        }
    }

    public void Squale_UnregisterUser() {
        log("UnregisterUser", "");
        reportInfo("sip", "unregisterok", "");
    }

    /* ------------------------------ calls ------------------------------ */

    public void Squale_MakeCallAudio(String number) {
        log("MakeCallAudio", number);
        String callRef;
        synchronized (SqualeNative.class) {
            callRef = String.valueOf(++lastCallRef);
            calls.put(callRef, number);
        }
        reportCallState("onCallCreated", "participant", callRef, "RINGING_OUTGOING");
    }

    public void Squale_MakeCallAudio(String uri, String username) {
        Squale_MakeCallAudio(uri);
    }

    public void Squale_TakeCallAudio(String callRef) { log("TakeCallAudio", callRef); modifyCall(callRef, "ACTIVE"); }
    public void Squale_TakeCallAudioDelayed(String callRef) { log("TakeCallAudioDelayed", callRef); modifyCall(callRef, "ACTIVE"); }
    public void Squale_HoldCall(String callRef) { log("HoldCall", callRef); modifyCall(callRef, "HELD"); }
    public void Squale_ClearCall(String callRef) { log("ClearCall", callRef); removeCall(callRef, "CLEARED"); }
    public void Squale_RejectCall(String callRef) { log("RejectCall", callRef); removeCall(callRef, "CLEARED"); }
    public void Squale_ReferCall(String callRef, String target) { log("ReferCall", callRef + ", " + target); removeCall(callRef, "TRANSFERRED"); }

    public void Squale_ClearAllCalls() {
        log("ClearAllCalls", "");
        ArrayList<String> callRefs;
        synchronized (SqualeNative.class) {
            callRefs = new ArrayList<String>(calls.keySet());
        }
        for (String callRef : callRefs) {
            removeCall(callRef, "CLEARED");
        }
    }

    public boolean Squale_IsSipCallIdValid(String callRef) {
        synchronized (SqualeNative.class) {
            return callRef != null && calls.containsKey(callRef);
        }
    }

    public boolean Squale_MuteMicro(boolean mute) {
        keep("MuteMicro", mute);
        return mute;
    }

    /* ------------------------------ subscriptions ------------------------------ */

    /**
     * Keeps the callback of the package and answers as a notifier answers a SUBSCRIBE, with a
     * first NOTIFY.
     */
    public void Squale_SubscribePackage(String eventPackage, String version, String filter, String accept, ISubscribeNotifyCallback cb) {
        log("SubscribePackage", eventPackage + ", " + version + ", " + filter + ", " + accept);
        synchronized (SqualeNative.class) {
            subscriptions.put(eventPackage, cb);
        }
        cb.onEventNotify(eventPackage, "active", accept, "");
    }

    public void Squale_UnsubscribePackage(String eventPackage) {
        log("UnsubscribePackage", eventPackage);
        synchronized (SqualeNative.class) {
            subscriptions.remove(eventPackage);
        }
    }

    /* ------------------------------ others, logged ------------------------------ */

    public void Squale_DeflectCall(String callId, String redirect_target) { log("DeflectCall", callId + ", " + redirect_target); }
    public void Squale_TransferCall(String activeCallID, String onHoldCallID) { log("TransferCall", activeCallID + ", " + onHoldCallID); }
    public void Squale_SendDtmf(String activeCallID, String DtmfNumber) { log("SendDtmf", activeCallID + ", " + DtmfNumber); }
    public void Squale_ConferenceCall(String activeCallID, String onHoldCallID) { log("ConferenceCall", activeCallID + ", " + onHoldCallID); }
    public void Squale_CancelConferenceCall(String com_callid) { log("CancelConferenceCall", com_callid); }
    public void Squale_TransferConferenceCall(String confcallid, String oncallID) { log("TransferConferenceCall", confcallid + ", " + oncallID); }
    public void Squale_MuteAudioCall(String callId, boolean mute) { log("MuteAudioCall", callId + ", " + mute); }
    public void Squale_StopPlayingRingingCall(String callId) { log("StopPlayingRingingCall", callId); }
    public void Squale_DropVideoCall(String callId) { log("DropVideoCall", callId); }
    public void Squale_MuteVideoCall(String callId) { log("MuteVideoCall", callId); }
    public void Squale_UnMuteVideoCall(String callId) { log("UnMuteVideoCall", callId); }
    public void Squale_PictureFastUpdateInfoCall(String callId) { log("PictureFastUpdateInfoCall", callId); }
    public void Squale_OnWifiDown(String sIpAddress) { log("OnWifiDown", sIpAddress); }
    public void Squale_OnWifiUp(String sIpAddress) { log("OnWifiUp", sIpAddress); }
    public void Squale_OnDataNetworkChange(String sIpAddress, boolean bIsNetworkConnected, boolean bIsStarting) { log("OnDataNetworkChange", sIpAddress + ", " + bIsNetworkConnected + ", " + bIsStarting); }
    public void Squale_StartPlayRingBackTone(String callId) { log("StartPlayRingBackTone", callId); }
    public void Squale_StopPlayRingBackTone(String callId) { log("StopPlayRingBackTone", callId); }
    public void Squale_BypassCertificate(String bypassValue, String fingerprint) { log("BypassCertificate", bypassValue + ", " + fingerprint); }
    public void Squale_ResetBypassHistory() { log("ResetBypassHistory", ""); }
    public void Squale_StopPlayToneParamTone(String callId) { log("StopPlayToneParamTone", callId); }
    public void Squale_StartPlayToneParamTone(String callId, ToneParamTone[] toneParamToneArray, int toneParamTone_Nb, boolean bLoop) { log("StartPlayToneParamTone", callId + ", " + java.util.Arrays.toString(toneParamToneArray) + ", " + toneParamTone_Nb + ", " + bLoop); }
    public void Squale_SetVoipStatCallback() { log("SetVoipStatCallback", ""); }
}
