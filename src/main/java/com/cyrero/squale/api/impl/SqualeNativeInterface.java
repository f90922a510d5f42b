/*
 * Wraps the native call engine behind ISqualeNativeInterface for the Java side of the program.
 * Setup goes through init, which keeps the audio manager and passes the call, audio and VoIP
 * statistics managers to the static SqualeNative.Squale_GetInstance; destroy tears that down
 * through the static Squale_DeleteInstance. Between the two, nearly every method hands its
 * arguments unchanged to a matching Squale_-prefixed call on the squaleNative object that each
 * instance creates for itself, returning the native boolean where there is one. The audio manager
 * is the one piece of Java state the methods share: loudSpeaker drives it alone, and both
 * makeCallAudio overloads wake the headset through it after placing the call.
 */
package com.cyrero.squale.api.impl;

import com.cyrero.squale.api.ISqualeNativeInterface;

/**
 * Squale Native Interface implementation
 * 
 */
public class SqualeNativeInterface implements ISqualeNativeInterface
{
    /**
     * Leaves squaleAudioManager null and does not reach Squale_GetInstance, so init must be called
     * before makeCallAudio or loudSpeaker, which both dereference that field.
     */
    public SqualeNativeInterface()
    {
    }
    
    
    /**
     * By the time init runs here the squaleNative field already holds its object, since Java runs
     * field initializers before the constructor body.
     */
    public SqualeNativeInterface(SqualeCallManager squaleManager, SqualeAudioManager squaleAudioManager, SqualeVoipStatManager squaleVoipStatManager)
    {
        init(squaleManager, squaleAudioManager, squaleVoipStatManager);
    }

    /**
     * Only the audio manager is stored, because this class calls it directly; the call manager and
     * statistics manager go to the native side and are not kept here. Calling init a second time
     * replaces the stored audio manager and calls Squale_GetInstance again with the new managers.
     */
    public void init(SqualeCallManager squaleManager, SqualeAudioManager squaleAudioManager, SqualeVoipStatManager squaleVoipStatManager)
    {

        // Assigned before the native instance is requested, so the field is already set even if
        // Squale_GetInstance throws.
        this.squaleAudioManager = squaleAudioManager;
        // Static call through the class name, so it does not go through this instance's
        // squaleNative object.
        SqualeNative.Squale_GetInstance(squaleManager, squaleAudioManager, squaleVoipStatManager);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#destroy()
     */
    public void destroy()
    {
        // Also a static call on the class; squaleAudioManager and squaleNative are left untouched,
        // so this object still holds both afterwards.
        SqualeNative.Squale_DeleteInstance();
    }

    /**
     * Setter User parameters 
     */
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setConfigParamInProgress()
     */
    public void setConfigParamInProgress()
    {
        // Carries no value; it only signals the native side, and this class keeps no flag
        // recording that it was called.
        squaleNative.Squale_SetConfigParamInProgress();
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setUserName(java.lang.String)
     */
    public void setUserName(String userName)
    {
        // String setters like this one do no null or empty check, so whatever the caller gives
        // reaches the native call as given.
        squaleNative.Squale_SetUserName(userName);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#print(java.lang.String, int, java.lang.String)
     */
    public void print(String section, int level, String message)
    {
        // Routes a log line through the native layer; level is an int here, while setTraceLevel
        // takes its level as a String.
        squaleNative.Squale_Print(section, level, message);
    }
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDisplayName(java.lang.String)
     */
    public void setDisplayName(String displayName)
    {
        squaleNative.Squale_SetDisplayName(displayName);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setLoginName(java.lang.String)
     */
    public void setLoginName(String LoginName)
    {
        squaleNative.Squale_SetLoginName(LoginName);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setUserPassword(java.lang.String)
     */
    public void setUserPassword(String UserPassword)
    {
        // The password string is forwarded as is, and this class stores no copy of it in any
        // field.
        squaleNative.Squale_SetUserPassword(UserPassword);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setUserDomain(java.lang.String)
     */
    public void setUserDomain(String UserDomain)
    {
        squaleNative.Squale_SetUserDomain(UserDomain);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setUserDomainPort(java.lang.String)
     */
    public void setUserDomainPort(String UserDomainPort)
    {
        // Port values are Strings throughout this class, as in setSIPMainPort,
        // setOutboundProxyPort and setSBCPort; no parsing or range check is done here, so a value
        // such as "5060x" reaches the native side unchanged.
        squaleNative.Squale_SetUserDomainPort(UserDomainPort);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDirectProtocol(java.lang.String)
     */
    public void setDirectProtocol(String DirectProtocol)
    {
        squaleNative.Squale_SetDirectProtocol(DirectProtocol);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSIPMainPort(java.lang.String)
     */
    public void setSIPMainPort(String SIPPort)
    {
        squaleNative.Squale_SetSIPMainPort(SIPPort);
    }
    
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSBCProtocol(java.lang.String)
     */
    public void setSBCProtocol(String SBCProtocol)
    {
        // Protocol names are passed as free text; this class accepts any string and does not map
        // it to a fixed set.
        squaleNative.Squale_SetSBCProtocol(SBCProtocol);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setOutboundProxy(java.lang.String)
     */
    public void setOutboundProxy(String OutboundProxy)
    {
        squaleNative.Squale_SetOutboundProxy(OutboundProxy);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setOutboundProxyPort(java.lang.String)
     */
    public void setOutboundProxyPort(String OutboundProxyPort)
    {   
        squaleNative.Squale_SetOutboundProxyPort(OutboundProxyPort);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSBCAddress(java.lang.String)
     */
    public void setSBCAddress(String SBCAddress)
    {   
        // The address is forwarded without resolution or format check; DNS servers are set
        // separately through the setPrimaryDns and setSecondaryDns methods.
        squaleNative.Squale_SetSBCAddress(SBCAddress);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSBCPort(java.lang.String)
     */
    public void setSBCPort(String SBCPort)
    {   
        squaleNative.Squale_SetSBCPort(SBCPort);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#registerUser()
     */
    public void  registerUser()
    {
        // Takes no arguments, so the identity it registers is not passed in this call; the user,
        // domain and server values arrive only through the setters above.
        squaleNative.Squale_RegisterUser();
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#unregisterUser()
     */
    public void unregisterUser()
    {
        // Likewise takes no arguments and keeps no Java-side record of whether a registration is
        // active.
        squaleNative.Squale_UnregisterUser();
    }

    
    /*-------------------------------------------------service de base HMI to SQUALE--------------------------------------------------------*/
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#makeCallAudio(java.lang.String)
     */
    public void makeCallAudio(String Target_Number)
    {
        // The native request comes first, and headsetWakeUp runs only if that call returns
        // normally; it runs whatever target number was given.
        squaleNative.Squale_MakeCallAudio(Target_Number);
        squaleAudioManager.headsetWakeUp();
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#makeCallAudio(java.lang.String, java.lang.String)
     */
    public void makeCallAudio(String callee, String refId)
    {
        // Same sequence as the one-argument overload, with refId passed through next to the
        // callee.
        squaleNative.Squale_MakeCallAudio(callee, refId);
        squaleAudioManager.headsetWakeUp();
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#takeCallAudio(java.lang.String)
     */
    public void takeCallAudio(String callId)
    {
        // Unlike makeCallAudio, answering a call does not call headsetWakeUp here.
        squaleNative.Squale_TakeCallAudio(callId);
    }
    
    /**
     * A separate native entry from takeCallAudio; nothing is scheduled or delayed on the Java
     * side.
     */
    public void takeCallAudioDelayed(String callId) {
        squaleNative.Squale_TakeCallAudioDelayed(callId);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#clearCall(java.lang.String)
     */
    public void clearCall(String callId)
    {
        // Ends one call by id, while clearAllCalls below takes no id and covers every call.
        squaleNative.Squale_ClearCall(callId);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#clearAllCalls()
     */
    public void clearAllCalls()
    {
        squaleNative.Squale_ClearAllCalls();
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#deflectCall(java.lang.String, java.lang.String)
     */
    public void deflectCall(String callId,String redirect_target)
    {
        // The redirect target is a plain String passed next to the call id, with no format check
        // here.
        squaleNative.Squale_DeflectCall(callId, redirect_target);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#holdCall(java.lang.String)
     */
    public void holdCall(String callId)
    {
        // Only a hold entry point exists in this class; there is no separate resume method.
        squaleNative.Squale_HoldCall(callId);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#rejectCall(java.lang.String)
     */
    public void rejectCall(String callId)
    {
        squaleNative.Squale_RejectCall(callId);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#transferCall(java.lang.String, java.lang.String)
     */
    public void transferCall(String activeCallID,String onHoldCallID)
    {
        // Argument order matters: the active call id comes first and the held call second, the
        // same order conferenceCall uses.
        squaleNative.Squale_TransferCall(activeCallID, onHoldCallID);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#referCall(java.lang.String, java.lang.String)
     */ 
    public void referCall(String activeCallID,String refer_target)
    {
        // Unlike transferCall, the second argument is a target address rather than a second call
        // id.
        squaleNative.Squale_ReferCall(activeCallID, refer_target);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#sendDtmf(java.lang.String, java.lang.String)
     */
    public void sendDtmf(String activeCallID,String DtmfNumber)
    {
        // DTMF digits travel as one String, so a sequence such as "12#" is sent in a single call;
        // characters are not filtered here.
        squaleNative.Squale_SendDtmf(activeCallID, DtmfNumber);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#conferenceCall(java.lang.String, java.lang.String)
     */
    public void conferenceCall(String activeCallID,String onHoldCallID)
    {
        squaleNative.Squale_ConferenceCall(activeCallID, onHoldCallID);
    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#cancelConferenceCall(java.lang.String)
     */
    public void cancelConferenceCall(String com_callid)
    {
        // Takes the single id of the conference call rather than the two ids given to
        // conferenceCall.
        squaleNative.Squale_CancelConferenceCall(com_callid);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#transferConferenceCall(java.lang.String, java.lang.String)
     */
    public void transferConferenceCall(String confcallid,String oncallID)
    {
        // The conference id comes first and the other call id second.
        squaleNative.Squale_TransferConferenceCall(confcallid, oncallID);
    }
    
    
    public void muteAudioCall(String callId,boolean mute)
    {
        // Mutes by call id, whereas muteMicro below takes only a flag and returns the native
        // result.
        squaleNative.Squale_MuteAudioCall(callId, mute);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#muteMicro(boolean)
     */
    public boolean muteMicro(boolean mute)
    {
        // Returns whatever boolean the native call gives back; no Java-side state is updated.
        return squaleNative.Squale_MuteMicro( mute);
    }
    
    /**
     * The only call-control method that skips squaleNative entirely: speaker routing goes to the
     * audio manager stored by init.
     */
    public void loudSpeaker(boolean loudSpeaker)
    {
        squaleAudioManager.enableLoudSpeaker(loudSpeaker);
    }
    
    public void stopPlayingRingingCall(String callId)
    {
        // Stops the ringing tone for one call id; the ring-back and parameterised tones have their
        // own stop methods further down.
        squaleNative.Squale_StopPlayingRingingCall(callId);        
    }
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setUserTotallyBusy(boolean)
     */
    public boolean setUserTotallyBusy(boolean isUserTotallyBusy)
    {
        // Returns the native result directly; getUserTotallyBusy reads the flag back from the
        // native side, since no copy is kept in this class.
        return squaleNative.Squale_SetUserTotallyBusy(isUserTotallyBusy);

    }
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#getUserTotallyBusy()
     */
    public boolean getUserTotallyBusy()
    {
        return squaleNative.Squale_GetUserTotallyBusy();
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setAutoTakeCall(boolean)
     */
    public boolean setAutoTakeCall(boolean isAutoTakeCall)
    {
        // Reports a boolean and is read back by isAutoTakeCall, while setAutoAnswerMode below is a
        // separate native setting with no return value and no getter in this class.
        return squaleNative.Squale_SetAutoTakeCall(isAutoTakeCall);
    }
    
    public void setAutoAnswerMode(boolean autoAnswerMode)
    {
        squaleNative.Squale_SetAutoAnswerMode(autoAnswerMode);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#isAutoTakeCall()
     */
    public boolean isAutoTakeCall()
    {
        return squaleNative.Squale_IsAutoTakeCall();
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setUseRPort(boolean)
     */
    public void setUseRPort(boolean useRport)
    {
        // Boolean network options such as this one and the keep-alive flags are forwarded without
        // being cached, so the Java side cannot report their current values.
        squaleNative.Squale_SetUseRPort(useRport);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setKeepAlive(boolean)
     */
    public void setKeepAlive(boolean useKeepAlive)
    {
        squaleNative.Squale_SetKeepAlive(useKeepAlive);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setUseSessionTimer(boolean)
     */
    public void setUseSessionTimer(boolean bUseSessionTimer)
    {
        squaleNative.Squale_SetUseSessionTimer(bUseSessionTimer);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSessionTime(java.lang.String)
     */
    public void setSessionTime(String sessionTimerDelay)
    {
        // The delay is passed as text; a value such as "1800" is neither converted nor bounded in
        // Java.
        squaleNative.Squale_SetSessionTime(sessionTimerDelay);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSessionTimerRefresher(java.lang.String)
     */
    public void setSessionTimerRefresher(String sessionTimerRefresher)
    {
        // The refresher choice is free text as well; any string is forwarded.
        squaleNative.Squale_SetSessionTimerRefresher(sessionTimerRefresher);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setRegisterDuration(java.lang.String)
     */
    public void setRegisterDuration(String RegisterDuration)
    {
        // Registration duration also travels as a String, with no numeric check here.
        squaleNative.Squale_SetRegisterDuration(RegisterDuration);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setOptionsKeepAliveEnabled(boolean)
     */
    public void setOptionsKeepAliveEnabled(boolean optionKeepAliveEnabled)
    {
        squaleNative.Squale_SetOptionsKeepAliveEnabled(optionKeepAliveEnabled);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setOptionsKeepAliveDelay(java.lang.String)
     */
    public void setOptionsKeepAliveDelay(String optionKeepAliveDelay)
    {
        // Works together with setOptionsKeepAliveEnabled, but the two are separate calls and
        // either can be made first from this class.
        squaleNative.Squale_SetOptionsKeepAliveDelay(optionKeepAliveDelay);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSipIPTos(java.lang.String)
     */
    public void setSipIPTos(String sipIPTos)
    {
        // The ToS value is text; this class does not check its range or format, and setRtpIPTos
        // sets its media counterpart separately.
        squaleNative.Squale_SetSipIPTos(sipIPTos);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setParamValue(java.lang.String, java.lang.String)
     */
    public void setParamValue(String argName, String argValue)
    {
        // Generic name/value setter: any argName is accepted here, so a misspelled name is not
        // caught on the Java side.
        squaleNative.Squale_SetParamValue(argName, argValue);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDirectSecurityLevel(java.lang.String)
     */
    public void setDirectSecurityLevel(String directSecurityLevel)
    {
        // Direct and SBC paths each have their own security level, SRTP flag, SDP flag and URI
        // scheme setters, set independently.
        squaleNative.Squale_SetDirectSecurityLevel(directSecurityLevel);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSBCSecurityLevel(java.lang.String)
     */
    public void setSBCSecurityLevel(String SBCSecurityLevel)
    {
        squaleNative.Squale_SetSBCSecurityLevel(SBCSecurityLevel);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setTLSCheckCACertificate(boolean)
     */
    public void setTLSCheckCACertificate(boolean checkCertificate)
    {
        // The check flag and the CA path below are separate calls; nothing here requires one
        // before the other.
        squaleNative.Squale_SetTLSCheckCACertificate(checkCertificate);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setTLSCACertificatePath(java.lang.String)
     */
    public void setTLSCACertificatePath(String TLSCAFileName)
    {
        // The path is passed exactly as given, without checking that the file exists.
        squaleNative.Squale_SetTLSCACertificatePath(TLSCAFileName);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDirectSrtpAuthentication(boolean)
     */
    public void setDirectSrtpAuthentication(boolean directSrtpAuthentication)
    {
        squaleNative.Squale_SetDirectSrtpAuthentication(directSrtpAuthentication);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSBCSrtpAuthentication(boolean)
     */
    public void setSBCSrtpAuthentication(boolean SBCSrtpAuthentication)
    {
        squaleNative.Squale_SetSBCSrtpAuthentication(SBCSrtpAuthentication);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setAudioCryptoSuites(java.lang.String)
     */
    public void setAudioCryptoSuites(String audioCryptoSuites)
    {
        // The suite list is one String; any splitting into entries happens outside this class.
        squaleNative.Squale_SetAudioCryptoSuites(audioCryptoSuites);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setRtpIPTos(java.lang.String)
     */
    public void setRtpIPTos(String rtpIPTos)
    {
        squaleNative.Squale_SetRtpIPTos(rtpIPTos);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setAudioCodecs(java.lang.String)
     */
    public void setAudioCodecs(String audioCodecList)
    {
        // The codec list is likewise passed as a single String, in whatever order and format the
        // caller built.
        squaleNative.Squale_SetAudioCodecs(audioCodecList);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDtmfRtpPayloadType(java.lang.String)
     */
    public void setDtmfRtpPayloadType(String dtmfRtpPayloadType)
    {
        // Payload type numbers are Strings here, so a value such as "101" is passed as text, not
        // parsed.
        squaleNative.Squale_SetDtmfRtpPayloadType(dtmfRtpPayloadType);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setAMRWBRtpPayloadType(java.lang.String)
     */
    public void setAMRWBRtpPayloadType(String AMRWBRtpPayloadType)
    {
        squaleNative.Squale_SetAMRWBRtpPayloadType(AMRWBRtpPayloadType);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDirectBestEffortSDPNegotiation(boolean)
     */
    public void setDirectBestEffortSDPNegotiation(boolean directBestEffortSDPNegotiation)
    {
        squaleNative.Squale_SetDirectBestEffortSDPNegotiation(directBestEffortSDPNegotiation);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSBCBestEffortSDPNegotiation(boolean)
     */
    public void setSBCBestEffortSDPNegotiation(boolean SBCBestEffortSDPNegotiation)
    {
        squaleNative.Squale_SetSBCBestEffortSDPNegotiation(SBCBestEffortSDPNegotiation);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDirectUriScheme(java.lang.String)
     */
    public void setDirectUriScheme(String directUriScheme)
    {
        squaleNative.Squale_SetDirectUriScheme(directUriScheme);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSBCUriScheme(java.lang.String)
     */
    public void setSBCUriScheme(String SBCUriScheme)
    {
        squaleNative.Squale_SetSBCUriScheme(SBCUriScheme);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setNbMaxCallSip(java.lang.String)
     */
    public void setNbMaxCallSip(String nbMaxCallSip)
    {
        // The maximum call count is a String too, so no limit is enforced on the Java side.
        squaleNative.Squale_SetNbMaxCallSip(nbMaxCallSip);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setPrimaryDnsAddress(java.lang.String)
     */
    public void setPrimaryDnsAddress(String DNSPrimaryAddress)
    {
        squaleNative.Squale_SetPrimaryDnsAddress(DNSPrimaryAddress);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setPrimaryDnsType(java.lang.String)
     */
    public void setPrimaryDnsType(String DNSPrimaryType)
    {
        // Address and type for each DNS server are set in separate calls, so a caller sets both
        // for each server.
        squaleNative.Squale_SetPrimaryDnsType(DNSPrimaryType);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSecondaryDnsAddress(java.lang.String)
     */
    public void setSecondaryDnsAddress(String DNSSecondaryAddress)
    {
        squaleNative.Squale_SetSecondaryDnsAddress(DNSSecondaryAddress);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSecondaryDnsType(java.lang.String)
     */
    public void setSecondaryDnsType(String DNSSecondaryType)
    {
        squaleNative.Squale_SetSecondaryDnsType(DNSSecondaryType);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setTraceLevel(java.lang.String)
     */
    public void setTraceLevel(String level)
    {
        // Level travels as a String, unlike the int level taken by print.
        squaleNative.Squale_SetTraceLevel(level);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#dropVideoCall(java.lang.String)
     */
    public void dropVideoCall(String callId)
    {
        // The video methods act by call id only and keep no Java-side video state.
        squaleNative.Squale_DropVideoCall(callId);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#muteVideoCall(java.lang.String)
     */
    public void muteVideoCall(String callId)
    {
        squaleNative.Squale_MuteVideoCall(callId);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#unMuteVideoCall(java.lang.String)
     */
    public void unMuteVideoCall(String callId)
    {
        squaleNative.Squale_UnMuteVideoCall(callId);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#pictureFastUpdateInfoCall(java.lang.String)
     */
    public void pictureFastUpdateInfoCall(String callId)
    {
        squaleNative.Squale_PictureFastUpdateInfoCall(callId);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setVideoCapability(boolean)
     */
    public void setVideoCapability(boolean videoCapability)
    {
        // A single flag with no matching getter in this class.
        squaleNative.Squale_SetVideoCapability(videoCapability);
    }
    
    /*-------------------------------------------------network notification-------------------------------------------------------------*/
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#onWifiDown(java.lang.String)
     */
    public void onWifiDown(String sIpAddress)
    {
        // Network events pass the IP address as text; this class does not store it between calls.
        squaleNative.Squale_OnWifiDown(sIpAddress);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#onWifiUp(java.lang.String)
     */
    public void onWifiUp(String sIpAddress)
    {
        squaleNative.Squale_OnWifiUp(sIpAddress);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#onDataNetworkChange(java.lang.String, boolean, boolean)
     */
    public void onDataNetworkChange(String sIpAddress, boolean bIsNetworkConnected, boolean bIsStarting)
    {
        // Both flags are passed straight through; the last address and connection state are not
        // remembered between calls.
        squaleNative.Squale_OnDataNetworkChange(sIpAddress, bIsNetworkConnected, bIsStarting);
    }
    
    
    /*------------------------------------multimedia----------------------------------------------------------------------------------*/
   /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setNoPlayRingingTone(boolean)
     */
    public void setNoPlayRingingTone(boolean noPlayRingingTone)
   {
       // One flag for all calls, unlike stopPlayingRingingCall, which acts on one call id.
       squaleNative.Squale_SetNoPlayRingingTone(noPlayRingingTone);
   }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#startPlayRingBackTone(java.lang.String)
     */
    public void startPlayRingBackTone(String callId)
    {
        // Ring-back starts per call id and is stopped by stopPlayRingBackTone with the same id.
        squaleNative.Squale_StartPlayRingBackTone(callId);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setVad(boolean)
     */
    public void setVad(boolean vad)
    {
        squaleNative.Squale_SetVad(vad);
    }
    
    /* ------------------------------------------------------------------------------------------------------------------------- */
    /* ------------------------------------      Others functions method      ------------------------------------------------- */
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setEnableWideband(boolean)
     */
    public void setEnableWideband(boolean enableWideband)
    {
        squaleNative.Squale_SetEnableWideband(enableWideband);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setStatTicket(boolean)
     */
    public void setStatTicket(boolean statTicket)
    {
        // The flag is forwarded; what the native side records with it is not visible here.
        squaleNative.Squale_SetStatTicket(statTicket);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setSipAlone(boolean)
     */
    public void setSipAlone(boolean sipAlone)
    {
        squaleNative.Squale_SetSipAlone(sipAlone) ;
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#stopPlayRingBackTone(java.lang.String)
     */
    public void stopPlayRingBackTone(String callId)
    {
        squaleNative.Squale_StopPlayRingBackTone(callId);
    }
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setCollectorName(java.lang.String)
     */
    public void setCollectorName(String collectorName)
    {
        // The collector name is free text with no check in Java.
        squaleNative.Squale_SetCollectorName(collectorName);
    }
    
    
    /* ------------------------------bypass certificate --------------------------------------------------------------------  */
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setBypassCertificate(java.lang.String, java.lang.String)
     */
    public void setBypassCertificate(String bypassValue, String fingerprint )
    {
        // Forwards to Squale_BypassCertificate, whose name lacks this method's Set prefix; the
        // fingerprint is passed next to bypassValue with no format check.
        squaleNative.Squale_BypassCertificate(bypassValue, fingerprint);
    }

    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#resetBypassHistory()
     */
    public void resetBypassHistory()
    {
        // Takes no arguments and keeps no history of its own in Java.
        squaleNative.Squale_ResetBypassHistory();
    }
    
    /*
     * Cellular Network functions 
     */
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#disableCellularNetwork(boolean)
     */
    public void disableCellularNetwork(boolean disableCellularNetwork)
    {
        // This method and setDisableCellularNetwork take the same flag but call two different
        // native methods; isDisableCellularNetwork reads the state back from the native side.
        squaleNative.Squale_DisableCellularNetwork(disableCellularNetwork);
    }

    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#isDisableCellularNetwork()
     */
    public boolean isDisableCellularNetwork()
    {
        return squaleNative.Squale_IsDisableCellularNetwork();
    }    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setDisableCellularNetwork(boolean)
     */
    public void setDisableCellularNetwork(boolean disableCellularNetwork)
    {
        squaleNative.Squale_SetDisableCellularNetwork(disableCellularNetwork);
    }
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setServerOXO(boolean)
     */
    public void setServerOXO(boolean serverOXO)
    {
        // The OXO and OXE flags are separate calls, and nothing in this class stops both from
        // being set to true.
        squaleNative.Squale_SetServerOXO(serverOXO);
    }
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#setServerOXE(boolean)
     */
    public void setServerOXE(boolean serverOXE)
    {
        squaleNative.Squale_SetServerOXE(serverOXE);
    }
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#stopPlayToneParamTone(java.lang.String)
     */
    public void stopPlayToneParamTone(String callId)
    {
        // Stops the parameterised tone for the given call id, pairing with startPlayToneParamTone
        // below.
        squaleNative.Squale_StopPlayToneParamTone( callId);
        
    }
    
    
    /* (non-Javadoc)
     * @see com.cyrero.squale.api.ISqualeNativeInterface#startPlayToneParamTone(java.lang.String, com.cyrero.squale.api.impl.ToneParamTone[], int, boolean)
     */
    public void startPlayToneParamTone(String callId, ToneParamTone[] toneParamToneArray, int toneParamTone_Nb, boolean bLoop)
    {
        // The count is passed separately from the array and is not compared with
        // toneParamToneArray.length here; an array of 3 tones with toneParamTone_Nb of 2 is passed
        // on as is, and bLoop goes through unchanged.
        squaleNative.Squale_StartPlayToneParamTone( callId, toneParamToneArray, toneParamTone_Nb, bLoop);
           
    }

	

	public void setVoipStatCallback() {
		// Takes no callback object; the statistics manager given to Squale_GetInstance in init is
		// the only one this class passes to the native side.
		squaleNative.Squale_SetVoipStatCallback();
	}
	
	
	public boolean isSipCallIdValid(String callId)
	{
		// Validity is decided entirely by the native call; this class keeps no list of call ids to
		// check against.
		return squaleNative.Squale_IsSipCallIdValid(callId);
	}

	/**
	 * Set only by init and read by makeCallAudio and loudSpeaker; it stays null until init runs.
	 */
	private SqualeAudioManager squaleAudioManager;
    /**
     * Created once per instance at construction, before any constructor body runs; every
     * per-instance native call goes through it.
     */
    SqualeNative squaleNative = new SqualeNative();
    /**
     * Static and package-visible, so the value is shared by every instance and can be read from
     * other classes in this package.
     */
    static String assetsCfgPath = "squale";
    /**
     * Starts as null; being static, any assignment to it is seen by all instances.
     */
    static String cfgPath= null; 
    
}
