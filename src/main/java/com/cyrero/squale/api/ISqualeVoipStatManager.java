package com.cyrero.squale.api;

/**
 * Management of the VoIP statistics listeners.
 */
public interface ISqualeVoipStatManager {
}
