package com.cyrero.squale.api;

/**
 * Listener of the VoIP statistics.
 */
public interface ISqualeVoipStatListener {
    void onStatEvent(String evt);
}
