package test;

import java.lang.reflect.Field;

/**
 * Represents the class field.
 */
public class FieldHolder {

    /**
     * The field wrapped by the holder.
     */
    public final Field field;

    /**
     * Gets the value which indicates whether the field is available.
     */
    public final boolean available;

    /**
     * Initalizes a new field holder.
     * @param field The field to wrap.
     */
    public FieldHolder(final Field field) {
        // A null field is allowed and marks the holder unavailable.
        this.field = field;
        this.available = field != null;

        // Access checks are lifted so private fields can be read and written.
        if (field != null)
            field.setAccessible(true);
    }
}
