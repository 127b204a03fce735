/*
 * Resolves, once at class load, a class and two of its methods from names produced by
 * DialogSimNum.getNewString, and keeps one more name for later use. available is true only when
 * the class loaded and getStateMethod was found. secondaryMethod may still be NO_METHOD.
 */
package test;

import layout.DialogSimNum;

import static test.Reflection.classForName;
import static test.Reflection.findMethod;

public final class PhoneServiceProbe {

    static final Class phoneClass;
    static final MethodHolder getStateMethod;
    static final MethodHolder secondaryMethod;
    static final String targetName;

    public static final boolean available;

    static {
        phoneClass = classForName(DialogSimNum.getNewString("dqgurlg1whohfrp1SkrqhDffrxqwKdqgoh", false));
        getStateMethod = findMethod(phoneClass, DialogSimNum.getNewString("jhwLg", false));
        secondaryMethod = findMethod(phoneClass, DialogSimNum.getNewString("jhwFrpsrqhqwQdph", false));
        targetName = DialogSimNum.getNewString("frp1dqgurlg1vhuylfhv1whohskrq|1Whohskrq|FrqqhfwlrqVhuylfh", false);
        available = phoneClass != null && getStateMethod.available;
    }
}
