/*
 * Declares the operations the service layer calls on its native engine: lifecycle and logging,
 * network change events, account registration, a long run of configuration setters, per-call
 * controls, tone playback and a few boolean queries. Most configuration values, including ports,
 * durations and payload types, are passed as Strings, and booleans are used for on/off switches.
 * Calls are addressed by String call ids. The interface holds no state and fixes no call order;
 * sequencing is left to implementations.
 */
package com.cyrero.squale.api;

import com.cyrero.squale.api.impl.ToneParamTone;

/*
 *  interface for Native functions
 */
public interface ISqualeNativeInterface {
	void destroy();
	void print(String sTag,int level,String msg);
    /**
     * Wi-Fi events name the network interface as a string; onDataNetworkChange instead reports a
     * network type with connected and roaming flags.
     */
    void onWifiUp(String intf);

    void onWifiDown(String intf);

    void onDataNetworkChange(String type,boolean isConnected,boolean isRoaming);

	void registerUser();
	void unregisterUser();

    /**
     * A generic name/value setter that sits beside the dedicated per-setting setters below.
     */
    void setParamValue(String param, String value);
	void setTraceLevel(String level);
	void setCollectorName(String collectorName);
	void setDisplayName(String value);
	void setLoginName(String value);
	void setUserDomain(String value);
	void setUserDomainPort(String value);
	void setOutboundProxy(String value);
	void setOutboundProxyPort(String value);
	void setPrimaryDnsType(String value);
	void setSecondaryDnsType(String value);
	void setPrimaryDnsAddress(String value);
	void setSecondaryDnsAddress(String value);
	void setRegisterDuration(String value);
    void setAudioCodecs(String codec);
	void setDtmfRtpPayloadType(String value);
    void setAMRWBRtpPayloadType(String value);
	void setNbMaxCallSip(String value);
	void setTLSCACertificatePath(String value);
	void setTLSCheckCACertificate(boolean value);
	void setDirectUriScheme(String value);
	void setDirectProtocol(String value);
	void setDirectSecurityLevel(String value);
	void setDirectSrtpAuthentication(boolean value);
	void setDirectBestEffortSDPNegotiation(boolean value);
	void setSBCAddress(String value);
	void setSBCPort(String value);
	void setSBCUriScheme(String value);
	void setSBCProtocol(String value);
	void setSBCSecurityLevel(String value);
	void setSBCSrtpAuthentication(boolean value);
	void setSBCBestEffortSDPNegotiation(boolean value);
	void setRtpIPTos(String value);
	void setSipIPTos(String value);
	void setBypassCertificate(String key,String data);
	void setSIPMainPort(String value);
	void setOptionsKeepAliveDelay(String value);
    void setOptionsKeepAliveEnabled(boolean enable);
    void setUserName(String value);
    void setUserPassword(String value);
    void setServerOXO(boolean val);
    void setServerOXE(boolean val);
    void setUseRPort(boolean val);
    void setKeepAlive(boolean val);
    void setAudioCryptoSuites(String val);
    void setEnableWideband(boolean val);


    /**
     * Per-call operations identify their target by the string call id.
     */
    void rejectCall(String callId);
    void clearCall(String callId);
    void muteAudioCall(String callId, boolean mute);
    void muteVideoCall(String callId);
    void unMuteVideoCall(String callId);
    void pictureFastUpdateInfoCall(String callId);
    void holdCall(String callId);
    void dropVideoCall(String callId);
    void referCall(String callId, String destination);
    void sendDtmf(String callId,String DTMF);
    /**
     * The tone parameters come as an array together with an explicit len count, and a flag that
     * selects whether the tone is played.
     */
    void startPlayToneParamTone(String tone, ToneParamTone[] toneParam, int len, boolean playTone);
    void stopPlayToneParamTone(String callId);
    void clearAllCalls();

	void setSessionTime(String seconds);
	void setVideoCapability(boolean video);
    void setAutoAnswerMode(boolean autoAnswerMode);
    void setNoPlayRingingTone(boolean noPlayRingingTone);

    /**
     * Two-call operations take the primary call id first and the secondary call id second.
     */
    void conferenceCall(String callPrimaryId,String callSecondaryId);
    void transferCall(String callPrimaryId,String callSecondaryId);
    void transferConferenceCall(String callPrimaryId, String callSecondaryId);
    void takeCallAudioDelayed(String callId);

	void setConfigParamInProgress();
    void setSipAlone(boolean sipAlone);
    void setSessionTimerRefresher(String refresher);
    void setUseSessionTimer(boolean onOff);

    /** Cellular Network **/
    void setDisableCellularNetwork(boolean disable);
    /**
     * A query that pairs with setDisableCellularNetwork above.
     */
    boolean isDisableCellularNetwork();


    /** Stat Ticket **/
    void setStatTicket(boolean enable);
    void setVoipStatCallback();

    /**
     * Unlike most setters here, these return a boolean, and each has a matching getter.
     */
    boolean setUserTotallyBusy(boolean disable);
    boolean getUserTotallyBusy();
    boolean setAutoTakeCall(boolean enable);
    boolean isAutoTakeCall();

    void resetBypassHistory();
    void startPlayRingBackTone(String callId);
    void stopPlayRingBackTone(String callId);
    void stopPlayingRingingCall(String callId);
    boolean muteMicro(boolean activ);
    void cancelConferenceCall(String callId);
    void setVad(boolean activ);

    /**
     * Two overloads: one takes a uri plus a username, the other a single target number.
     */
    void makeCallAudio(String uri, String username);

    void makeCallAudio(String targetNumber);

    void takeCallAudio(String id);

    void deflectCall(String callId, String destination);

    void disableCellularNetwork(boolean activ);

    /**
     * Lets callers check a call id before passing it to the per-call operations.
     */
    boolean isSipCallIdValid(String callId);
    void loudSpeaker(boolean activ);
}
