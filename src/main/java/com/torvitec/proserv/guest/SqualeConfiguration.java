/*
 * Holds the SIP account, proxy and SBC settings in memory and moves them to and from the app's
 * default SharedPreferences. readConfiguration builds a filled instance, saveConfiguration writes
 * every field back in one commit, and clearConfiguration overwrites most stored keys with blank or
 * zero values without touching any instance. The three methods share one set of key strings, so a
 * key renamed in one place must be renamed in all three, or values fall back to their defaults.
 * SqualeManager.start reads a fresh instance each time it pushes settings into the stack.
 */
package com.torvitec.proserv.guest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SqualeConfiguration {

	/**
	 * Package-private so readConfiguration can fill them directly; a newly constructed instance
	 * has null strings, zero ports and false flags until they are set.
	 */
	String userName, displayName, loginName, password, domain, directProtocol,outboundProxy,sbcPort;
	/**
	 * Kept as int here but stored as long preference values; readConfiguration narrows them with a
	 * cast.
	 */
	int domainPort, outboundProxyPort;
	boolean enableOutboundProxy,enableIncomingNotification,disableEncoding;
	/**
	 * Unlike the other ports, the SBC port is kept as a string and reaches the stack unchanged.
	 */
	String sbcPublicIpAddress,gatewayPublicIpAddress;

	public String getSbcPublicIpAddress() {
		return sbcPublicIpAddress;
	}

	public void setSbcPublicIpAddress(String sbcPublicIpAddress) {
		this.sbcPublicIpAddress = sbcPublicIpAddress;
	}

	public String getSbcPort() {
		return sbcPort;
	}

	public void setGatewayPublicIpAddress(String gatewayPublicIpAddress) {
		this.gatewayPublicIpAddress = gatewayPublicIpAddress;
	}

	public String getGatewayPublicIpAddress() {
		return gatewayPublicIpAddress;
	}

	public void setSbcPort(String sbcPort) {
		this.sbcPort = sbcPort;
	}

	public boolean isDisableEncoding() {
		return disableEncoding;
	}

	public String getDirectProtocol() {
		return directProtocol;
	}



	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}

	public int getDomainPort() {
		return domainPort;
	}

	public boolean isEnableOutboundProxy() {
		return enableOutboundProxy;
	}

	public String getOutboundProxy() {
		return outboundProxy;
	}

	public int getOutboundProxyPort() {
		return outboundProxyPort;
	}

	public boolean isEnableIncomingNotification() {
		return enableIncomingNotification;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setDomainPort(int domainPort) {
		this.domainPort = domainPort;
	}

	public void setEnableOutboundProxy(boolean enableOutboundProxy) {
		this.enableOutboundProxy = enableOutboundProxy;
	}

	public void setOutboundProxy(String outboundProxy) {
		this.outboundProxy = outboundProxy;
	}

	public void setOutboundProxyPort(int outboundProxyPort) {
		this.outboundProxyPort = outboundProxyPort;
	}

	public void setDirectProtocol(String directProtocol) {
		this.directProtocol = directProtocol;
	}

	public void setEnableIncomingNotification(boolean enableIncomingNotification) {
		this.enableIncomingNotification = enableIncomingNotification;
	}

	public void setDisableEncoding(boolean disableEncoding) {
		this.disableEncoding = disableEncoding;
	}


	/**
	 * Missing keys fall back to the defaults given below: empty strings, port 5060, protocol "udp"
	 * and false for every flag. After clearConfiguration the keys exist holding 0 and "", so a
	 * read then returns domainPort 0 and directProtocol "" rather than 5060 and "udp".
	 */
	public static SqualeConfiguration readConfiguration(Context context){

		SqualeConfiguration configuration = new SqualeConfiguration();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		configuration.userName = prefs.getString("PREF_USERNAME", "");
		configuration.displayName = prefs.getString("PREF_DISPLAYNAME", "");
		configuration.loginName = prefs.getString("PREF_LOGINNAME", "");
		configuration.password = prefs.getString("PREF_PASSWORD", "");
		configuration.domain = prefs.getString("PREF_SIPDOMAIN", "");
		// The value is written with putLong, so it must be read with getLong. The cast back to int
		// is lossless for any value that saveConfiguration wrote from an int.
		configuration.domainPort = (int) prefs.getLong("PREF_SIPDOMAINPORT", 5060L);
		configuration.directProtocol = prefs.getString("PREF_SIPDIRECTPROTOCOL", "udp");
		configuration.enableOutboundProxy = prefs.getBoolean("PREF_SIPENABLE_OUBOUNDPROXY", false);
		configuration.outboundProxy = prefs.getString("PREF_SIPOUTBOUNDPROXY_SERVER", "");
		configuration.outboundProxyPort = (int) prefs.getLong("PREF_SIPOUTBOUNDPROXY_PORT", 5060L);
		configuration.enableIncomingNotification = prefs.getBoolean("PREF_ENABLE_INCOMING_NOTIFICATION", false);
		configuration.disableEncoding = prefs.getBoolean("PREF_DISABLE_ENCODING", false);
		configuration.sbcPublicIpAddress = prefs.getString("PREF_SBCPUBLICIPADDRESS" , "");
		configuration.sbcPort = prefs.getString("PREF_SBCPORT" , "");
		configuration.gatewayPublicIpAddress = prefs.getString("PREF_GATEWAYPUBLICIPADDRESS" , "");
		return configuration;
	}

	/**
	 * Writes all fields through one editor and one commit, so the values land together and are on
	 * disk when the method returns. A null string field makes putString remove its key, so the
	 * next read returns that key's default.
	 */
	public void saveConfiguration(Context context){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putString("PREF_USERNAME", userName)
		.putString("PREF_DISPLAYNAME", displayName)
		.putString("PREF_LOGINNAME", loginName)
		.putString("PREF_PASSWORD", password)
		.putString("PREF_SIPDOMAIN", domain)
		.putLong("PREF_SIPDOMAINPORT", domainPort)
		.putString("PREF_SIPDIRECTPROTOCOL", directProtocol)
		.putBoolean("PREF_SIPENABLE_OUBOUNDPROXY", enableOutboundProxy)
		.putString("PREF_SIPOUTBOUNDPROXY_SERVER", outboundProxy)
		.putLong("PREF_SIPOUTBOUNDPROXY_PORT", outboundProxyPort)
		.putBoolean("PREF_ENABLE_INCOMING_NOTIFICATION", enableIncomingNotification)
		.putBoolean("PREF_DISABLE_ENCODING", disableEncoding)
		.putString("PREF_SBCPUBLICIPADDRESS" , sbcPublicIpAddress)
		.putString("PREF_SBCPORT" , sbcPort)
		.putString("PREF_GATEWAYPUBLICIPADDRESS" , gatewayPublicIpAddress)
		.commit();
	}

	/**
	 * Resets stored values only; the calling instance's fields and the stack's live configuration
	 * stay as they were. PREF_ENABLE_INCOMING_NOTIFICATION is not written, so that flag survives a
	 * clear.
	 */
	public void clearConfiguration(Context context){



		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putString("PREF_USERNAME", "")
		.putString("PREF_DISPLAYNAME", "")
		.putString("PREF_LOGINNAME", "")
		.putString("PREF_PASSWORD", "")
		.putString("PREF_SIPDOMAIN", "")
		.putString("PREF_SBCPUBLICIPADDRESS" , "")
		.putString("PREF_SBCPORT" , "")
		.putString("PREF_GATEWAYPUBLICIPADDRESS" , "")
		.putLong("PREF_SIPDOMAINPORT", 0)
		.putString("PREF_SIPDIRECTPROTOCOL", "")
		.putBoolean("PREF_SIPENABLE_OUBOUNDPROXY", false)
		.putString("PREF_SIPOUTBOUNDPROXY_SERVER", "")
		.putLong("PREF_SIPOUTBOUNDPROXY_PORT", 0)
		.putBoolean("PREF_DISABLE_ENCODING", false)
		.commit();
	}
}
