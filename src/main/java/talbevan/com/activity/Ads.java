/*
 * Picks the ad app id and the two kinds of ad unit id (Full and Matrix) that the running build
 * should use. All three getters follow the same rule. Only when Utils.APP_TYPE is
 * APP_TYPE_ONE_BRAND does Utils.App_Brand.id select a per-brand constant, and brand 92 is further
 * split by Utils.PACKAGE_NAME. Every other case returns the matching lite constant. The class
 * keeps no state and reads the Utils fields on each call, so their values at call time decide the
 * result.
 */
package talbevan.com.activity;

import talbevan.com.util.Utils;

public class Ads {

    /**
     * Full ad unit ids: one per listed brand, one for the talbevan.com.foscam package, and the
     * lite fallback. Only getAdsUnitID_Full reads them.
     */
    private static final String AxisAdsUnitID_Full = "ca-app-pub-XXXXXXXXXXXXXXXX/AXIS_FULL";
    private static final String DlinkAdsUnitID_Full = "ca-app-pub-XXXXXXXXXXXXXXXX/DLINK_FULL";
    private static final String FoscamAdsUnitID_Full = "ca-app-pub-XXXXXXXXXXXXXXXX/FOSCAM_FULL";
    private static final String talbevan_com_foscam_Full = "ca-app-pub-XXXXXXXXXXXXXXXX/TALBEVAN_FOSCAM_FULL";
    private static final String IcamAdsUnitID_Full = "ca-app-pub-XXXXXXXXXXXXXXXX/ICAM_FULL";
    private static final String TalbeVanLiteAdsUnitID_Full = "ca-app-pub-XXXXXXXXXXXXXXXX/TALBEVAN_LITE_FULL";

    /**
     * Matrix ad unit ids, laid out like the Full set and read only by getAdsUnitID_Matrix.
     */
    private static final String AxisAdsUnitID_Matrix = "ca-app-pub-XXXXXXXXXXXXXXXX/AXIS_MATRIX";
    private static final String DlinkAdsUnitID_Matrix = "ca-app-pub-XXXXXXXXXXXXXXXX/DLINK_MATRIX";
    private static final String FoscamAdsUnitID_Matrix = "ca-app-pub-XXXXXXXXXXXXXXXX/FOSCAM_MATRIX";
    private static final String talbevan_com_foscam_Matrix = "ca-app-pub-XXXXXXXXXXXXXXXX/TALBEVAN_FOSCAM_MATRIX";
    private static final String IcamAdsUnitID_Matrix = "ca-app-pub-XXXXXXXXXXXXXXXX/ICAM_MATRIX";
    private static final String TalbeVanLiteAdsUnitID_Matrix = "ca-app-pub-XXXXXXXXXXXXXXXX/TALBEVAN_LITE_MATRIX";

    /**
     * App ids in the same layout, read only by getAppID. They use a tilde separator where the unit
     * ids use a slash.
     */
    private static final String AxisAppID = "ca-app-pub-XXXXXXXXXXXXXXXX~AXIS_APP";
    private static final String DlinkAppID = "ca-app-pub-XXXXXXXXXXXXXXXX~DLINK_APP";
    private static final String FoscamAppID = "ca-app-pub-XXXXXXXXXXXXXXXX~FOSCAM_APP";
    private static final String talbevan_com_foscam_AppID = "ca-app-pub-XXXXXXXXXXXXXXXX~TALBEVAN_FOSCAM_APP";
    private static final String IcamAppID = "ca-app-pub-XXXXXXXXXXXXXXXX~ICAM_APP";
    private static final String TalbeVanLiteAppID = "ca-app-pub-XXXXXXXXXXXXXXXX~TALBEVAN_LITE_APP";


    // Brand ids: 32 Axis, 92 Foscam, 81 D-Link, 225 iCam; any other brand uses the generic ids
    public static String getAppID() {
        // Only one-brand apps use per-brand ids; every other app type falls back to the lite ids.
        if (Utils.APP_TYPE == Utils.APP_TYPE_ONE_BRAND) {
            switch (Utils.App_Brand.id) {
                case 32:
                    return AxisAppID;
                case 92:
                    // Brand 92 is split by package. The "talbevan.com.foscam" build gets its own
                    // ids, and every other Foscam package shares the Foscam ones. PACKAGE_NAME
                    // must be set before this runs, since equals is called on it.
                    if (Utils.PACKAGE_NAME.equals("talbevan.com.foscam")) {
                        return talbevan_com_foscam_AppID;
                    } else {
                        return FoscamAppID;
                    }
                case 81:
                    return DlinkAppID;
                case 225:
                    return IcamAppID;
                default:
                    return TalbeVanLiteAppID;
            }
        } else {
            return TalbeVanLiteAppID;
        }
    }

    /**
     * Follows the same branch order as getAppID but returns a Matrix unit id. For example, a
     * one-brand app with brand id 81 gets DlinkAdsUnitID_Matrix. An app of any other type with
     * brand id 81 takes the else branch and gets the lite id.
     */
    public static String getAdsUnitID_Matrix() {

        if (Utils.APP_TYPE == Utils.APP_TYPE_ONE_BRAND) {
            switch (Utils.App_Brand.id) {
                case 32:
                    return AxisAdsUnitID_Matrix;
                case 92:
                    // Uses the same package split as getAppID, so PACKAGE_NAME must be non-null
                    // here too.
                    if (Utils.PACKAGE_NAME.equals("talbevan.com.foscam")) {
                        return talbevan_com_foscam_Matrix;
                    } else {
                        return FoscamAdsUnitID_Matrix;
                    }
                case 81:
                    return DlinkAdsUnitID_Matrix;
                case 225:
                    return IcamAdsUnitID_Matrix;
                default:
                    return TalbeVanLiteAdsUnitID_Matrix;
            }
        } else {
            return TalbeVanLiteAdsUnitID_Matrix;
        }
    }

    /**
     * Full counterpart of getAdsUnitID_Matrix. A one-brand app with an unlisted brand id such as 5
     * reaches default and gets the lite Full id.
     */
    public static String getAdsUnitID_Full() {

        if (Utils.APP_TYPE == Utils.APP_TYPE_ONE_BRAND) {
            switch (Utils.App_Brand.id) {
                case 32:
                    return AxisAdsUnitID_Full;
                case 92:
                    if (Utils.PACKAGE_NAME.equals("talbevan.com.foscam")) {
                        return talbevan_com_foscam_Full;
                    } else {
                        return FoscamAdsUnitID_Full;
                    }
                case 81:
                    return DlinkAdsUnitID_Full;
                case 225:
                    return IcamAdsUnitID_Full;
                default:
                    return TalbeVanLiteAdsUnitID_Full;
            }
        } else {
            return TalbeVanLiteAdsUnitID_Full;
        }
    }

}
