package com.cyrero.squale.api.receivers.audiohandset;

import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;

import com.cyrero.squale.api.impl.SqualeAudioManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;
import com.cyrero.squale.api.receivers.IReceiverManager;

/**
 * @class AudiohandsetManager
 * @ingroup sqbtapi_audiohandset_receivers
 * @brief Declaring and managing the 'AudiohandsetReceiver' within in the Android send & receive broadcast messaging
 *        architecture.
 */
public class AudiohandsetManager implements IReceiverManager {

    /**
     * Set only by init(). Until init() runs, context stays null, so registerReceiver() and
     * unregisterReceiver() do nothing.
     */
    protected AudiohandsetReceiver audiohandsetReceiver = null;
    protected IntentFilter audiohandsetIntentFilter = null;
    protected Context context = null;
    protected SqualeAudioManager squaleAudioManager = null;
    protected SqualeServiceImpl squaleService = null;

    // ##################################################################
    // Constructors
    // ##################################################################
    /**
     * @name Constructors
     * @{
     *
     *     $Default Constructor of the class.
     */
    public AudiohandsetManager(SqualeServiceImpl squaleService, SqualeAudioManager squaleAudioManager) {
        this.squaleService = squaleService;
        this.squaleAudioManager = squaleAudioManager;
    }
    /** @} */

    // ##################################################################
    // Methods Section
    // ##################################################################

    @Override
    public void init(Context context) {

        this.context = context;

        /*
         * Instantiating the AudiohandsetReceiver, and preparing the intent
         * filter section to only handle Audiohandset related actions.
         */
        audiohandsetReceiver = new AudiohandsetReceiver(this.squaleService, this.squaleAudioManager);

        audiohandsetIntentFilter = new IntentFilter();

        // Keep this category and the action below in step with the action string tested in
        // AudiohandsetReceiver.onReceive(). Other actions reaching the receiver are only logged.
        audiohandsetIntentFilter.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY
                + "." + BluetoothAssignedNumbers.PLANTRONICS);

        audiohandsetIntentFilter
                .addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
    }

    @Override
    public void registerReceiver() {

        // Guards against a call before init(). Without it, registerReceiver() would be called on a
        // null context.
        if (context != null) {

            /*
             * Now registering the AudiohandsetReceiver to get notified of Audiohandset related events received from
             * remote devices.
             */
            context.registerReceiver(audiohandsetReceiver, audiohandsetIntentFilter);

        }
    }

    @Override
    public void unregisterReceiver() {

        /*
         * Prevent event to be processed.
         */
        if (context != null) {

            // Context throws IllegalArgumentException for a receiver that is not registered, so
            // each call must follow a matching registerReceiver().
            context.unregisterReceiver(audiohandsetReceiver);

        }
    }

}
