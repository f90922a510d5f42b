/*
 * Turns a vendor-specific Bluetooth headset broadcast into a small event object holding an event
 * name and a map of named properties. generateMessageFromEvent reads the argument array from the
 * intent extras, takes its first element as the event name, and fills properties according to
 * which known name it matches; button events also get a readable label from BUTTON_LOOKUP. Input
 * it cannot read or does not recognise yields null, so callers only see events of the expected
 * shape.
 */
package com.cyrero.squale.api.receivers.audiohandset;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrero.squale.api.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @class AudiohandsetXEvent
 * @ingroup sqbtapi_audiohandset_receivers
 * @brief Wrapper for an unstructured "xevent" message sent from the remote Audiohandset device.
 */
public class AudiohandsetXEvent {

    public static final int HEADSET_EVENT = 1;
    /**
     * Button ids as they arrive in the second argument of a BUTTON event; BUTTON_LOOKUP maps each
     * of them to a label.
     */
    public static final int POWER = 1;
    public static final int HOOK = 2;
    public static final int TALK = 3;
    public static final int VOLUME_UP = 4;
    public static final int VOLUME_DOWN = 5;
    public static final int MUTE = 6;
    public static final int PLAY = 7;
    public static final int PAUSE = 8;
    public static final int FORWARD = 9;
    public static final int REWIND = 10;
    public static final int NEXT = 11;
    public static final int PREVIOUS = 12;
    public static final int STOP = 13;

    /**
     * Silences Android lint's advice to use a SparseArray for the Integer-keyed map below.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> BUTTON_LOOKUP;
    static {

        Map<Integer, String> aMap = new HashMap<Integer, String>();
        aMap.put(POWER, "power");
        aMap.put(HOOK, "hook");
        aMap.put(TALK, "talk");
        aMap.put(VOLUME_UP, "volume up");
        aMap.put(VOLUME_DOWN, "volume down");
        aMap.put(MUTE, "mute");
        aMap.put(PLAY, "play");
        aMap.put(PAUSE, "pause");
        aMap.put(FORWARD, "forward");
        aMap.put(REWIND, "rewind");
        aMap.put(NEXT, "next");
        aMap.put(PREVIOUS, "previous");
        aMap.put(STOP, "stop");
        // Wrapped read-only, so a put on the map held in BUTTON_LOOKUP throws
        // UnsupportedOperationException.
        BUTTON_LOOKUP = Collections.unmodifiableMap(aMap);
    }

    /**
     * Matched case-sensitively against the first argument of the headset event; any other name
     * makes generateMessageFromEvent return null.
     */
    public static String BUTTON_EVENT = "BUTTON";
    public static String DON_EVENT = "DON";
    public static String DOFF_EVENT = "DOFF";
    public static String HEADSET_CONNECTED_EVENT = "HEADSET_CONNECTED";
    public static String HEADSET_DISCONNECTED_EVENT = "HEADSET_DISCONNECTED";

    private Map<String, Object> messageProperties = new HashMap<String, Object>();
    private String eventType = "";

    public AudiohandsetXEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {

        return eventType;
    }

    public void addProperty(String key, Object value) {

        messageProperties.put(key, value);

    }

    /**
     * Returns the event's own map rather than a copy, so changes made by the caller show up in
     * this event.
     */
    public Map<String, Object> getProperties() {

        return messageProperties;

    }

    /**
     * Static method that parses the raw XEvent data structure to generate a valid AudiohandsetXEvent instance
     * 
     * @param intent
     *            - the Intent received
     * @return AudiohandsetXEvent - generated from the Intent, null if events not handled.
     */
    public static AudiohandsetXEvent generateMessageFromEvent(Intent intent) {

        // Each check below returns null instead of throwing when the intent has no extras, the
        // argument entry is not an object array, or the array lacks a leading String name.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        Object rawArgs = extras.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
        if (!(rawArgs instanceof Object[])) {
            return null;
        }
        Object[] args = (Object[]) rawArgs;
        if (args.length < 1 || !(args[0] instanceof String)) {
            return null;
        }
        String eventName = (String) args[0];
        AudiohandsetXEvent message = new AudiohandsetXEvent(eventName);

        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, AudiohandsetReceiver.class.getSimpleName()
                + "->generateMessageFromEvent(...) ---> Event from headset = " + eventName);

        if (BUTTON_EVENT.equals(eventName)) {

            // A BUTTON event needs at least three arguments, the second and third being Integers;
            // for example args {"BUTTON", 3, 1} give buttonId 3, pressType 1 and buttonName
            // "talk".
            if (args.length < 3 || !(args[1] instanceof Integer) || !(args[2] instanceof Integer)) {
                return null;
            }

            Integer buttonId = (Integer) args[1];
            Integer pressType = (Integer) args[2];

            message.addProperty("buttonId", buttonId);
            message.addProperty("pressType", pressType);
            // An id missing from BUTTON_LOOKUP, such as 20, stores a null buttonName while keeping
            // the numeric id.
            message.addProperty("buttonName", BUTTON_LOOKUP.get(buttonId));

        } else if (DON_EVENT.equals(eventName) || DOFF_EVENT.equals(eventName)) {

            message.addProperty("eventName", eventName);

        } else if (HEADSET_CONNECTED_EVENT.equals(eventName) || HEADSET_DISCONNECTED_EVENT.equals(eventName)) {

            message.addProperty("eventName", eventName);
        } else {

            // Unrecognised event names produce null, so AudiohandsetReceiver forwards nothing for
            // them.
            message = null;

        }

        return message;

    }

}
