package com.cyrero.squale.api.receivers.audiohandset;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrero.squale.api.impl.SqualeAudioManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;
import com.cyrero.squale.api.impl.audiohandset.SqualeAudiohandsetManager;
import com.cyrero.squale.api.utils.LogUtils;

/**
 * @class AudiohandsetReceiver
 * @ingroup sqbtapi_audiohandset_receivers
 * @brief Receiver for Audiohandset messaging (ACTION_VENDOR_SPECIFIC_HEADSET_EVENT). Looks at the intent and
 *        determines whether to pass it on to the SqualeAudiohandsetManager.
 */
public class AudiohandsetReceiver extends BroadcastReceiver {

    /**
     * Both references are set once in the constructor. onReceive() uses the handset manager
     * without a null check.
     */
    protected SqualeServiceImpl squaleService = null;
    protected SqualeAudiohandsetManager squaleAudiohandsetManager = null;

    // ##################################################################
    // Constructors
    // ##################################################################
    /**
     * @name Constructors
     * @{
     *
     *     $Default Constructor of the class.
     */
    public AudiohandsetReceiver(SqualeServiceImpl squaleService, SqualeAudioManager squaleAudioManager) {

        this.squaleService = squaleService;
        // Resolved once here, not on each event. The audio manager must already provide a non-null
        // handset manager when this receiver is built, or the first handled event fails.
        this.squaleAudiohandsetManager = squaleAudioManager.getSqualeAudiohandsetManager();

    }
    /** @} */

    // ##################################################################
    // Methods Section
    // ##################################################################
    /**
     * @{ Subclasses must implement this to receive receive broadcast intents, and run.
     *
     * @param context
     *            The Context in which the receiver is running.
     * @param intent
     *            The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The action may be null. The literal-first equals() below then takes the else branch
        // instead of throwing.
        String action = intent.getAction();

        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, AudiohandsetReceiver.class.getSimpleName()
                + "->onReceive(...) ---> Action " + action);

        // Must match the action that AudiohandsetManager.init() adds to the filter. Anything else
        // only gets a debug log.
        if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {

            /*
             * Parsing the event received from the remote device to generate the corresponding
             * AudiohandsetXEvent representation.
             */
            AudiohandsetXEvent message = AudiohandsetXEvent.generateMessageFromEvent(intent);

            // Null means missing extras, a malformed argument array or an event name
            // AudiohandsetXEvent does not handle. Such intents are dropped without notice to the
            // client.
            if (message != null) {

                /*
                 * Notifying the SqualeAudiohandsetManager that an xevent related to the Audiohandset functionality is
                 * available to be dispatched to the client application.
                 */
                this.squaleAudiohandsetManager.handleXEvent(message.getProperties());

            }
        } else {

            Log.d(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, AudiohandsetReceiver.class.getSimpleName()
                    + "->onReceive(...) ---> Action came in and was not processed: " + action);

        }

    }
    /** @} */

}
