/*
 * Tracks the call state as text from the service and turns events from a connected Bluetooth
 * headset into hook and wear notifications on SqualeAudioManager. updateAudiohandsetState sets
 * currentState, which handleXEvent later reads to choose which notifyHookStateChanged value a hook
 * press sends and whether a don or doff event is reported. Every event, handled or not, ends with
 * a dump of the audio manager state.
 */
package com.cyrero.squale.api.impl.audiohandset;

import android.util.Log;

import com.cyrero.squale.api.impl.SqualeAudioManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;
import com.cyrero.squale.api.receivers.audiohandset.AudiohandsetXEvent;
import com.cyrero.squale.api.utils.LogUtils;

import java.util.Map;

public class SqualeAudiohandsetManager {

	protected SqualeAudioManager squaleAudioManager = null;
	protected SqualeServiceImpl squaleService = null;
	/**
	 * Starts at NORMAL and changes only through updateAudiohandsetState.
	 */
	protected HeadsetState currentState = HeadsetState.NORMAL;
	
	public SqualeAudiohandsetManager(SqualeServiceImpl squaleService, SqualeAudioManager squaleAudioManager) {
		this.squaleService = squaleService;
		this.squaleAudioManager = squaleAudioManager;
	}
	
	/**
	 * Maps the four known state strings to HeadsetState; any other string leaves currentState
	 * unchanged, and a null string throws NullPointerException from equals.
	 */
	public void updateAudiohandsetState(String callState) {
		squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_DEBUG, SqualeAudiohandsetManager.class.getSimpleName() +"->changeAudiohandsetState(...): callState ("+callState+") Translate current state = "+currentState);

		// Matching is exact and case-sensitive, so "active" does not match.
		if (callState.equals("RINGING_INCOMING")) {
			currentState = HeadsetState.RINGING_INCOMING;
		} else if (callState.equals("RINGING_OUTGOING")) {
			currentState = HeadsetState.RINGING_OUTGOING;
		} else if (callState.equals("ACTIVE")) {
			currentState = HeadsetState.ACTIVE;
		} else if (callState.equals("NORMAL")) {
			currentState = HeadsetState.NORMAL;
		}
		squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_DEBUG, SqualeAudiohandsetManager.class.getSimpleName()+"->changeAudiohandsetState(...): To current state = "+currentState);
	}
	
	/**
	 * Does nothing but the final dump unless a Bluetooth headset is connected; the event map is
	 * read only for the keys buttonName and eventName.
	 */
	public void handleXEvent(Map<String, Object> event) {
	    if(squaleAudioManager.isBluetoothHeadsetConnected())	    {
	        // XEE event 
	        // (HOOK/MUTE/TALK) button pressed
			if ("hook".equals(event.get("buttonName"))) {
			    // Each step is logged twice, through the service's print and through Log.v.
			    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_DEBUG, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): current state = "+currentState);
			    Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): current state = "+currentState);

			    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_DEBUG, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): buttonName = "+event.get("buttonName"));
			    Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): buttonName = "+event.get("buttonName"));

			    // RINGING_INCOMING sends false to notifyHookStateChanged, RINGING_OUTGOING and
			    // ACTIVE send true, and NORMAL sends nothing.
			    switch (currentState) {
				case NORMAL:

					break;

				case RINGING_INCOMING:                
	                Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): (HOOK BUTTON pressed) RINGING_INCOMING state");
	                squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_INFO, SqualeAudiohandsetManager.class.getSimpleName()+"handleXEvent(...): RINGING_INCOMING state");
	                squaleAudioManager.notifyHookStateChanged(false);
					break;
				case RINGING_OUTGOING:
	                Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): (HOOK BUTTON pressed) RINGING_OUTGOING state");
	                squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_INFO, SqualeAudiohandsetManager.class.getSimpleName()+"handleXEvent(...): RINGING_OUTGOING state");
	                squaleAudioManager.notifyHookStateChanged(true);
					break;

				case ACTIVE:
	                Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): (HOOK BUTTON pressed) ACTIVE state");
	                squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_INFO, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): ACTIVE state");
	                squaleAudioManager.notifyHookStateChanged(true);
					break;
				default:
	                Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): (HOOK BUTTON pressed) NO CASE");
	                squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_WARN, SqualeAudiohandsetManager.class.getSimpleName()+"handleXEvent(...): NO CASE");
	                break;
			    }
			}
			// This if starts a chain with the don and doff checks below, so an event named mute or
			// talk is never checked for eventName, while a hook press, handled by the separate if
			// above, still is.
			if ("mute".equals(event.get("buttonName"))||"talk".equals(event.get("buttonName"))) {
			    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_DEBUG, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): current state = "+currentState);
                Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): current state = "+currentState);

                squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_DEBUG, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): buttonName = "+event.get("buttonName"));
                Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): buttonName = "+event.get("buttonName"));
			    // The mute state is only read and logged; nothing is changed here.
			    boolean muted = squaleAudioManager.isMicrophoneMute();
                Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): audioManager muted = "+Boolean.toString(muted) );
			    // default handling by android 
			}
	    	// XEE event
			// don or doff
			else if(AudiohandsetXEvent.DON_EVENT.equals(event.get("eventName"))) {
			    // A don event is reported only in ACTIVE state, as notifyDeviceOnBoard(true); in
			    // any other state it is just logged as a warning.
			    switch (currentState) {
			    case ACTIVE:
			        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): Device Behin Worn in ACTIVE State");
		            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_WARN, SqualeAudiohandsetManager.class.getSimpleName()+"handleXEvent(...): Device Behin Worn in ACTIVE State");
		            squaleAudioManager.notifyDeviceOnBoard(true);
			        break;
		        default:
		            Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): Device Behin Worn but NO CASE");
		            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_WARN, SqualeAudiohandsetManager.class.getSimpleName()+"handleXEvent(...): Device Behin Worn but NO CASE");
		            break;
			    }
			}
			else if(AudiohandsetXEvent.DOFF_EVENT.equals(event.get("eventName"))) {
			    // Mirrors the don case: a doff event in ACTIVE state sends
			    // notifyDeviceOnBoard(false), and any other state only logs a warning.
			    switch (currentState) {
                case ACTIVE:
                    Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): Device Taken Off in ACTIVE MODE");
                    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_WARN, SqualeAudiohandsetManager.class.getSimpleName()+"handleXEvent(...): Device Taken Off in ACTIVE MODE");
                    squaleAudioManager.notifyDeviceOnBoard(false);
                    break;
                default:
                    Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()+"->handleXEvent(...): Device Taken Off but NO CASE");
                    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,LogUtils.LOG_WARN, SqualeAudiohandsetManager.class.getSimpleName()+"handleXEvent(...): Device Taken Off but NO CASE");
                    break;
			    }
			}
	    }
		// Runs for every event, including those ignored because no Bluetooth headset is connected.
		squaleAudioManager.dumpAudioManager();
	}
}
