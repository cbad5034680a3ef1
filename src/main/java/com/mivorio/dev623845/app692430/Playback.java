/*
 * Declares four playback states as a package-private enum nested in a final class.
 */
package com.mivorio.dev623845.app692430;

public final class Playback {
    enum PlaybackState {
        Stopped, Preparing, Playing, Paused;
    }
}
