/*
 * Holds only a playback-state enum whose sole value is Paused.
 */
package com.mivorio.dev518376.app526584;

public final class AudioService {
    public enum PlaybackState {
        Paused
    }
}
