/*
 * Answers false to every ownership query, whatever the sku.
 */
package stubs;

/**
 * Stand-in for the app store's in-app billing, which can't be had here: nothing is bought through
 * it, so every item is unpaid.
 */
public class AppStore {

    public static boolean isOwned(String sku) {
        return false;
    }
}
