package com.cyrero.squale.api.impl;

/**
 * What the native stack calls with the VoIP statistics.
 */
public interface IVoipStatCallback {
    void onStatEvent(String voipStatString);
}
