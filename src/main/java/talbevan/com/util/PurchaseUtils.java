/*
 * Holds the purchase state and key in static fields that the rest of the app reads; Init_purchased
 * takes the state from AppStore for one sku, and set_is_purchase marks the app purchased outright.
 */
package talbevan.com.util;

import android.content.Context;

import stubs.AppStore;

/**
 * The purchase state of the app. Paid variants are purchased; the others are purchased only when
 * the app store says that their full-version item is owned.
 */
public class PurchaseUtils {

    public static boolean is_purchased = false;
    public static String license_key;

    /**
     * For the variants that are sold paid.
     */
    public static void set_is_purchase(Context context) {
        is_purchased = true;
    }

    public static void Init_purchased(String sku) {
        // Replaces any earlier value, including one from set_is_purchase.
        is_purchased = AppStore.isOwned(sku);
    }

    public static void set_key(String key) {
        license_key = key;
    }
}
