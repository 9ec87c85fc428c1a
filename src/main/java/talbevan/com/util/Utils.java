/*
 * Holds app-wide settings and shared objects as static fields, plus the logging helpers and a
 * startup routine. Init_App needs context to be set first, because it builds both database helpers
 * from it. It opens the bundled database, picks the app name, brand, purchase setup and
 * PUCHASED_TYPE for the app_name variant, then sets DEBUG_MODE. Last it opens the camera-list
 * database that MyService reads background camera ids from, and creates the memory cache. Until
 * Init_App returns, dbHelper, dbHelperCameraList and memoryCache stay null.
 */
package talbevan.com.util;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import talbevan.com.Object.Brand;
import talbevan.com.cachebitmap.MemoryCache;
import talbevan.com.database.CameraListDatabase;
import talbevan.com.database.DataBaseHelper;

import java.io.IOException;

public class Utils {

    public static boolean Double_tab_to_zoom_mode = true;
    /**
     * Must be assigned before Init_App, which passes it to both database helpers and to
     * PurchaseUtils.set_is_purchase.
     */
    public static Context context;
    public static boolean STREAMING_VERSION = true;
    public static ImageView.ScaleType SCALE_TYPE = ImageView.ScaleType.FIT_XY;
    public static int MODE_RECORD = 1;
    public static int MODE = 4;
    public static int Theme_index = 1;
    public static final int MODE2 = 2;
    public static final int MODE4 = 4;
    public static final int MODE9 = 9;
    public static final int MODE6 = 6;
    public static final int FULL_APP = 3;
    public static final int GMAIL_ID = 0;
    public static final int LIVE_MAIL_ID = 1;
    /**
     * Starts equal to GMAIL_ID.
     */
    public static int MAIL_ID = 0;
    public static boolean show_label = true;
    public static boolean keep_screen = true;
    public static final long RECORD_ABLE_THRESHOLDS = 10;
    public static boolean isAudioOpenOrNot = false;
    public static boolean isTalkOpen = false;
    public static Handler mHandlerAudioFoscam;
    public static AudioRecord mAudioRecord = null;
    public static boolean isHaveAdmob = true;
    public static final int RECORD_JPEG = 0;
    public static final int RECORD_MPEG = 1;
    public static int video_length = 60000;
    public static boolean take_snapshot_when_motion_detect = false;
    public static boolean record_when_motion_detect = false;
    public static boolean sent_email_when_motion_detect = false;
    public static boolean alert_when_motion_detect = false;
    public static long last_time_send_email = 0;
    public static final boolean Test_Version = true;
    public static int group = 0;

    public static boolean auto_full_mode  = false;
    /**
     * True by default, so logging is on until Init_App replaces it with isTest.
     */
    public static boolean DEBUG_MODE = true;
    public static final int TALBEVAN_TEST = 0;
    public static final int TALBEVAN_FULL = 1;
    public static final int TALBEVAN_SHARED = 2;
    public static final int TALBEVAN_LITE = 3;
    public static final int CAMVIEWER_SUITE = 4;
    public static final int CAMVIEWER_1BRAND_LITE = 6;
    public static final int CAMVIEWER_1BRAND_FULL = 5;
    public static final int IP_CAM_VIEWER = 7;
    public static final int IP_CAM_VIEWER_PANASONIC = 8;
    public static final int IP_CAM_SOFT_AMAZON = 9;
    public static final int IP_CAM_SOFT_LITE_AMAZON = 10;
    public static final int CAMVIEWER_1BRAND_AMAZON_LITE = 11;
    public static final int CAMVIEWER_1BRAND_AMAZON_FULL = 12;

    public static DataBaseHelper dbHelper;
    public static CameraListDatabase dbHelperCameraList;
    public static final int DOWLOAD_FULL_VERSION = 4;
    public static final int INAPP_PURCHASE_ANDROID = 1;
    public static final int INAPP_PURCHASE_AMAZON = 2;
    public static MemoryCache memoryCache;
    public static final int APP_TYPE_ALL_BRAND = 1;
    public static final int APP_TYPE_ONE_BRAND = 2;
    public static final int APP_TALBEVAN = 1;
    public static final int APP_CAMVIEWER = 2;
    public static int APP_OF_PAGE = APP_TALBEVAN;
    /**
     * Stays 0 until Init_App matches a case, and an unmatched app_name leaves it 0.
     */
    public static int APP_TYPE;
    /**
     * Set only by the one-brand cases; null for all-brand variants.
     */
    public static Brand App_Brand;
    public static boolean AMAZON_VERSION = false;
    public static String AppName;
    /**
     * Keeps its earlier value (3 at first) when app_name matches no case.
     */
    public static int PUCHASED_TYPE = 3;
    public static String PACKAGE_NAME;

    /**
     * Writes at error level whatever the message's severity, so the output shows under error-level
     * log filters.
     */
    public static void Log(String TAG, String message) {
        if (DEBUG_MODE) {
            Log.e(TAG, message);
        }
    }

    /**
     * Uses the fixed tag "My App".
     */
    public static void Log(String message) {
        if (DEBUG_MODE) {
            Log.e("My App", message);
        }
    }

    /**
     * True on API level 11 and above.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }




    /**
     * BrandID is read only by the one-brand cases that look up a brand, key only by
     * CAMVIEWER_1BRAND_LITE, and isTest only for DEBUG_MODE.
     */
    public static void Init_App(int app_name, int BrandID, String key, boolean isTest) {
        dbHelper = new DataBaseHelper(context);
        try {
            dbHelper.CreateDataBase();
        } catch (IOException ioe) {
            // A failed create is fatal: the IOException becomes an Error, which a catch of
            // Exception does not stop.
            throw new Error("unable_to_create_database");
        }

        try {
            // A failed open is only printed, and setup goes on; the get_app_brand calls below then
            // read through dbHelper.
            dbHelper.openDataBase();

        } catch (IOException sqle) {
            sqle.printStackTrace();
        }

        // PUCHASED_TYPE by branch: 1 where a licence key is passed to set_key, 2 for the Amazon
        // lite variants, 3 where set_is_purchase is called, and 4 for TALBEVAN_TEST. For example,
        // IP_CAM_SOFT_LITE_AMAZON gives PUCHASED_TYPE 2 and AMAZON_VERSION true.
        switch (app_name) {
            case TALBEVAN_FULL : {
                AppName = "Talbevan";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                // Unlike the key-based variants, this one passes context and sets no key.
                PurchaseUtils.set_is_purchase(context);
                PUCHASED_TYPE = 3;
                break;
            }
            case TALBEVAN_TEST : {
                AppName = "TalbevanTest";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                PUCHASED_TYPE = 4;
                break;
            }
            case TALBEVAN_SHARED : {
                AppName = "Talbevan";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                PurchaseUtils.Init_purchased("fullversion");
                PurchaseUtils.set_key("YOUR_LICENSE_KEY_TALBEVAN_SHARED");
                PUCHASED_TYPE = 1;
                break;
            }

            case TALBEVAN_LITE : {
                AppName = "Talbevan";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                // This variant passes "full_version" with an underscore, where the other callers
                // pass "fullversion".
                PurchaseUtils.Init_purchased("full_version");
                PurchaseUtils.set_key("YOUR_LICENSE_KEY_TALBEVAN_LITE");
                PUCHASED_TYPE = 1;
                break;
            }
            case CAMVIEWER_SUITE : {
                AppName = "IpcamSuite";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                PurchaseUtils.Init_purchased("fullversion");
                PurchaseUtils.set_key("YOUR_LICENSE_KEY_IPCAMSUITE");
                PUCHASED_TYPE = 1;
                break;
            }
            case IP_CAM_VIEWER : {
                AppName = "Ipcamviewer";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                PurchaseUtils.Init_purchased("fullversion");
                PurchaseUtils.set_key("YOUR_LICENSE_KEY_IPCAMVIEWER");
                PUCHASED_TYPE = 1;
                break;
            }
            case CAMVIEWER_1BRAND_LITE : {
                APP_TYPE = APP_TYPE_ONE_BRAND;
                // The brand comes from the database by BrandID, and its name becomes AppName, so
                // the lookup must find a brand.
                App_Brand = dbHelper.get_app_brand(BrandID);
                AppName = App_Brand.name;
                PurchaseUtils.Init_purchased("fullversion");
                // The key comes from the caller, not from a fixed string.
                PurchaseUtils.set_key(key);
                PUCHASED_TYPE = 1;
                break;
            }

            case CAMVIEWER_1BRAND_FULL : {
                APP_TYPE = APP_TYPE_ONE_BRAND;
                App_Brand = dbHelper.get_app_brand(BrandID);
                AppName = App_Brand.name;
                PurchaseUtils.set_is_purchase(context);
                PUCHASED_TYPE = 3;
                break;
            }

            case IP_CAM_VIEWER_PANASONIC : {
                APP_TYPE = APP_TYPE_ONE_BRAND;
                PurchaseUtils.Init_purchased("fullversion");
                // Ignores BrandID and always looks up brand 33.
                App_Brand = dbHelper.get_app_brand(33);
                AppName = App_Brand.name;
                PurchaseUtils.set_key("YOUR_LICENSE_KEY_IPCAMVIEWER");
                PUCHASED_TYPE = 1;
                break;
            }
            case IP_CAM_SOFT_AMAZON: {
                AppName = "Talbevan";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                PurchaseUtils.set_is_purchase(context);
                // AMAZON_VERSION is set true in four cases and never reset here, so a later call
                // with another variant leaves it true.
                AMAZON_VERSION = true;
                PUCHASED_TYPE = 3;
                break;
            }
            // This variant and CAMVIEWER_1BRAND_AMAZON_LITE call no PurchaseUtils method.
            case IP_CAM_SOFT_LITE_AMAZON : {
                AppName = "Talbevan";
                APP_TYPE = APP_TYPE_ALL_BRAND;
                AMAZON_VERSION = true;
                PUCHASED_TYPE = 2;
                break;
            }
            case CAMVIEWER_1BRAND_AMAZON_LITE : {
                APP_TYPE = APP_TYPE_ONE_BRAND;
                App_Brand = dbHelper.get_app_brand(BrandID);
                AppName = App_Brand.name;
                AMAZON_VERSION = true;
                PUCHASED_TYPE = 2;
                break;
            }
            case CAMVIEWER_1BRAND_AMAZON_FULL : {
                APP_TYPE = APP_TYPE_ONE_BRAND;
                App_Brand = dbHelper.get_app_brand(BrandID);
                AppName = App_Brand.name;
                PurchaseUtils.set_is_purchase(context);
                AMAZON_VERSION = true;
                PUCHASED_TYPE = 3;
                break;
            }
        }

        // Logging is controlled by isTest, not by app_name. TALBEVAN_TEST with isTest false
        // therefore logs nothing after this point.
        DEBUG_MODE = isTest;
        // Opened last, so the camera list is ready once Init_App returns, and
        // MyService.onStartCommand reads from it.
        dbHelperCameraList = new CameraListDatabase(context);
        dbHelperCameraList.open();
        // Each call makes a new, empty cache and drops the one before.
        memoryCache = new MemoryCache();
    }
}
