package test;

import java.lang.reflect.Method;

/**
 * Represents the class method.
 */
public final class MethodHolder {

    /**
     * Represents the method wrapped with this object.
     */
    public final Method method;

    /**
     * Gets the value indicating whether the method is available.
     */
    public final boolean available;

    /**
     * Creates a new holder for the method.
     * @param method The method to wrap.
     */
    public MethodHolder(final Method method) {
        // A null method is allowed; invoke then always returns null.
        this.method = method;
        this.available = method != null;
        // Access checks are lifted so private or hidden methods can be called.
        if (method != null)
            method.setAccessible(true);
    }

    /**
     * Invokes wrapped method and returns its return value.
     * @param invocationTarget The object for which the underlying method is invoked.
     * @param arguments The list of the arguments passed to the method.
     * @return The value returned by method.
     */
    public final Object invoke(final Object invocationTarget, final Object... arguments) {
        // Any failure, including exceptions thrown by the target, is swallowed and reported as
        // null, so null cannot tell failure apart from a null return value.
        if (available)
            try {
                return method.invoke(invocationTarget, arguments);
            }
            catch (Exception e) {
                return null;
            }

        return null;
    }
}
