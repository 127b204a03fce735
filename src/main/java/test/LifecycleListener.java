package test;

/**
 * Represents lifecycle listener.
 */
public interface LifecycleListener {
    /**
     * Called when the capture state changes.
     * @param capture The new capture state.
     */
    void onCaptureChanged(final boolean capture);

    /**
     * Called when a lifecycle event is received.
     * @param event The lifecycle event.
     */
    void onLifecycleEvent(final LifecycleEvent event);
}
