/*
 * Static facade over one SubscriptionService, connected when the class loads. Each accessor checks
 * available first and otherwise returns a neutral value: -1 for the slot or subscription id, false
 * for the flag and the multi-SIM test, and an empty array for the id list. The setters do nothing
 * in that case.
 */
package test;

public final class SubscriptionHelper {

    public static boolean available;
    private static SubscriptionService service;

    static {
        // When this branch is skipped or connect returns null, available stays false and service
        // stays null, so no accessor reaches it.
        if (SubscriptionService.serviceAvailable) {
            service = SubscriptionService.connect();
            available = service != null;
        }
    }

    public static int getSlotIndex(final long subId) {
        if (!available) return -1;
        return service.getSlotIndex(subId);
    }

    public static boolean getBooleanProperty() {
        return available && service.getBooleanValue();
    }

    public static void setBooleanProperty(final boolean value) {
        if (available)
            service.setEnabled(value);
    }

    public static boolean hasMultipleSims() {
        return available && service.getPhoneCount() > 1;
    }

    public static void setSubscriptionId(final long subId) {
        if (available)
            service.setSubscriptionId(subId);
    }

    public static long[] getSubscriptionIds() {
        return available ? service.getSubscriptionIds() : SubscriptionService.EMPTY_LONGS;
    }

    public static long getSubscriptionId() {
        if (!available) return -1L;
        return service.getSubscriptionId();
    }
}
