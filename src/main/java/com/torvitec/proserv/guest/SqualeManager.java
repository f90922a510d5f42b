/*
 * Acts as the single callback for the telephony stack and relays its events to registered
 * listeners, while keeping a table of call states, the last stack status and a rolling text log.
 * setContext must come before init, which creates the service. When an info event has source
 * SS_RTP and state SOS_INSERV, handleStackStatus calls start. start loads the stored
 * SqualeConfiguration into the stack and registers the user, or clears everything and re-creates
 * the service when deviceExist is false. Incoming calls are rejected while a GSM call is busy;
 * otherwise they are recorded, and ringing calls wake the screen and open ByodPhone, which needs
 * setActivity first.
 */
package com.torvitec.proserv.guest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.cyrero.servpro.byod.api.CallEventType;
import com.cyrero.servpro.byod.api.IEventCall;
import com.cyrero.servpro.byod.api.IEventCallCreatedModified;
import com.cyrero.servpro.byod.api.IEventCallRemoved;
import com.cyrero.servpro.byod.api.IEventInfo;
import com.cyrero.servpro.byod.api.ISqualeCallback;
import com.cyrero.servpro.byod.api.ISqualeConfiguration;
import com.cyrero.servpro.byod.api.ISqualeService;
import com.cyrero.servpro.byod.api.SqualeServiceFactory;
import com.cyrero.servpro.byod.api.StackOriginState;
import com.cyrero.servpro.byod.api.StackOriginValue;
import com.cyrero.servpro.byod.api.StackSource;

import java.util.ArrayList;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqualeManager implements  ISqualeCallback {

	private boolean deviceExist = false;
	
	/**
	 * Static but assigned in the constructor, so it is set once any instance exists; getInstance
	 * creates one on first use.
	 */
	private static Logger logger;
	private Activity activity;

	/**
	 * Returned by getInstance, which creates it lazily on the first call; set_instance can replace
	 * it.
	 */
	static SqualeManager _instance = null;

	Context context;
	ISqualeService squaleService;
	IEventInfo stackStatus;

	PowerManager pm = null;
	WakeLock wakeLock = null;
	/**
	 * GSM phone state pushed in through setGsmCallState; onCallEvent compares it with the
	 * TelephonyManager constants to decide whether to reject a new incoming call.
	 */
	private static int gsmCallState;
	ArrayList<ISqualeCallback> callbacks = new ArrayList<ISqualeCallback>();

	/**
	 * Call state per stack call id. handleCallEvent fills it, and getActiveCallContext and
	 * getHeldCallContext read it.
	 */
	Hashtable<String, CallContext> callContexts = new Hashtable<String, CallContext>();
	boolean enableIncomingNotification = false;

	String logsToDisplay = "";
	
	 /** Creates a new instance of SqualeManager */
    public SqualeManager() {
        logger = LoggerFactory.getLogger(SqualeManager.class);
    }
    

    
    public Activity getActivity() {
 		return activity;
 	}
 	
 	/**
 	 * @param activity the activity to set
 	 */
 	public void setActivity(Activity activity) {
 		this.activity = activity;
 	}
 	    


	public boolean isDeviceExist() {
		return deviceExist;
	}

	public void setDeviceExist(boolean deviceExist) {
		this.deviceExist = deviceExist;
	}

	public static int getGsmCallState() {
		return gsmCallState;
	}

	public static void setGsmCallState(int gsmCallState) {
		SqualeManager.gsmCallState = gsmCallState;
	}

	public static SqualeManager getInstance() {
		
		
		if (_instance == null) {
			_instance = new SqualeManager();
		}

		return _instance;
	}

	/**
	 * @param _instance the _instance to set
	 */
	public static void set_instance(SqualeManager _instance) {
		SqualeManager._instance = _instance;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	
	
	/**
	 * @return the last stack status
	 */
	public IEventInfo getStackStatus() {
		return this.stackStatus;
	}

    public String getLogsToDisplay() {
		return logsToDisplay;
	}

	public void setLogsToDisplay(String logs) {
		logsToDisplay = logs;
	}

	/**
	 * Appends a separator line, the text and a newline, then trims from the front so the newest
	 * text is kept. For example, at 30500 characters the first 499 are deleted, leaving 30001.
	 */
	public void storeLogs(String txt) {
		
		StringBuffer sb = new StringBuffer(logsToDisplay);
		sb.append("---------------------------------------\n");
		
		sb.append(txt);
		sb.append("\n");
		
		int length = sb.length();
		
		if(length > 30000) {
			logsToDisplay = sb.delete(0, (length-30000)-1).toString();
		} else {
			logsToDisplay = sb.toString();
		}
	}
	
	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
    
	public ISqualeService getSqualeService() {
		return squaleService;
	}
	
	public void setSqualeService(ISqualeService squaleService) {
		this.squaleService = squaleService;
	}

	/**
	 * Registers this object as the stack's callback, so stack events arrive in onCallEvent and
	 * onSipphoneInformation. context must be set first, since it is passed to the factory and
	 * dereferenced in the log line.
	 */
	public void init() {
		squaleService = SqualeServiceFactory.createSqualeService(context,this);
		
		Log.d("SqualeManager SqualeServiceFactory.createSqualeService", squaleService.toString()+ context.toString() + this.toString());
		logger.debug("SqualeManager SqualeServiceFactory.createSqualeService", squaleService.toString()+ context.toString() + this.toString());
	}

	public void addCallback(ISqualeCallback cb) {
		callbacks.add(cb);
		Log.d("ByodPhone", "addCallback nbCallbacks="+callbacks.size());
		logger.debug("addCallback nbCallbacks="+callbacks.size());
	}

	public void removeCallback(ISqualeCallback cb) {
		callbacks.remove(cb);
		Log.d("ByodPhone", "removeCallback nbCallbacks="+callbacks.size());
		logger.debug("removeCallback nbCallbacks="+callbacks.size());
	}

	/**
	 * Replaces the listener list with the caller's own list object, so later addCallback and
	 * removeCallback calls change that same list.
	 */
	public void setCallback(ArrayList<ISqualeCallback> cb) {
		callbacks = cb;
		Log.d("ByodPhone", "setCallback nbCallbacks="+callbacks.size());
		logger.debug("setCallback nbCallbacks="+callbacks.size());
	}

	@Override
	public void onCallEvent(IEventCall evt) {
		Log.d("ByodPhone", "onCallEvent received nbCallbacks="+callbacks.size());
		Log.d("ByodPhone", "onCallEvent gsmCallState="+gsmCallState);
		logger.debug("onCallEvent received nbCallbacks="+callbacks.size());
		logger.debug("onCallEvent gsmCallState="+gsmCallState);
		// reject incoming calls while a GSM call is ongoing or ringing
		if (gsmCallState == TelephonyManager.CALL_STATE_OFFHOOK || gsmCallState == TelephonyManager.CALL_STATE_RINGING) {
			Log.d("ByodPhone", "onCallEvent evt.getCallEventType()="+evt.getCallEventType());
			logger.debug("onCallEvent evt.getCallEventType()="+evt.getCallEventType());
			
			if (evt.getCallEventType() == CallEventType.CET_CREATED) {
				IEventCallCreatedModified callECM = (IEventCallCreatedModified) evt;
				Log.d("ByodPhone", "onCallEvent callECM.getCallStateAsString()="+callECM.getCallStateAsString());
				logger.debug("onCallEvent callECM.getCallStateAsString()="+callECM.getCallStateAsString());
				// Only a newly created call in state RINGING_INCOMING is rejected. The method then
				// returns early, so the call is neither recorded in callContexts nor passed to any
				// listener.
				if ("RINGING_INCOMING".equals(callECM.getCallStateAsString())) {
					squaleService.rejectCall(callECM.getCallId());
					return;
				}
			}
		}

		// Bookkeeping runs before the listeners, so a listener that calls getActiveCallContext
		// already sees the new state. Each listener has its own try block, so one throwing
		// listener does not stop the rest.
		handleCallEvent(evt);
		for (ISqualeCallback cb : callbacks) {
			try {
				cb.onCallEvent(evt);
			} catch (Throwable t) {
				Log.e("ByodPhone", "onCallEvent received failed ", t);
				logger.error("onCallEvent received failed " + t.getMessage());
			}
		}
	}

	@Override
	public void onSipphoneInformation(IEventInfo evt) {
		Log.d("ByodPhone", "onSipphoneInformation received nbCallback="+callbacks.size());
		logger.debug("onSipphoneInformation received nbCallback="+callbacks.size());
		handleStackStatus(evt);
		for (ISqualeCallback cb : callbacks) {
			try {
				cb.onSipphoneInformation(evt);
			} catch (Throwable t) {
				Log.e("ByodPhone", "onSipphoneInformation received failed ", t);
				logger.error("onSipphoneInformation received failed " + t.getMessage());
			}
		}
	}

	/**
	 * Keeps the event as the status that getStackStatus returns only when its origin is stack or
	 * user; events from other origins are logged but do not replace it.
	 */
	public void handleStackStatus(IEventInfo stackEvt) {
		if (stackEvt.getOriginValue() == StackOriginValue.SOV_STACK 
				|| stackEvt.getOriginValue() == StackOriginValue.SOV_USER) {
			stackStatus = stackEvt;
		}
		logger.debug("handleStackStatus" + stackEvt.getSource() + " " + stackEvt.getOriginState());
		Log.d("ByodPhonePlugin","handleStackStatus" + stackEvt.getSource() + " " + stackEvt.getOriginState());
		// RTP reaching the in-service state is what triggers start, so configuration and
		// registration repeat each time such an event arrives.
		if (stackEvt.getSource() == StackSource.SS_RTP && stackEvt.getOriginState() == StackOriginState.SOS_INSERV) {
			start();
		}
	}
	
	/**
	 * Blanks SERVER and ROOMNUMBER in the GuestServer preferences and the stored account settings.
	 * It then destroys the service and builds a new one through init. The old server value is read
	 * only for the log line.
	 */
	public void reinitSquale() {
		Log.d("ByodPhonePlugin","Check Device: Clear and Reinit Configuration");
        logger.debug("Check Device: Clear and Reinit Configuration");
    	SharedPreferences mPrefs = getContext().getSharedPreferences("GuestServer",Context.MODE_PRIVATE);
    	Editor editor = mPrefs.edit();
    	String server = mPrefs.getString("SERVER", "");
    	Log.d("ByodPhonePlugin","mPrefs.getString(SERVER)" +server);
        editor.putString("SERVER", "");
        editor.putString("ROOMNUMBER", "");
        editor.commit();
        
        SqualeConfiguration conf = new SqualeConfiguration();
        conf.clearConfiguration(getContext());
        squaleService.destroy();
        squaleService = null;
		init();
	}

	/**
	 * Does nothing when no service exists. Builds a new stack configuration from the stored
	 * settings, skipping empty strings so the stack keeps its own values for those. The SBC
	 * address, SBC port and domain port are passed even when they are empty or 0.
	 */
	public void start() {
		if (squaleService != null) {
			ISqualeConfiguration configuration = squaleService.createConfiguration();
			SqualeConfiguration conf = SqualeConfiguration.readConfiguration(context);
			
			
			enableIncomingNotification = conf.isEnableIncomingNotification();
			if (!conf.getUserName().isEmpty()) {
				configuration.setCfgUserName(conf.getUserName());
			}
			if (!conf.getDisplayName().isEmpty()) {
				configuration.setCfgDisplayName(conf.getDisplayName());
			}
			if (!conf.getLoginName().isEmpty()) {
				configuration.setCfgLoginName(conf.getLoginName());
			}
			if (!conf.getPassword().isEmpty()) {
				configuration.setCfgUserPassword(conf.getPassword());
			}
			if (!conf.getDomain().isEmpty()) {
				configuration.setCfgUserDomain(conf.getDomain());
			}			
			Log.d("ByodPhone", "configuration.setCfgSBCAddress(conf.getSbcPublicIpAddress()):"+ conf.getSbcPublicIpAddress() + "-" + conf.getSbcPort());
			configuration.setCfgSBCAddress(conf.getSbcPublicIpAddress());
			configuration.setCfgSBCPort(conf.getSbcPort());
			

			// Ports go to the stack as decimal strings, so 5060 becomes "5060".
			configuration.setCfgUserDomainPort(Integer.toString(conf.getDomainPort()));
			
			if (!conf.getDirectProtocol().isEmpty()) {
				configuration.setCfgDirectProtocol(conf.getDirectProtocol());
			}
			
			// With the proxy enabled, an empty proxy host is skipped but its port is still
			// applied; with the proxy disabled, neither is set.
			if (conf.isEnableOutboundProxy()) {				
				if (!conf.getOutboundProxy().isEmpty()) {
					configuration.setCfgOutboundProxy(conf.getOutboundProxy());
				}
				configuration.setCfgOutboundProxyPort(Integer.toString(conf.getOutboundProxyPort()));
			}
			
			if (conf.isDisableEncoding()) {
				
				configuration.setCfgParameter("disable-encoding", "true");
			}
			
			// Registration needs both a user name and a domain; with either one empty, nothing is
			// applied or registered. When deviceExist is false, reinitSquale runs instead and
			// clears the stored settings, so a later start finds them empty and stops here.
			if (!conf.getUserName().isEmpty() && !conf.getDomain().isEmpty()) {
				Log.d("ByodPhone", "deviceExist"+deviceExist);
					if(deviceExist){
						Log.d("ByodPhone", "--------------------------------------start");
						configuration.applyConfiguration();
						squaleService.registerUser();
					}
					else{
						reinitSquale();
					}
			}
			
			
			
			
			
		}
	}
	
	/**
	 * Blanks every setting in the stack's own configuration and applies it. Stored preferences and
	 * registration are left alone, and nothing happens when no service exists.
	 */
	public void clearConfig() {
		if (squaleService != null) {
			ISqualeConfiguration configuration = squaleService.createConfiguration();
				configuration.setCfgUserName("");
				configuration.setCfgDisplayName("");
				configuration.setCfgLoginName("");
				configuration.setCfgUserPassword("");
				configuration.setCfgUserDomain("");	
				configuration.setCfgUserDomainPort("");
				configuration.setCfgDirectProtocol("");
				configuration.setCfgOutboundProxy("");
				configuration.setCfgOutboundProxyPort("");
				configuration.setCfgSBCPort("");
				configuration.setCfgSBCAddress("");
				
				configuration.setCfgParameter("disable-encoding", "");
						
			configuration.applyConfiguration();
		}
	}

	/**
	 * Updates callContexts from one call event and returns the same event unchanged. A created
	 * event whose id is already present replaces the old entry, and a modified event for an
	 * unknown id is ignored. A removed event clears the screen-wake window flags before dropping
	 * the entry.
	 */
	public IEventCall handleCallEvent(IEventCall callEvent) {
		CallContext ctx;
		switch (callEvent.getCallEventType()) {
		case CET_CREATED:
			IEventCallCreatedModified callEventCreatedModified =
			(IEventCallCreatedModified) callEvent;
			ctx = new CallContext();
			ctx.callId = callEventCreatedModified.getCallId();
			ctx.callState = callEventCreatedModified.getCallStateAsString();
			ctx.participantNumber = callEventCreatedModified.getParticipantNumber();
			ctx.participantDisplayName = callEventCreatedModified.getParticipantDisplayName();
			callContexts.put(ctx.callId, ctx);
			
			if ("RINGING_INCOMING".equals(ctx.callState)) {
				sendNotification(context, ctx, "Incoming Call", "Call from " + ctx.participantNumber);
			}

			break;
		case CET_MODIFIED:
			IEventCallCreatedModified callEventModified =
			(IEventCallCreatedModified) callEvent;
			ctx = callContexts.get(callEventModified.getCallId());
			if (ctx != null) {
				ctx.callState = callEventModified.getCallStateAsString();
			}
			break;
		case CET_REMOVED:
			IEventCallRemoved callEventRemoved = (IEventCallRemoved) callEvent;
			endWakeUpScreen();
			callContexts.remove(callEventRemoved.getCallId());
			break;
		case CET_UNKNOWN:
			Log.d("ByodPhone", "EventCallUnknown received ");
			logger.debug("EventCallUnknown received ");
			break;
		default:
			Log.d("ByodPhone", "EventCallDefault received " + callEvent.getRawEvent());
			logger.debug("EventCallDefault received " + callEvent.getRawEvent());
		}
	return callEvent;
	}

	public CallContext getActiveCallContext() {
		// Iterates over a clone, so changes made to callContexts during the loop cannot break the
		// iteration. Hashtable order is unspecified, so with several ACTIVE calls the one returned
		// is not fixed; null means there is none.
		Hashtable<String, CallContext> mCallContexts = (Hashtable<String, CallContext>) callContexts.clone();

		for (CallContext ctx : mCallContexts.values()) {
			if ("ACTIVE".equals(ctx.callState)) {
				return ctx;
			}
		}

		return null;
	}

	/**
	 * Same snapshot search as getActiveCallContext, but for the HELD state.
	 */
	public CallContext getHeldCallContext() {
		Hashtable<String, CallContext> mCallContexts = (Hashtable<String, CallContext>) callContexts.clone();

		for (CallContext ctx : mCallContexts.values()) {
			if ("HELD".equals(ctx.callState)) {
				return ctx;
			}
		}

		return null;
	}


	public void sendNotification(final Context context, CallContext callCtx, String title, String content) {
		try {
			Log.d("ByodPhone", "sendNotification start " + content);
			logger.debug("sendNotification start " + content);

			// Posts the work to the activity's UI thread. If activity was never set, this call
			// throws, and the catch below logs the failure.
			activity.runOnUiThread(new Runnable() {        
				@Override
				public void run() {

					pm =(PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when
					// wakeUpScreen acquires it. The lock is released right after the activity
					// start is requested, while the window flags keep the screen on until
					// endWakeUpScreen.
					wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SqualeService");
					wakeUpScreen();
					
					Intent it = new Intent(Intent.ACTION_MAIN);
				    // NEW_TASK is set because the activity is started from the application context
				    // rather than from an activity.
				    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    it.setComponent(new ComponentName(context.getPackageName(), ByodPhone.class.getName()));
					context.getApplicationContext().startActivity(it);
					
					wakeLock.release();
				}
			});
		} catch(Exception ex) {
			Log.e("ByodPhone", "sendNotification failed", ex);
			logger.debug("sendNotification failed", ex.getMessage());
		}
	}

	/**
	 * Acquires the lock only if sendNotification has created one, then lets the activity show over
	 * the lock screen and keep the screen on. Called from sendNotification's UI-thread task.
	 */
	public void wakeUpScreen() {
		if (wakeLock != null) wakeLock.acquire();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/**
	 * Removes the four window flags that wakeUpScreen adds, posted to the UI thread like the code
	 * that set them.
	 */
	public void endWakeUpScreen() {
		activity.runOnUiThread(new Runnable() {        
			@Override
			public void run() {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
		});
	}

	/**
	 * Holds one call's id, its last state string and the remote party's number and name. A
	 * CET_MODIFIED event updates only callState.
	 */
	public static class CallContext {
		public String callId;
		public String callState;
		public String participantNumber;
		public String participantDisplayName;
	}
}
