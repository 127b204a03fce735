package test;

import java.lang.reflect.Constructor;

/**
 * Wraps a reflected constructor; a null constructor yields a holder whose available flag is false.
 */
public class ConstructorHolder {

    /**
     * The constructor wrapped by the holder.
     */
    public final Constructor constructor;

    /**
     * Gets state of the constructor availability.
     */
    public final boolean available;

    /**
     * Initializes a new instance of the ConstructorHolder class.
     * @param constructor The constructor to wrap.
     */
    public ConstructorHolder(Constructor constructor) {
        this.constructor = constructor;
        // Callers must check available before using constructor, since it may be null.
        this.available = constructor != null;

        if (constructor != null)
            constructor.setAccessible(true);
    }
}
