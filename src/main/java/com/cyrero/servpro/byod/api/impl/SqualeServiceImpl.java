/*
 * Wraps the squale SIP service behind the BYOD ISqualeService interface and delivers its events to
 * the app on one consumer thread. Listener callbacks from the inner service (call events, stack
 * information and subscribe/notify events) only wrap their data in a QueueEvent and enqueue it.
 * The thread started in init dequeues each item, parses call and stack strings, may set a
 * certificate bypass, and then calls the app's ISqualeCallback or ISqualeNotifyCallback. Until
 * init sets squaleService, the command methods do nothing. destroy stops the queue, the thread
 * loop and the inner service, and clears the shared instance.
 */
package com.cyrero.servpro.byod.api.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.servpro.byod.api.ISqualeCallback;
import com.cyrero.servpro.byod.api.ISqualeConfiguration;
import com.cyrero.servpro.byod.api.ISqualeNotifyCallback;
import com.cyrero.servpro.byod.api.ISqualeService;
import com.cyrero.squale.api.ISqualeCallListener;
import com.cyrero.squale.api.ISqualeSubscribeNotifyListener;

public class SqualeServiceImpl implements ISqualeService {

    public final static String TAG = "ByodSquale";
    
    com.cyrero.squale.api.ISqualeService squaleService;
    
    String currentUsername= null;
    
    boolean disableEncoding = false;
    
    /**
     * Shared instance returned by createSqualeService; destroy resets it to null, so the next call
     * builds a fresh object with its own queue and thread.
     */
    static SqualeServiceImpl instance;
    
    SqualeCallback currentCallback = null;
    
    SqualeNotifyCallback currentNotifyCallback = null;
    
    /**
     * Shared by the listener callbacks and the consumer thread; its methods are synchronized, so
     * producers and the consumer can use it concurrently.
     */
    SynchronizedQueue< QueueEvent >  queueEvent = new SynchronizedQueue<>();
    
    Thread thEventConsumer = null;
    
    /**
     * Loop flag for the consumer thread, set true by init and false by destroy; once it is false,
     * the thread leaves after its current dequeue returns.
     */
    boolean running = false;
    
    /**
     * Written by SqualeConfigurationImpl.applyConfiguration and read on the consumer thread for
     * each stack-information event.
     */
    boolean enableCertificateBypass = false;
	
    public static SqualeServiceImpl createSqualeService() {

        if (instance == null)
            instance = new SqualeServiceImpl();
        
        return instance;        
    }

    public boolean isEnableCertificateBypass() { return enableCertificateBypass; }

    public void setEnableCertificateBypass(boolean val) { enableCertificateBypass = val; }	
	
    /**
     * One queued item of three kinds: a notify event when notifyEvt is set, a call event when
     * callEvt is true, and otherwise stack information in evt. The consumer tests notifyEvt first,
     * so that field decides the kind.
     */
    static class QueueEvent {
    	String evt = null;
    	boolean callEvt = false;
    	SqualeNotifyCallback.EventContainer notifyEvt = null;
    	
    	public QueueEvent(SqualeNotifyCallback.EventContainer _notifyEvt) { notifyEvt = _notifyEvt;}
    	
    	public QueueEvent(String _evt, boolean _callEvt) { evt = _evt; callEvt = _callEvt; }
    }
    
    /**
     * Listener registered with the inner service. It does no parsing and only queues raw strings,
     * so the app callback runs later on the consumer thread, in arrival order.
     */
    public static class SqualeCallback implements ISqualeCallListener {

    	
        ISqualeCallback callback;
        SqualeServiceImpl squaleImpl;
    	
        public SqualeCallback(ISqualeCallback callback, SqualeServiceImpl serv) {
            this.callback = callback;
            this.squaleImpl = serv;
        }
    	
        @Override
        public void onCallEvent(String evt) {
        	
			Log.d(TAG, "onCallEvent received putOnQueue");				

			squaleImpl.queueEvent.enqueue(new QueueEvent(evt, true));

        }

        /**
         * Connectivity changes are dropped: nothing is queued, so the app never sees them.
         */
        @Override
        public void onNetworkConnectivityChange(String networkType, boolean upDown) {
           
        }

        @Override
        public void onSipphoneInformation(String evt) {
			Log.d(TAG, "onSipphoneInformation received putOnQueue");				
			
			squaleImpl.queueEvent.enqueue(new QueueEvent(evt, false));
        }
    }
	
    public void init(Context applicationContext, ISqualeCallback callback) {
    	
        // On a repeated init, the old listener is removed from the service held so far before a
        // new one is made, so events are not queued once per init.
        if (currentCallback != null) {
        	squaleService.removeCallListener(currentCallback);
            currentCallback = null;
        }
        
        currentCallback = new SqualeCallback(callback, this);
        
        // The inner service is a process-wide singleton fetched here; the listener is added before
        // start is called.
        squaleService = com.cyrero.squale.api.impl.SqualeServiceImpl.getInstance();
        squaleService.addCallListener(currentCallback);
		squaleService.start(applicationContext);
		
		running = true;
		
		// A second init keeps the consumer already draining this queue.
		if (thEventConsumer != null)
			return;
		
		thEventConsumer = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while (running) {
					
					try {
				    	
				    	// Blocks until an item arrives, and returns null after queue.stop() or an
				    	// interrupt; the null check skips that case so the loop can test running
				    	// again.
				    	QueueEvent queueEvt = queueEvent.dequeue();
				    	
				    	if (queueEvt != null) {
				    		
				    		if (queueEvt.notifyEvt != null) {
				    		
				    			if (currentNotifyCallback != null && currentNotifyCallback.callback != null)
				    				currentNotifyCallback.callback.onEventNotify(queueEvt.notifyEvt.event, queueEvt.notifyEvt.state, queueEvt.notifyEvt.accept, queueEvt.notifyEvt.notification);
				    		
				    		}
				    		else
				    		if (queueEvt.callEvt) {
				    		
								// The parser also receives this service; a null result is dropped
								// without calling the app.
								EventCallParser.EventCall callEvt = EventCallParser.parseCallEvent(queueEvt.evt, SqualeServiceImpl.this);
					        	
							  	if (callEvt != null) {
				            	  	if (currentCallback != null && currentCallback.callback != null)
				            	  		currentCallback.callback.onCallEvent(callEvt);
					        	}
					        	
				    		}
				    		else {
				    			
					    		EventStackInfoParser.EventInfo stackEvt = EventStackInfoParser.parseStackInfo(queueEvt.evt);
					    		
					    		// Bypass handling runs before the event is forwarded, so by the
					    		// time the app sees the failed registration the fingerprint has
					    		// already been passed to setBypassCertificate.
					    		if (enableCertificateBypass) {
					    			
						    		if (stackEvt != null && stackEvt.getCertificateFingerPrint() != null) {
			        	    			
				        				if ("registernok".equals(stackEvt.originState) && "906".equals(stackEvt.reasonComment)) {
			        	    				// registration failed with reason 906:
				        	    			// always bypass the check for this certificate fingerprint
				        	    			
				        				    Log.i(TAG, "setBypassCertificate ");
				        	    			squaleService.setBypassCertificate("always", stackEvt.certificateFingerPrint);
			        	    					    			
			        	    			}
					    			}
				    			}
				        		
				        		if (stackEvt != null)
				            	{
				            		if (currentCallback != null && currentCallback.callback != null)
				            			currentCallback.callback.onSipphoneInformation(stackEvt);
				            	}
				    		}
				    	}        	
					}
					catch(Exception ex) {
						// Any exception from parsing or from an app callback is logged, and the
						// loop goes on with the next item, so one bad event does not end delivery.
						Log.e(TAG, "dequeue event failed ", ex);				
					}
				}
				
			}
		});
		
		thEventConsumer.start();
    }

	@Override
	public void destroy() {
		// running is cleared before stop wakes the blocked consumer, so when dequeue returns null
		// the loop condition fails and the thread ends.
		running = false;
		queueEvent.stop();
		
		if (squaleService != null) {
            squaleService.stop();
        }
		
		thEventConsumer = null;
		// With the static instance cleared, createSqualeService builds a new object; this one
		// keeps its stopped queue.
		instance = null;
	}
	
	@Override
	public void registerUser() {
		// Like the other command methods below, this does nothing before init has set
		// squaleService.
		if (squaleService != null)
			squaleService.registerUser();
	}

	@Override
	public void unregisterUser() {
		if (squaleService != null)
			squaleService.unregisterUser();
	}
	
	@Override
	public void makeCallAudio(String destination) {
		if (squaleService != null)
			squaleService.makeCallAudio(destination);
		
	}
	
	@Override
	public void takeCallAudio(String call_id) {
		if (squaleService != null)
			squaleService.takeCallAudio(call_id);
	}

	@Override
	public void clearCall(String call_id) {
		if (squaleService != null)
			squaleService.clearCall(call_id);
	}
	
	@Override
	public void holdCall(String call_id) {
		if (squaleService != null)
			squaleService.holdCall(call_id);
	}

	@Override
	public void muteAudioCall(String call_id, boolean newMuteState) {
		if (squaleService != null)
			squaleService.muteAudioCall(call_id, newMuteState);
	}

	@Override
	public void muteMicro(boolean newMuteState) {
		if (squaleService != null)
			squaleService.muteMicro(newMuteState);
	}

	@Override
	public void loudSpeaker(boolean speakerState) {
		if (squaleService != null)
			squaleService.loudSpeaker(speakerState);
	}

	@Override
	public void clearAllCalls() {
		if (squaleService != null) {
            squaleService.clearAllCalls();
        }
	}

	@Override
	public ISqualeConfiguration createConfiguration() {
		// Call this after init: the configuration stores the current squaleService, which stays
		// null until init runs.
		return new SqualeConfigurationImpl(this.squaleService, this);
	}

	@Override
    public void rejectCall(String callId) {
        if (squaleService != null) {
            squaleService.rejectCall(callId);
        }
	}

	@Override
	public void sendDtmf(String callId, String code) {
        if (squaleService != null) {
            squaleService.sendDtmf(callId, code);
        }
	}
	
	/**
	 * One subscribe/notify listener shared by all subscriptions; onEventNotify only copies its
	 * four strings into an EventContainer and queues them for the consumer thread.
	 */
	public static class SqualeNotifyCallback implements ISqualeSubscribeNotifyListener {
		
		
		ISqualeNotifyCallback callback;
		SqualeServiceImpl squaleImpl;
		
		public SqualeNotifyCallback(SqualeServiceImpl serv) {
			this.squaleImpl = serv;
		}
		
		public void setCallback(ISqualeNotifyCallback callback) {
			this.callback = callback;
		}
	
		
		@Override 
		public void onEventNotify(String event, String state, String accept, String notification) {
			
			Log.d(TAG, "onEventNotify received putOnQueue event=" + event + ",state=" + state + ",accept="+accept+",notification="+notification);				
			
			
			EventContainer eventContainer = new EventContainer();
			
			eventContainer.event = event;
			eventContainer.state = state;
			eventContainer.accept = accept;
			eventContainer.notification = notification;
			
			squaleImpl.queueEvent.enqueue(new QueueEvent(eventContainer));
		}

		public class EventContainer  {
			public String event;
			public String state;
			public String accept;
			public String notification;	
		}
		
	}
	
	
	@Override
	public void subscribePackage(String eventPackage, String version, String filter, String accept, ISqualeNotifyCallback callback, String cbString) {
		
		if (squaleService != null) {
			
			// Created once and reused. Each call replaces its app callback, so notifications for
			// every package subscribed so far go to the callback passed most recently.
			if (currentNotifyCallback == null)
				currentNotifyCallback = new SqualeNotifyCallback(this);
			
			currentNotifyCallback.setCallback(callback);
			squaleService.subscribePackage(eventPackage, version, filter, accept, currentNotifyCallback, cbString);
		}
	}
	
	@Override
	public void unsubscribePackage(String eventPackage, String cbString) {
		
		if (squaleService != null) {
			squaleService.unsubscribePackage(eventPackage, cbString);
		}		
	}

    @Override
    public void setBypassCertificate(String byPass, String certificateFingerPrint) {
        if (squaleService != null) {
            squaleService.setBypassCertificate(byPass, certificateFingerPrint);
        }       
    }
	
	@Override
	public void referCall(String call_id, String number_to_transfer) {
		if (squaleService != null)
			squaleService.referCall(call_id, number_to_transfer);
	}
	
}
