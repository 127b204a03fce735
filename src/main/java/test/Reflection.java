package test;

/**
 * Lookup helpers that return shared empty holders instead of null, so callers can test available
 * without null checks.
 */
public final class Reflection {

    /**
     * Shared unavailable holders returned when a lookup fails.
     */
    public static final MethodHolder NO_METHOD = new MethodHolder(null);
    public static final FieldHolder NO_FIELD = new FieldHolder(null);
    public static final ConstructorHolder NO_CONSTRUCTOR = new ConstructorHolder(null);

    /**
     * Tries to load type by full name.
     * @param name The full name of the type.
     * @return The type; or {@literal null} if type cannot be loaded.
     */
    public static Class classForName(final String name) {
        try {
            // Any failure, such as a missing class, yields null rather than an exception.
            return Class.forName(name);
        }
        catch (final Exception e) {
            return null;
        }
    }

    /**
     * Tries to find method.
     * @param type The type contains the method.
     * @param name The name of the method.
     * @param parameters The list of method parameters.
     * @return The wrapped reflected method.
     */
    public static MethodHolder findMethod(final Class type, final String name, final Class... parameters) {
        // A null type, as returned by a failed classForName, gives NO_METHOD.
        if (type != null)
            try {
                return new MethodHolder(type.getDeclaredMethod(name, parameters));
            }
            catch (final Exception e) {
                // getDeclaredMethod ignores inherited members, so one level of superclass is tried
                // next; deeper ancestors are not searched.
                try {
                    // Object has no superclass, so it stops here rather than calling
                    // getDeclaredMethod on null.
                    return type == null || type == Object.class ? NO_METHOD : new MethodHolder(type.getSuperclass().getDeclaredMethod(name, parameters));
                }
                catch (Exception ignored) {
                    return NO_METHOD;
                }
            }
        return NO_METHOD;
    }
}
