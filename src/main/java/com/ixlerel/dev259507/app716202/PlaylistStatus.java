/*
 * Constants fall into load, expand and save groups after UNKNOWN; renaming one makes valueOf
 * reject values already stored.
 */
package com.ixlerel.dev259507.app716202;

/**
 * What a PlaylistManager last did with its playlist. The managers persist it by name() and read it
 * back with valueOf().
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
