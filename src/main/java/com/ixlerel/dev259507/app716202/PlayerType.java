/*
 * Lists the playback modes, of which STREAM is the only one.
 */
package com.ixlerel.dev259507.app716202;

/**
 * How the screens have the audio service play their tracks.
 */
public enum PlayerType {
    STREAM
}
