/*
 * Turns call event strings into changes to audio mode, headset state and screen, then sends the
 * same strings on to registered listeners. onCallEvent runs handleCallEvent first. That method
 * parses the string, then branches on the state text for created or modified calls and on the
 * removal reason for removed calls. A single wake lock field is shared across events: an incoming
 * ring takes it, and ACTIVE or a removal drops it. start must run before state events arrive,
 * since the branches use the audio and handset managers it stores. The listener and event entry
 * points are synchronized on this instance.
 */
package com.cyrero.squale.api.impl;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.cyrero.squale.api.CallContext;
import com.cyrero.squale.api.EventCall;
import com.cyrero.squale.api.ISqualeCallListener;
import com.cyrero.squale.api.ISqualeCallManager;
import com.cyrero.squale.api.impl.audiohandset.SqualeAudiohandsetManager;
import com.cyrero.squale.api.listeners.SqualeCallListener;
import com.cyrero.squale.api.utils.EventCallParser;
import com.cyrero.squale.api.utils.LogUtils;

public class SqualeCallManager implements ISqualeCallManager, ICallback{

    private static final String TAG = SqualeCallManager.class.getSimpleName();

    /**
     * Null until start runs. While it is null, wakeUpScreen logs instead of waking the screen.
     */
    private Context applicationContext = null;
    private SqualeAudioManager squaleAudioManager = null;

    /**
     * Emptied by stop but never replaced, so listeners can be added again afterwards.
     */
    private SqualeCallListener callbacks = new SqualeCallListener();

    /**
     * Null means no lock is held. Otherwise it holds the lock taken on the most recent incoming
     * ring.
     */
    private PowerManager.WakeLock wl = null;

    /**
     * Cached from the audio manager in start and null before that. It is used only while a
     * Bluetooth headset is connected.
     */
    protected SqualeAudiohandsetManager squaleAudiohandsetManager;

    private SqualeServiceImpl squaleServiceImpl=null;

    /**
     * Every log line in this class goes through this service's print, so the service must not be
     * null.
     */
    public SqualeCallManager(SqualeServiceImpl service)
    {
        squaleServiceImpl=service;
    }

	/**
	 * The handset manager is read once here. If the audio manager later hands out another one,
	 * this class keeps the first.
	 */
	public void start(Context applicationContext, SqualeAudioManager squaleAudioManager) 
    {
        this.applicationContext = applicationContext;
        this.squaleAudioManager = squaleAudioManager;
        squaleAudiohandsetManager = this.squaleAudioManager.getSqualeAudiohandsetManager();
    }

	/**
	 * Only the listeners are cleared. A held wake lock and the current audio mode are left as they
	 * are.
	 */
	public void stop() 
	{
        callbacks.removeAllListener();    
	}

	
	 //****************************
    //* Listeners Methods
    //****************************

	public SqualeCallListener getListeners() 
	{
		return callbacks;
	}

	@Override
	public synchronized void addCallListener(ISqualeCallListener cb) 
	{
        getListeners().addListener(cb);
	}

	@Override
	public synchronized void removeCallListener(ISqualeCallListener cb)
	{
        getListeners().removeListener(cb);
	}

	@Override
	public synchronized void removeAllCallListener()
	{
        getListeners().removeAllListener();
	}

	@Override
	public synchronized void displayCallListener() 
	{
        getListeners().displayListener();
	}

	/**
	 * Only logs and forwards. The audio mode, headset and wake lock are left unchanged.
	 */
	public synchronized void onNetworkConnectivityChange(String networktype, boolean UpDown) 
	{
		Log.d("Squale Interface", "onNetworkConnectivityChange send");
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager.onNetworkConnectivityChange] " + "networktype : " +networktype +"  and upDown : " + UpDown);
        callbacks.notifyListenerOnNetworkConnectivityChange(networktype,UpDown);
	}

    /**
     * Handling runs before notification. So when listeners receive RINGING_INCOMING, the screen
     * lock and ringing mode are already set. If handleCallEvent throws, the listeners are not
     * notified.
     */
    @Override
    public synchronized void onCallEvent(String evt)
    {
        handleCallEvent(evt);
        callbacks.notifyListenerOnCallEvent(evt);
    }

    @Override
	public synchronized void onSipphoneInformation(String evt)
    {
        // The string is forwarded unparsed and causes no state change.
        callbacks.notifyListenerOnSipphoneInformation(evt);
    }

    /**
     * Every failure here is logged and swallowed. The caller then goes on to set ringing mode even
     * when no lock was taken.
     */
    private void wakeUpScreen()
    {

        try
        {
            if (applicationContext != null)
            {
                PowerManager pm = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
                if (pm != null)
                {
                    // A new lock is created on each call, after any earlier one still held is
                    // released. It is acquired without a timeout and stays held until an ACTIVE
                    // event or a removal releases it.
                    if (wl != null)
                        wl.release();
                    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and
                    // ACQUIRE_CAUSES_WAKEUP turns it on at the moment of acquiring.
                    wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "Squale Interface");
                    if (wl != null)
                    {
                        // The lock is reference counted by default. Each acquire is matched by one
                        // release before the field is nulled or replaced, so the count returns to
                        // zero.
                        wl.acquire();
                        Log.d("Squale Interface", "WAKE UP SCREEN : wakelock is activated");
                        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO, "[SqualeCallManager.wakeUpScreen] WAKE UP SCREEN : wakelock is activated");
                    }
                    else
                    {
                        Log.e("Squale Interface", "WAKE UP SCREEN wl is null");
                        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager.wakeUpScreen] WAKE UP SCREEN wl is null");
                    }
                }
                else
                {
                    Log.e("Squale Interface", "WAKE UP SCREEN pm is null");
                    squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager.wakeUpScreen] WAKE UP SCREEN pm is null");
                }
            }
            else
            {
                Log.e("Squale Interface", "WAKE UP SCREEN context is null");
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager.wakeUpScreen] WAKE UP SCREEN context is null");
            }
        }
        catch(Exception e)
        {
            Log.e("Squale Interface", "WAKE UP SCREEN exception=" + e.getMessage());
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_ERROR,"[SqualeCallManager.wakeUpScreen] WAKE UP SCREEN exception=" + e.getMessage());
        }
    }

    /**
     * Returns the parsed event for every type, including those it ignores. States are matched by
     * exact, case-sensitive equals on a literal, so a null or unknown state falls through every
     * branch without error. For example, state "ACTIVE" sets active mode, updates the headset if
     * Bluetooth is connected, and drops the lock.
     */
    public EventCall handleCallEvent(String eventString)
    {
        EventCall event = EventCallParser.parseCallEvent(eventString);
        switch (event.eventType)
        {
            case CET_CREATED:
            case CET_MODIFIED:
                // Relies on the parser returning this subtype for both CREATED and MODIFIED.
                EventCallParser.EventCallCreatedModified eventCreatedModified = (EventCallParser.EventCallCreatedModified) event;

                Log.d("Squale Interface", "EventCallCreatedModified received callId=" + eventCreatedModified.callId + ",state= " + eventCreatedModified.callState);
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager.handleCallEvent] EventCallCreatedModified received callId=" + eventCreatedModified.callId + ",state= " + eventCreatedModified.callState);

                // ctx is local and dropped after the switch. Only its state string leaves this
                // method, through updateAudiohandsetState.
                CallContext ctx = new CallContext();
                ctx.callId = eventCreatedModified.callId;
                ctx.callState = eventCreatedModified.callState;
                ctx.participantNumber = eventCreatedModified.participantNumber;

                if("RINGING_INCOMING".equals(ctx.callState))
                {
                    // Order matters here: the headset is woken first, then the screen lock is
                    // taken, and ringing mode is set last.
                    this.squaleAudioManager.headsetWakeUp();

                    // The handset manager learns the new state only while a Bluetooth headset is
                    // connected. Every branch uses the same check.
                    if(this.squaleAudioManager.isBluetoothHeadsetConnected())
                    {
                        this.squaleAudiohandsetManager.updateAudiohandsetState(ctx.callState);
                    }
                    this.wakeUpScreen();
                    this.squaleAudioManager.setAudioModeRinging();
                    Log.d(TAG, "[SqualeCallManager:handleCallEvent] RINGING_INCOMING");
                    squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager:handleCallEvent] RINGING_INCOMING");
                }
                else if("RINGING_OUTGOING".equals(ctx.callState))
                {
                    // An outgoing ring changes neither the audio mode nor the wake lock. It only
                    // logs the current mode and updates the Bluetooth handset.
                    Log.d(TAG, "[SqualeCallManager:handleCallEvent] RINGING_OUTGOING current mode :" + this.squaleAudioManager.getCurrentAudioMode());
                    squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager:handleCallEvent] RINGING_OUTGOING current mode :" + this.squaleAudioManager.getCurrentAudioMode());

                    if(this.squaleAudioManager.isBluetoothHeadsetConnected()){
                        this.squaleAudiohandsetManager.updateAudiohandsetState(ctx.callState);
                    }
                }
                else if("ACTIVE".equals(ctx.callState))
                {
                    // The call is now answered, so the lock taken while it rang is no longer
                    // needed.
                    this.squaleAudioManager.setAudioModeActive();

                    if(this.squaleAudioManager.isBluetoothHeadsetConnected())
                    {
                        this.squaleAudiohandsetManager.updateAudiohandsetState(ctx.callState);
                    }

                    //release the wakelock taken when the call was ringing
                    if (wl != null)
                    {
                        wl.release();
                        wl = null;
                        Log.d(TAG, "[SqualeCallManager:handleCallEvent] wakelock is released");
                        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_DEBUG,"[SqualeCallManager:handleCallEvent] wakelock is released");
                    }
                    Log.d(TAG, "[SqualeCallManager:handleCallEvent] ACTIVE");
                    squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_DEBUG,"[SqualeCallManager:handleCallEvent] ACTIVE");
                }
                // Any other state, such as an unrecognised string, is only logged.
                break;

            case CET_REMOVED:
                // Relies on the parser returning this subtype for CET_REMOVED.
                EventCallParser.EventCallRemoved eventRemoved = (EventCallParser.EventCallRemoved) event;

                Log.d(TAG, "[SqualeCallManager:handleCallEvent] EventCallRemoved received  callId=" + eventRemoved.callId);
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager:handleCallEvent] EventCallRemoved received  callId=" + eventRemoved.callId);

                // Any reason other than CallToReplace, empty included, is a normal end: the mode
                // returns to NORMAL, the lock is released and the headset is released last.
                if(!"CallToReplace".equals(eventRemoved.reason))
                {
                    this.squaleAudioManager.setAudioModeNormal();
                    //release the wakelock taken when the call was ringing
                    if (wl != null)
                    {
                        wl.release();
                        wl = null;
                        Log.d(TAG, "[SqualeCallManager:handleCallEvent] wakelock is released");
                        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_DEBUG,"[SqualeCallManager:handleCallEvent] wakelock is released");
                    }
                    Log.d(TAG, "[SqualeCallManager:handleCallEvent] event removed std -> audio mode -> NORMAL");
                    squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager:handleCallEvent] event removed std -> audio mode -> NORMAL");
                    this.squaleAudioManager.headsetRelease();
                }
                else if("CallToReplace".equals(eventRemoved.reason))
                {
                    // A call being replaced keeps ACTIVE mode instead of NORMAL, and the headset
                    // is not released.
                    this.squaleAudioManager.setAudioModeActive();
                    //release the wakelock taken when the call was ringing
                    if (wl != null)
                    {
                        wl.release();
                        wl = null;
                        Log.d(TAG, "[SqualeCallManager:handleCallEvent] wakelock is released");
                        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_DEBUG,"[SqualeCallManager:handleCallEvent] wakelock is released");
                    }
                    Log.d(TAG, "[SqualeCallManager:handleCallEvent] event removed with CallToReplace -> audio mode -> ACTIVE");
                    squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,LogUtils.LOG_INFO,"[SqualeCallManager:handleCallEvent] event removed with CallToReplace -> audio mode -> ACTIVE");

                }

                break;

            // Other event types change nothing here, but onCallEvent still passes them to the
            // listeners.
            default:
                break;
        }

        return event;
    }

	public SqualeAudiohandsetManager getAudiohandsetManager(){
		// Null until start has run.
		return this.squaleAudiohandsetManager;
	}

}
