/*
 * Wraps one reflected method of the owner's managerClass and calls it on the owner's shared
 * binder, reconnecting first when that binder is missing. No failure reaches the caller: invoke
 * returns null, invokeBoolean returns false, and invokeWithDefault falls back to a default. A
 * SecurityException disables the method for the life of this object. A DeadObjectException clears
 * the owner's binder and starts a reconnect.
 */
package test;

import android.os.DeadObjectException;

import java.lang.reflect.InvocationTargetException;

import static test.Reflection.findMethod;

public final class CachedMethod {

    private SubscriptionService owner;
    private MethodHolder method;

    CachedMethod(final SubscriptionService owner, final String methodName, final Class... types) {
        this.owner = owner;
        method = findMethod(owner.managerClass, methodName, types);
    }

    /**
     * Returns true only when a dead binder was replaced. The callers here ignore the result, so
     * the failed call is not retried and the next call uses the new binder.
     */
    private boolean handleException(final Exception e) {
        final Throwable details = e.getCause();
        if (e instanceof SecurityException || details instanceof SecurityException)
            this.method = null;
        else if (e instanceof DeadObjectException || (e instanceof InvocationTargetException && details instanceof DeadObjectException)) {
            this.owner.binder = null;
            return owner.reconnect();
        }

        return false;
    }

    public final Object invokeWithDefault(final Object defaultValue, final Object... parameters) {
        final Object result = invoke(parameters);
        try {
            // A null result is replaced only when the default is a boxed Number, Boolean or
            // Character. For example, default 0 with a null result gives 0, while default "x"
            // still gives null.
            return result == null && defaultValue != null ? (defaultValue instanceof Number || defaultValue instanceof Boolean || defaultValue instanceof Character ? defaultValue : result) : result;
        }
        catch (final Exception e) {
            handleException(e);
            return defaultValue;
        }
    }

    /**
     * Returns true whenever the call completes without throwing, whatever the target method
     * returns.
     */
    public final boolean invokeBoolean(final Object... parameters) {
        try {
            if (this.method == null)
                return false;
            if (this.owner.binder == null) {
                if (!this.owner.reconnect())
                    return false;
            }
            // The wrapped Method is called directly, as the holder would swallow its failure.
            this.method.method.invoke(this.owner.binder, parameters);
        }
        catch (final Exception e) {
            handleException(e);
            return false;
        }
        return true;
    }

    public final Object invoke(final Object... parameters) {
        try {
            // A null method means an earlier SecurityException. A missing binder is reattached
            // before the call.
            if (this.method == null || (this.owner.binder == null && !this.owner.reconnect()))
                return null;
            return this.method.method.invoke(this.owner.binder, parameters);
        }
        catch (final Exception e) {
            handleException(e);
            return null;
        }
    }
}
