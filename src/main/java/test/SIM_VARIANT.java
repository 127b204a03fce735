package test;

/**
 * Order matters if ordinal values are stored; SIM1 and SIM2 likely map to indices 0 and 1.
 */
public enum SIM_VARIANT {
    /**
     * Represents the first SIM.
     */
    SIM1,
    /**
     * Represents the second SIM.
     */
    SIM2,
    /**
     * Represents the third SIM.
     */
    SIM3,
    /**
     * Represents the default SIM.
     */
    SYSTEM,
    /**
     * Represents the dialog with SIM selection.
     */
    SIM_SELECT;
}
