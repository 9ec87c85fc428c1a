/*
 * Checks the Foscam HD commands and the file, folder and ads helpers of the util package. Command
 * tests send CGI requests to a local camera server whose public fields show what was set, so each
 * command is checked both in its return value and in the server. Cameras are added to the app's
 * database to get a CameraInfo. The ads test changes PACKAGE_NAME, so it is put back after each
 * test.
 */
package talbevan.com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.IpCamera;
import talbevan.com.activity.Ads;
import talbevan.com.camera_control.CameraInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraCommandsTest {

    private IpCamera camera;

    @Before
    public void startCamera() throws Exception {
        // The password holds & and a space, which the server must get back after decoding the
        // query; a still picture is enough here.
        camera = new IpCamera(0, "admin", "p&ss word", 0, false);
    }

    @After
    public void stopCamera() {
        camera.stop();
        Utils.PACKAGE_NAME = "ipcamviewer.app.for_icam";
    }

    private CameraInfo info(int port, String pass) {
        // Each call adds a new camera row with this port and password and an empty path.
        return new CameraInfo((int) Utils.dbHelperCameraList.add_camera("Cam", "http://localhost", port, "admin", pass, ""));
    }

    @Test
    public void subStreamIsSwitchedToMjpeg() {
        // The returned type is the one the camera reported before the switch: 0 the first time,
        // after which the server holds 1, so the next call reports 1.
        assertEquals("0", FoscamHdUtils.set_sub_streamtype(info(camera.port(), "p&ss word")));
        assertEquals(1, camera.subStreamFormat);
        assertEquals("1", FoscamHdUtils.set_sub_streamtype(info(camera.port(), "p&ss word")));
    }

    @Test
    public void subStreamGivesNullOnWrongCredentialsOrNoCamera() {
        // The server answers -2 to a wrong password, so the method gives null and the format stays
        // 0; a closed port also gives null.
        assertNull(FoscamHdUtils.set_sub_streamtype(info(camera.port(), "wrong")));
        assertEquals(0, camera.subStreamFormat);
        int port = camera.port();
        camera.stop();
        assertNull(FoscamHdUtils.set_sub_streamtype(info(port, "p&ss word")));
    }

    @Test
    public void snapshotQualityIsSetLow() {
        FoscamHdUtils.set_snap_quality_low(info(camera.port(), "p&ss word"));
        // The server records 2 as the snapshot quality.
        assertEquals(2, camera.snapPicQuality);
    }

    @Test
    public void adsIdsFollowTheBrandAndPackage() {
        // The app id follows the brand chosen by Init_App, the full-screen unit also follows
        // PACKAGE_NAME, and IP_CAM_VIEWER switches to the lite ids.
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX~ICAM_APP", Ads.getAppID());
        Utils.Init_App(Utils.CAMVIEWER_1BRAND_FULL, 92, null, true);
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX~FOSCAM_APP", Ads.getAppID());
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/FOSCAM_MATRIX", Ads.getAdsUnitID_Matrix());
        Utils.PACKAGE_NAME = "talbevan.com.foscam";
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/TALBEVAN_FOSCAM_FULL", Ads.getAdsUnitID_Full());
        Utils.Init_App(Utils.IP_CAM_VIEWER, 92, null, true);
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX~TALBEVAN_LITE_APP", Ads.getAppID());
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/TALBEVAN_LITE_MATRIX", Ads.getAdsUnitID_Matrix());
    }

    @Test
    public void foldersNeedMountedStorage() {
        // Without mounted storage the record and app folders are null, while the thumbnail folder
        // is still made.
        assertNull(FileUtils.getFolderRootRecord(1));
        assertNull(FileUtils.getAppFolder());
        assertTrue(new File(FileUtils.get_thumb_folder()).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File videos = FileUtils.getFolderRootRecord(1);
        // Mode 1 gives iCam/Videos under the external storage root, created by the call.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "iCam/Videos"), videos);
        assertTrue(videos.isDirectory());
        // the old Record folder is returned only once it exists
        assertNull(FileUtils.getFolderRootRecord(0));
        assertTrue(FileUtils.getFolderRootRecord(0).isDirectory());
    }

    @Test
    public void filesAreCopiedAndMoved() throws Exception {
        File folder = new File(FileUtils.get_thumb_folder());
        File source = new File(folder, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[3000]);
        }
        File copy = new File(folder, "b.jpg");
        // copyFile returns true and copies all 3000 bytes.
        assertTrue(FileUtils.copyFile(source, copy));
        assertEquals(3000, copy.length());

        File moved = new File(folder, "c.jpg");
        // A move returns true and removes the file it moved from.
        assertTrue(FileUtils.moveFile(copy, moved));
        assertFalse(copy.exists());
        assertEquals(3000, Files.size(moved.toPath()));
        // Moving into a folder that doesn't exist gives false and leaves the source in place.
        assertFalse(FileUtils.moveFile(source, new File(folder, "missing/d.jpg")));
        assertTrue(source.exists());
    }
}
