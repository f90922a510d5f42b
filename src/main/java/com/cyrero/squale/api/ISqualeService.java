/*
 * Combines the call, audio, subscribe-notify, VoIP-stat and native interfaces into one service
 * contract, and adds start/stop, broadcast receiver and notification registration, and config and
 * log file path setters.
 */
package com.cyrero.squale.api;

import android.content.Context;

/*
 *  interface for Squale service
 */
public interface ISqualeService extends ISqualeCallManager ,ISqualeAudioManager,ISqualeSubscribeNotifyManager,ISqualeVoipStatManager ,ISqualeNativeInterface{

	void start(Context context);
	void stop();

	Context getApplicationContext();
	void registerBroadcastReceivers();
	void unregisterBroadcastReceivers();

	void setApplyConfig();

	void setCfgFilePath(String path);
	void setCfgFileName(String filename);
	void setLogFilePath(String sdcardPath);

	void registerNotification();
	void unregisterNotification();
}
