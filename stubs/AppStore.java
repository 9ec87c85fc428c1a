package stubs;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing, which can't be had here. It owns nothing: every
 * item is unpaid unless a test itself calls own(sku).
 */
public class AppStore {

    private static final Set<String> owned = new HashSet<String>();

    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /**
     * For tests only: marks an item as bought.
     */
    public static synchronized void own(String sku) {
        owned.add(sku);
    }
}
