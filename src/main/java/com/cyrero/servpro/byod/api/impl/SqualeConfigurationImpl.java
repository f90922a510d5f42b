/*
 * Collects SIP account and transport settings through setters, then pushes them to the underlying
 * squale service in a single applyConfiguration call. The setters only store values; nothing
 * reaches the service until applyConfiguration, which brackets every write between
 * setConfigParamInProgress and setApplyConfig. String settings left null are skipped, so the
 * service keeps whatever it already had. The ringing-tone flag, the keep-alive options and the
 * collector name are written on every apply. The owning SqualeServiceImpl is also updated
 * directly: it gets the plain user name, the disable-encoding flag and the certificate bypass
 * flag.
 */
package com.cyrero.servpro.byod.api.impl;

import com.cyrero.servpro.byod.api.ISqualeConfiguration;
import com.cyrero.squale.api.ISqualeService;

public class SqualeConfigurationImpl implements ISqualeConfiguration {

	private String cfgUserName;
	private String cfgDisplayName;
	private String cfgLoginName;
	private String cfgUserPassword;
	private String cfgUserDomain;
	private String cfgUserDomainPort;
	private String cfgOutboundProxy;
	private String cfgOutboundProxyPort;
	private String cfgSIPMainPort;
	private String cfgDirectProtocol;
	
	/**
	 * Decides whether applyConfiguration sends the user name as given or passes it through
	 * Utils.encodeMD5 first; it is set only through setCfgParameter.
	 */
	private boolean disableEncoding = false;
	/**
	 * Starts as true and, unlike the string settings, is sent on every apply.
	 */
	private boolean bNoPlayRingingTone = true;
		
    /**
     * SBC address and port start null, so they are skipped unless set; the protocol starts as
     * "tls" and is sent unless set to null.
     */
    private String cfgSBCAddress = null; 
    private String cfgSBCPort = null; 
    private String cfgSBCProtocol = "tls"; 
    
    /**
     * Not sent to the squale service: applyConfiguration copies it onto SqualeServiceImpl, whose
     * event consumer uses it to decide whether a registration failure with reason 906 triggers a
     * certificate bypass.
     */
    private boolean enableCertificateBypass = false;
    
    /**
     * Both TOS values start as "184" and are sent on each apply unless set to null.
     */
    private String cfgSipIPTos = "184";

    private String cfgRtpIPTos = "184";
    
	ISqualeService squaleService;
	SqualeServiceImpl squaleImpl;
	
	/**
	 * The squaleService reference is captured here and not read from squaleImpl later, so this
	 * configuration talks to whichever inner service existed when it was created.
	 */
	public SqualeConfigurationImpl(ISqualeService squaleService, SqualeServiceImpl squaleImpl) {
		this.squaleService = squaleService;
		this.squaleImpl = squaleImpl;
	}

    @Override
    public void setCfgParameter(String key, String value) {
        // Only the "disable-encoding" key is recognised; other keys are ignored.
        // Boolean.parseBoolean turns anything but a case-insensitive "true", null included, into
        // false, and the flag is mirrored onto squaleImpl at once rather than at apply time.
        if ("disable-encoding".equals(key)) {
            disableEncoding = Boolean.parseBoolean(value);
            squaleImpl.disableEncoding = disableEncoding;
        }
    }
	
    @Override
    public void setCfgUserName(String userName) {
    	this.cfgUserName = userName;
    }

    @Override
	public void setCfgDisplayName(String displayName) {
		this.cfgDisplayName = displayName;
	}

    @Override
	public void setCfgLoginName(String loginName) {
		this.cfgLoginName = loginName;
	}

    @Override
	public void setCfgUserPassword(String userPassword) {
		this.cfgUserPassword = userPassword;
	}

    @Override
	public void setCfgUserDomain(String userDomain) {
		this.cfgUserDomain = userDomain;
	}

    @Override
	public void setCfgUserDomainPort(String userDomainPort) {
		this.cfgUserDomainPort = userDomainPort;
	}

    @Override
	public void setCfgOutboundProxy(String outboundProxy) {
		this.cfgOutboundProxy = outboundProxy;
	}

    @Override
	public void setCfgOutboundProxyPort(String outboundProxyPort) {
		this.cfgOutboundProxyPort = outboundProxyPort;
	}

    @Override
	public void setCfgSIPMainPort(String SIPPort) {
		this.cfgSIPMainPort = SIPPort;
	}

	@Override
	public void setCfgDirectProtocol(String directProtocol) { this.cfgDirectProtocol = directProtocol; }

	@Override
	public void setCfgNoPlayRingingTone(boolean bNoPlayRingingTone) { this.bNoPlayRingingTone = bNoPlayRingingTone; }
	
	@Override
	public void setCfgSBCAddress(String sbcAddress) { this.cfgSBCAddress = sbcAddress; }

	@Override
	public void setCfgSBCPort(String sbcPort) { this.cfgSBCPort = sbcPort; }

	@Override
	public void setCfgSBCProtocol(String sbcProtocol) { this.cfgSBCProtocol = sbcProtocol; }
					
	@Override
	public void enableCertificateBypass(boolean enable) {
		this.enableCertificateBypass = enable;
	}
	
	@Override
	public void setCfgSipIPTos(String sipIPTos) { this.cfgSipIPTos = sipIPTos; }

	@Override
	public void setCfgRtpIPTos(String rtpIPTos) { this.cfgRtpIPTos = rtpIPTos; }
	
	@Override
	public void applyConfiguration() {

		// Opens the configuration batch that setApplyConfig closes at the end, so every setter
		// call in between belongs to one apply.
		squaleService.setConfigParamInProgress();
		
		if (cfgUserName != null) {
						
	        // squaleImpl keeps the plain name even when the service receives the encoded form:
	        // "alice" stays "alice" here while the service gets Utils.encodeMD5("alice").
	        squaleImpl.currentUsername = cfgUserName;
	        
	        if (disableEncoding)
	        	squaleService.setUserName(cfgUserName);
	        else {
		        String encoded = Utils.encodeMD5(cfgUserName);
		        squaleService.setUserName(encoded);
	        }
		        
		}
		
		if (cfgDisplayName != null) { 
			squaleService.setDisplayName(cfgDisplayName); }
		
		if (cfgLoginName != null) {
			squaleService.setLoginName(cfgLoginName); }
		
		if (cfgUserPassword != null) {
			squaleService.setUserPassword(cfgUserPassword); }
		
		if (cfgUserDomain != null) {
			squaleService.setUserDomain(cfgUserDomain); }
		
		if (cfgUserDomainPort != null) {
			squaleService.setUserDomainPort(cfgUserDomainPort); }

		if (cfgOutboundProxy != null) {
			squaleService.setOutboundProxy(cfgOutboundProxy); }
		
		if (cfgOutboundProxyPort != null) {
			squaleService.setOutboundProxyPort(cfgOutboundProxyPort); }
		
		if (cfgSIPMainPort != null) {
			squaleService.setSIPMainPort(cfgSIPMainPort); }
		
		if (cfgDirectProtocol != null) {
			squaleService.setDirectProtocol(cfgDirectProtocol); }

		// Sent on every apply, along with keep-alive on, options keep-alive on and a fixed delay
		// of "40"; none of these can be changed through this class.
		squaleService.setNoPlayRingingTone(bNoPlayRingingTone);
		
		squaleService.setKeepAlive(true);
		
		squaleService.setOptionsKeepAliveEnabled(true);
		
		squaleService.setOptionsKeepAliveDelay("40");

		if (cfgSBCAddress != null) {
			squaleService.setSBCAddress(cfgSBCAddress); }
		
		if (cfgSBCPort != null) {
			squaleService.setSBCPort(cfgSBCPort); }
		
		if (cfgSBCProtocol != null) {
			squaleService.setSBCProtocol(cfgSBCProtocol); }
		
		if (cfgSipIPTos != null) {
			squaleService.setSipIPTos(cfgSipIPTos); }

		if (cfgRtpIPTos != null) {
			squaleService.setRtpIPTos(cfgRtpIPTos); }
		
		squaleService.setCollectorName("mgs_android@mgs_server.com");
		
		// Goes to the wrapper, not the squale service, before setApplyConfig closes the batch.
		squaleImpl.setEnableCertificateBypass(enableCertificateBypass);
		
		squaleService.setApplyConfig();
	}

}
