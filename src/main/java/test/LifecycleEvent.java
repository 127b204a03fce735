/*
 * Activity lifecycle events, plus edit-box capture and release, reported to LifecycleListener.
 */
package test;

/**
 * Represents activity lifecycle event.
 */
public enum LifecycleEvent {
    ON_DESTROY,
    ON_STOP,
    ON_PAUSE,
    ON_START,
    ON_RESUME,
    ON_NEW_INTENT,
    ON_CREATE,
    ON_SEARCH_REQUESTED,
    EDITBOX_CAPTURED,
    EDITBOX_RELEASED
}
