package com.cyrero.servpro.byod.api;

/**
 * Configuration of the Squale Service
 * 
 *
 */
public interface ISqualeConfiguration {

    /**
     * Set the user name
     * 
     * @param cfgUserName
     *            the user name
     */
    void setCfgUserName(String cfgUserName);

    /**
     * Set the user domain
     * 
     * @param cfgUserDomain
     *            the user domain
     */
    void setCfgUserDomain(String cfgUserDomain);

    /**
     * Set the user domain port
     * 
     * @param cfgUserDomainPort
     *            the user domain port
     */
    void setCfgUserDomainPort(String cfgUserDomainPort);

    /**
     * Set the user password
     * 
     * @param cfgUserPassword
     *            the user password
     */
    void setCfgUserPassword(String cfgUserPassword);

    /**
     * Set the login name
     * 
     * @param cfgLoginName
     *            the login name
     */
    void setCfgLoginName(String cfgLoginName);

    /**
     * Set the display name
     * 
     * @param cfgDisplayName
     *            the display name
     */
    void setCfgDisplayName(String cfgDisplayName);

    /**
     * Set the outbound proxy
     * 
     * @param cfgOutboundProxy
     *            the outbound proxy
     */
    void setCfgOutboundProxy(String cfgOutboundProxy);

    /**
     * Set the outbound proxy port
     * 
     * @param cfgOutboundProxyPort
     *            the outbound proxy port
     */
    void setCfgOutboundProxyPort(String cfgOutboundProxyPort);

    /**
     * Set the SBC address
     * 
     * @param cfgSBCAddress
     *            the SBC address
     */
    void setCfgSBCAddress(String cfgSBCAddress);

    /**
     * Set the SBC port
     * 
     * @param cfgSBCPort
     *            the SBC port
     */
    void setCfgSBCPort(String cfgSBCPort);

    /**
     * Set the SBC protocol
     * 
     * @param cfgSBCProtocol
     *            the SBC protocol
     */
    void setCfgSBCProtocol(String cfgSBCProtocol);

    /**
     * Set the No Play Ringing tone
     * 
     * @param cfgNoPlayRingingTone
     *            the No Play Ringing tone
     */
    void setCfgNoPlayRingingTone(boolean cfgNoPlayRingingTone);

    /**
     * Set the SIP main port
     * 
     * @param cfgSIPMainPort
     *            the SIP main port
     */
    void setCfgSIPMainPort(String cfgSIPMainPort);

    /**
     * Set the SIP Ip QoS
     * 
     * @param cfgSipIPTos
     *            the SIP Ip QoS
     */
    void setCfgSipIPTos(String cfgSipIPTos);

    /**
     * Set the RTP Ip QoS
     * 
     * @param cfgRtpIPTos
     *            the RTP Ip QoS
     */
    void setCfgRtpIPTos(String cfgRtpIPTos);

    /**
     * Set the direct protocol
     * 
     * @param cfgDirectProtocol
     *            the direct protocol
     */
    void setCfgDirectProtocol(String cfgDirectProtocol);

    /**
     * Set a parameter in the configuration (free format)
     * 
     * @param cfgParamName
     *            the name of the parameter
     * @param cfgParamValue
     *            the value of the parameter
     */
    void setCfgParameter(String cfgParamName, String cfgParamValue);

	/**
	 * Apply the configuration to the Squale service.
	 */
	void applyConfiguration();

	/**
	 * Deactivate the certificate check when connecting to the SIP Security
	 * proxy (or SBC)
	 * 
	 * @param bypass
	 *          true or false
	 */
	public void enableCertificateBypass(boolean bypass);

}
