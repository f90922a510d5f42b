package com.cyrero.servpro.byod.api;

/**
 * Squale Service : the main API of the SQUALE BYOD SDK.
 * 
 *  
 *
 */
public interface ISqualeService {

    /**
     * End of service.
     */
    void destroy();

	/**
	 * Set/Update the certificate check when connecting to the SIP Security proxy
	 * (or SBC)
	 * 
	 * @param byPass
	 *          the bypass mode, such as "always"
	 * @param certificateFingerPrint
	 *          the fingerprint of the certificate to bypass
	 */
	void setBypassCertificate(String byPass, String certificateFingerPrint);
	
    /**
     * create a Configuration instance
     */
    ISqualeConfiguration createConfiguration();

    /**
     * Register user.
     */
	void registerUser();

    /**
     * Unregister user.
     */
    void unregisterUser();
    
    /**
     * Rejects an incoming call.
     * 
     * @param callRef
     *            the call reference
     */
    void rejectCall(String callRef);

    /**
     * Release a call.
     * 
     * @param callRef
     *            the call reference
     */
    void clearCall(String callRef);

    /**
     * Release all calls.
     */
    void clearAllCalls();

    /**
     * Put held a call.
     * 
     * @param callRef
     *            the call reference
     */
    void holdCall(String callRef);

    /**
     * Take an incoming call.
     * 
     * @param callRef
     *            the call reference
     */
    void takeCallAudio(String callRef);

    /**
     * Make a call with audio.
     * 
     * @param targetNumber
     *            the number to call
     */
    void makeCallAudio(String targetNumber);

    /***
     * Mute/Unmute the microphone
     * 
     * @param mute
     *            true for mute, false for unmute
     */
    void muteMicro(boolean mute);

    /**
     * Mute/unmute an audio call.
     *
     * @param callRef
     *            the call reference
     * @param mute
     *            true for mute, false for unmute
     */
    void muteAudioCall(String callRef, boolean mute);

    /**
     * Transfer a call
     *
     * @param callRef
     *            the call reference
     * @param targetNumber
     *            the number to transfer to
     */
    void referCall(String callRef, String targetNumber);

    /**
     * Sends the DTMF digit on the call identified by callRef.
     */
    void sendDtmf(String callRef, String digit);
    
    /**
     * Switches the loudspeaker: true to enable it, false to disable it.
     */
    void loudSpeaker(boolean loudSpeaker);

    
    /**
     * Subscribes to eventPackage, in the given version, filter and accepted content type, under
     * the key cbString; notifications arrive through callback.onEventNotify.
     */
    void subscribePackage(String eventPackage, String version, String filter, String accept, ISqualeNotifyCallback callback, String cbString);

    /**
     * Ends a subscription made by subscribePackage, identified by the same eventPackage and cbString.
     */
    void unsubscribePackage(String eventPackage, String cbString);

}
