/*
 * Robolectric tests of the app's start path and global settings. The launcher hands over to
 * Setting, and Setting's checkboxes drive static motion flags in Utils. Init_App switches the
 * brand and purchase variant, and the camera database records which cameras run in the background.
 * All of these act on static state in Utils and its shared database, which the application
 * initialises, so the @After method restores the flags the tests change.
 */
package talbevan.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talbevan.com.database.CameraListDatabase;
import talbevan.com.util.PurchaseUtils;
import talbevan.com.util.Utils;

import libs.ipcam.cameraapp.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Utils.AMAZON_VERSION is set by the Amazon lite Init_App call below, so these statics go back
     * to false and later tests see the lite settings.
     */
    @After
    public void reset() {
        Utils.alert_when_motion_detect = false;
        Utils.record_when_motion_detect = false;
        Utils.AMAZON_VERSION = false;
    }

    @Test
    public void launcherReachesSettingWhichOpensBackgroundMode() {
        // Hint_at_Start starts Setting at once and finishes; its next started intent is passed to
        // buildActivity, so Setting is created from exactly what the launcher sent.
        Hint_at_Start hint = Robolectric.buildActivity(Hint_at_Start.class).setup().get();
        Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(hint).getNextStartedActivity()).setup().get();
        assertTrue(hint.isFinishing());

        // Only the target class of the intent sent by the background-mode button is checked.
        setting.findViewById(R.id.btn_background_mode).performClick();
        assertEquals(BackgroundMode.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesSetTheMotionFlags() {
        // Each click flips only its own flag: ticking alert leaves record off, and a second click
        // on alert turns it off again while record stays on.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        ((CheckBox) setting.findViewById(R.id.check_alert_when_motion_detect)).performClick();
        assertTrue(Utils.alert_when_motion_detect);
        assertFalse(Utils.record_when_motion_detect);
        ((CheckBox) setting.findViewById(R.id.check_record_when_motion_detect)).performClick();
        assertTrue(Utils.record_when_motion_detect);
        ((CheckBox) setting.findViewById(R.id.check_alert_when_motion_detect)).performClick();
        assertFalse(Utils.alert_when_motion_detect);
    }

    @Test
    public void initAppSetsTheVariant() {
        // as MyApplication started it: the iCam lite app, not bought
        assertEquals("iCam", Utils.AppName);
        assertEquals(Utils.APP_TYPE_ONE_BRAND, Utils.APP_TYPE);
        assertEquals(1, Utils.PUCHASED_TYPE);
        assertFalse(PurchaseUtils.is_purchased);

        // Init_App takes a variant constant and a brand number; here 92 gives Foscam, and the full
        // variant raises PUCHASED_TYPE to 3 and marks the app purchased.
        Utils.Init_App(Utils.CAMVIEWER_1BRAND_FULL, 92, null, true);
        assertEquals("Foscam", Utils.AppName);
        assertEquals(3, Utils.PUCHASED_TYPE);
        assertTrue(PurchaseUtils.is_purchased);

        // The Panasonic variant ends with Panasonic, brand id 33, and no purchase, though the same
        // 92 is passed as for Foscam above.
        Utils.Init_App(Utils.IP_CAM_VIEWER_PANASONIC, 92, null, true);
        assertEquals(33, Utils.App_Brand.id);
        assertEquals("Panasonic", Utils.AppName);
        assertFalse(PurchaseUtils.is_purchased);

        // Brand 81 gives D-Link; the Amazon lite variant gives PUCHASED_TYPE 2 and sets
        // AMAZON_VERSION, which reset() clears afterwards.
        Utils.Init_App(Utils.CAMVIEWER_1BRAND_AMAZON_LITE, 81, null, true);
        assertEquals("D-Link", Utils.AppName);
        assertEquals(2, Utils.PUCHASED_TYPE);
        assertTrue(Utils.AMAZON_VERSION);

        Utils.Init_App(Utils.CAMVIEWER_1BRAND_AMAZON_FULL, 92, null, true);
        assertEquals("Foscam", Utils.AppName);
        assertEquals(3, Utils.PUCHASED_TYPE);
    }

    @Test
    public void tickedCamerasAreListedByIdOrNull() {
        // add_camera returns a long id, cast to int here; both cameras go into the shared database
        // made at start-up.
        CameraListDatabase cameras = Utils.dbHelperCameraList;
        int door = (int) cameras.add_camera("Door", "http://localhost", 80, "admin", "", "/video.cgi");
        int yard = (int) cameras.add_camera("Yard", "rtsp://localhost", 554, "", "", "/live");
        // With nothing ticked the result is null, not an empty array, and it becomes null again
        // once the last tick is removed.
        assertNull(cameras.get_list_id_camera_run_bacground());

        cameras.set_run_background(yard, true);
        assertArrayEquals(new int[]{yard}, cameras.get_list_id_camera_run_bacground());
        cameras.set_run_background(door, true);
        // Door was added first and is listed first although yard was ticked first, so the order
        // follows the cameras, not the ticking.
        assertArrayEquals(new int[]{door, yard}, cameras.get_list_id_camera_run_bacground());
        cameras.set_run_background(door, false);
        cameras.set_run_background(yard, false);
        assertNull(cameras.get_list_id_camera_run_bacground());
    }
}
