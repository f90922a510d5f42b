/*
 * Fans out headset and audio-route events to each registered ISqualeAudioListener. Every notify
 * method walks the inherited callbacks list in insertion order while holding this object's
 * monitor, the same lock addListener and removeListener take, so those paths cannot change the
 * list mid-loop. Each callback call sits in its own try block, so a Throwable from one listener is
 * logged with that listener's toString and the loop moves on to the next.
 */
package com.cyrero.squale.api.listeners;

import android.util.Log;

import com.cyrero.squale.api.ISqualeAudioListener;

public class SqualeAudioListener extends GenericListener<ISqualeAudioListener> {
    private static final String TAG = "Squale" + SqualeAudioListener.class.getSimpleName();

    /**
     * The boolean is passed through unchanged, so listeners are told about disconnects as well as
     * connections.
     */
    synchronized public void notifyListenerOnWiredHeadsetConnected(boolean headsetConnected) {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onWiredHeadsetConnected(headsetConnected);
            } catch (Throwable th) {
                // Catching Throwable rather than Exception also keeps an Error thrown inside a
                // callback from stopping delivery to later listeners.
                Log.e(TAG, "[AudioListener:notifyListener] onWiredHeadsetConnected received failed. cb = " + cb.toString(), th);
            }
        }
    }

    synchronized public void notifyListenerOnBluetoothHeadsetActivated(boolean bluetoothHeadsetActivated) {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onBluetoothHeadsetActivated(bluetoothHeadsetActivated);
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] OnBluetoothHeadsetActivated received failed. cb = " + cb.toString(), th);
            }
        }
    }

    synchronized public void notifyListenerOnLoudspeakerActivated(boolean loudspeakerActivated) {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onLoudspeakerActivated(loudspeakerActivated);
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] OnLoudspeakerActivated received failed. cb = " + cb.toString(), th);
            }
        }
    }

    synchronized public void notifyListenerOnBluetoothHeadsetConnected(boolean bluetoothHeadsetConnected) {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onBluetoothHeadsetConnected(bluetoothHeadsetConnected);
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] onBluetoothHeadsetConnected received failed. cb = " + cb.toString(), th);
            }
        }
    }

    /**
     * Notifies application that a onhook event has been detected
     */
    synchronized public void notifyListenerOnHookStateChanged() {
        // Unlike the boolean notifiers, this one carries no argument: the on-hook event itself is
        // the message, and it maps to onHeadsetOnHookClicked.
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onHeadsetOnHookClicked();
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] onHookStateChange received failed. cb = " + cb.toString(), th);
            }
        }
    }

    /**
     * Notifies application that a off hook event has been detected
     */
    synchronized public void notifyListenerOffHookStateChanged() {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onHeadsetOffHookClicked();
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] offHookStateChange received failed. cb = " + cb.toString(), th);
            }
        }
    }

    /**
     * Maps to onHeadsetDeviceBehinWorn with no argument; the matching removal event goes through
     * notifyListenerDevicetakenOff below.
     */
    synchronized public void notifyListenerDeviceBehinWorn() {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onHeadsetDeviceBehinWorn();
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] DeviceBehinWorn received failed. cb = " + cb.toString(), th);
            }
        }
    }

    synchronized public void notifyListenerDevicetakenOff() {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onHeadsetDeviceTakenOff();
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] DeviceTakenOff received failed. cb = " + cb.toString(), th);
            }
        }
    }

    /**
     * Forwards the muted flag to onHeadsetDeviceMuted; with an empty callback list the call only
     * takes and releases the lock.
     */
    synchronized public void notifyListenerMicrophone(boolean muted) {
        for (ISqualeAudioListener cb : callbacks) {
            try {
                cb.onHeadsetDeviceMuted(muted);
            } catch (Throwable th) {
                Log.e(TAG, "[AudioListener:notifyListener] DeviceTakenOff received failed. cb = " + cb.toString(), th);
            }
        }
    }
}
