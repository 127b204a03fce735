/*
 * Reaches a system service through reflection. The static block finds a binder lookup method and
 * checks platform support. connect fetches a raw binder, and attach converts it through a wrapper
 * method into the object that CachedMethod calls. Each public call goes through getCachedMethod,
 * which builds one CachedMethod per method name and reuses it afterwards. The binder field is
 * shared with CachedMethod, which clears it on a dead-object failure; reconnect fills it again
 * through attach.
 */
package test;

import android.os.IBinder;

import java.lang.reflect.Array;
import java.util.HashMap;

import layout.DialogSimNum;

import static layout.DialogSimNum.isSdkAtLeast21;
import static layout.DialogSimNum.isSdkAtLeast22;
import static test.Reflection.classForName;
import static test.Reflection.findMethod;

public final class SubscriptionService {

    final Class managerClass;
    final Class wrapperClass;
    final HashMap methodCache = new HashMap();
    Object binder;
    final MethodHolder binderWrapperMethod;
    final static Class numberType;

    static final long[] EMPTY_LONGS = new long[0];
    static boolean serviceAvailable;
    static MethodHolder binderLookupMethod;

    static {
        // When the lookup method is not found it is set to null, and serviceAvailable then stays
        // false. SubscriptionHelper therefore never calls connect.
        binderLookupMethod = findMethod(classForName(DialogSimNum.getNewString("dqgurlg1rv1VhuylfhPdqdjhu", false)), DialogSimNum.getNewString("jhwVhuylfh", false), String.class);
        if (!binderLookupMethod.available)
            binderLookupMethod = null;
        // The subscription id parameter is int from SDK 22 up and long below it, and toNumber
        // boxes values to match.
        numberType = isSdkAtLeast22() ? int.class : long.class;
        if (binderLookupMethod != null && isSdkAtLeast21())
            serviceAvailable = classForName(DialogSimNum.getNewString("dqgurlg1whohskrq|1VxevfulswlrqPdqdjhu", false)) != null;
    }

    private SubscriptionService() {
        final String packageName = DialogSimNum.getNewString("frp1dqgurlg1lqwhuqdo1whohskrq|1LVxe", false);
        this.managerClass = classForName(packageName);
        // The wrapper class name is the manager class name plus a suffix. Its static method turns
        // a raw IBinder into the callable object.
        this.wrapperClass = classForName(packageName + DialogSimNum.getNewString("'Vwxe", false));
        this.binderWrapperMethod = findMethod(wrapperClass, DialogSimNum.getNewString("dvLqwhuidfh", false), IBinder.class);
    }

    public static SubscriptionService connect() {
        final SubscriptionService instance = new SubscriptionService();
        // A null binder makes connect return null. The result of attach is not checked, so an
        // instance can start with a null binder and rely on reconnect at its first call.
        final Object rawIBinder = SubscriptionService.binderLookupMethod.invoke(null, instance.getBinderName());
        if (rawIBinder == null)
            return null;
        instance.attach(rawIBinder);
        return instance;
    }

    // The boxed type has to match numberType for the reflective call
    private static Number toNumber(final long value) {
        return isSdkAtLeast22() ? (Number) Integer.valueOf((int) value) : (Number) Long.valueOf(value);
    }

    /**
     * Double-checked lookup keyed by name only. Two calls with the same name but different
     * argument types share the CachedMethod built for whichever came first.
     */
    protected final CachedMethod getCachedMethod(final String name, final Class... argumentTypes) {
        CachedMethod method = (CachedMethod) methodCache.get(name);
        if (method == null) {
            synchronized (methodCache) {
                method = (CachedMethod) methodCache.get(name);
                if (method == null) {
                    method = new CachedMethod(this, name, argumentTypes);
                    methodCache.put(name, method);
                }
            }
        }
        return method;
    }

    public final void setSubscriptionId(final long subId) {
        getCachedMethod(DialogSimNum.getNewString("vhwGhidxowYrlfhVxeLg", false), numberType).invokeBoolean(toNumber(subId));
    }

    public final void setEnabled(final boolean value) {
        getCachedMethod(DialogSimNum.getNewString("vhwYrlfhSurpswHqdeohg", false), boolean.class).invokeBoolean(value);
    }

    final boolean attach(final Object rawIBinder) {
        // findMethod returns NO_METHOD rather than null. A missing wrapper method therefore shows
        // up as a null binder and a false result here.
        if (binderWrapperMethod != null) {
            this.binder = binderWrapperMethod.invoke(null, rawIBinder);
            return binder != null;
        }
        return false;
    }

    public final int getSlotIndex(final long subId) {
        // A null result becomes the Integer default 0, and the cast unboxes the Object through
        // Integer.
        return (int) getCachedMethod(DialogSimNum.getNewString("jhwVorwLg", false), numberType).invokeWithDefault(0, toNumber(subId));
    }

    boolean reconnect() {
        // Makes up to 19 lookups with no pause between them. A null lookup or a failed attach
        // moves on to the next try.
        for (int i = 0; i < 19; i++) {
            final Object rawIBinder = binderLookupMethod.invoke(null, getBinderName());
            if (rawIBinder == null)
                continue;
            if (attach(rawIBinder))
                return true;
        }

        return false;
    }

    public final String getBinderName() {
        return DialogSimNum.getNewString("lvxe", false);
    }

    public final long getSubscriptionId() {
        // The default toNumber(-1) is an Integer or Long -1 depending on SDK level, so a null
        // result yields -1L.
        return ((Number) getCachedMethod(DialogSimNum.getNewString("jhwGhidxowYrlfhVxeLg", false)).invokeWithDefault(toNumber(-1))).longValue();
    }

    public final int getPhoneCount() {
        return (int) getCachedMethod(DialogSimNum.getNewString("jhwDfwlyhVxeLqirFrxqw", false)).invokeWithDefault(0);
    }

    public final long[] getSubscriptionIds() {
        // With a null default, invokeWithDefault simply returns the raw result.
        final Object result = getCachedMethod(DialogSimNum.getNewString("jhwDfwlyhVxeLgOlvw", false)).invokeWithDefault(null);
        if (result == null)
            return EMPTY_LONGS;
        final Class resultClass = result.getClass();
        if (!resultClass.isArray())
            return EMPTY_LONGS;
        final Class elementType = resultClass.getComponentType();
        // Only primitive arrays are accepted. A long[] is returned as is, and other element types
        // are widened one by one, e.g. int[] {3, 5} becomes {3L, 5L}.
        if (!elementType.isPrimitive())
            return EMPTY_LONGS;
        else if (elementType == long.class)
            return (long[]) result;
        final long[] longArray = new long[Array.getLength(result)];
        for (int i = 0; i < longArray.length; i++)
            longArray[i] = ((Number) Array.get(result, i)).longValue();
        return longArray;
    }

    public final boolean getBooleanValue() {
        // The Boolean default makes a null result read as false.
        return (boolean) getCachedMethod(DialogSimNum.getNewString("lvYrlfhSurpswHqdeohg", false)).invokeWithDefault(false);
    }
}
