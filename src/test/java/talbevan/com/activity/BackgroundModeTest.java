/*
 * Drives the BackgroundMode page and the MyService it starts against a local camera server. Ticks
 * in the list pick cameras, and the start button sends a service intent that each test runs by
 * hand through a ServiceController. The page, notifications, motion alerts, recordings and
 * reconnects are then checked, with each CameraImageView reached by reading the service's private
 * list by reflection. Work done on other threads reaches the main looper only when it is idled, so
 * such checks go through Waits.until. @After stops the service, the server and the changed
 * statics.
 */
package talbevan.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import service.MyService;
import stubs.IpCamera;
import talbevan.com.Waits;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.util.FileUtils;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.File;
import java.util.List;

import libs.ipcam.cameraapp.R;

@RunWith(RobolectricTestRunner.class)
public class BackgroundModeTest {

    /**
     * Id of the service's ongoing notification, which carries the Stop action; notification()
     * gives null for it once the service has removed it.
     */
    private static final int SERVICE_NOTIFICATION = 1111111111;

    private IpCamera camera;
    private int door;
    private BackgroundMode page;
    private ServiceController<MyService> service;

    @Before
    public void openPage() throws Exception {
        // Port 0 lets the system pick a free port, frames 0 streams without end, and true makes
        // the picture change every ten frames, which gives motion detection something to see.
        camera = new IpCamera(0, "admin", "p@ss", 0, true);
        // Door and Garage point at the same server and credentials; Door, added first, is row 0.
        door = (int) Utils.dbHelperCameraList.add_camera("Door", "http://localhost", camera.port(), "admin", "p@ss", "/videostream.cgi");
        Utils.dbHelperCameraList.add_camera("Garage", "http://localhost", camera.port(), "admin", "p@ss", "/videostream.cgi");
        // The page is built only after the cameras exist, so its list starts with both rows.
        page = Robolectric.buildActivity(BackgroundMode.class).setup().get();
    }

    @After
    public void close() {
        // service is set only by tests that start one, so the running flag keeps this from
        // touching a service that never ran or was already destroyed.
        if (MyService.mRunning) service.destroy();
        camera.stop();
        Utils.alert_when_motion_detect = false;
        Utils.record_when_motion_detect = false;
        // Back to the value that the recording test shortens.
        Utils.video_length = 60000;
    }

    private CheckBox box(int row) {
        ListView list = page.findViewById(R.id.list);
        // A fresh row view is built from the adapter on every call, so the box shows the adapter's
        // current state, not a view kept from an earlier call.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.check_run_background);
    }

    /** Ticks the first camera, presses start and runs the service that the page asked for. */
    private CameraImageView startDoor() throws Exception {
        box(0).performClick();
        page.findViewById(R.id.startservice).performClick();
        // Robolectric only records the intent the page sent; nothing runs until it is passed to
        // buildService.
        Intent started = shadowOf(page).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1; only Door is ticked, so the service's list must hold exactly one
        // view.
        service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        List<CameraImageView> cameras = ReflectionHelpers.getField(service.get(), "List_camera_run_background");
        assertEquals(1, cameras.size());
        return cameras.get(0);
    }

    private Notification notification(int id) {
        // The shadow of the system NotificationManager gives null for an id that is not showing.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void ticksChooseTheCamerasWhileStopped() {
        assertEquals("Background mode", ((TextView) page.findViewById(R.id.tille)).getText().toString());
        // Two rows for the two cameras, and boxes are enabled while the service is stopped.
        assertEquals(2, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount());
        assertTrue(box(0).isEnabled());

        // Ticking writes to the database at once: the first id is Door's, and unticking leaves no
        // list at all.
        box(0).performClick();
        assertEquals(door, Utils.dbHelperCameraList.get_list_id_camera_run_bacground()[0]);
        box(0).performClick();
        assertNull(Utils.dbHelperCameraList.get_list_id_camera_run_bacground());

        // The left button goes back to Setting and closes this page.
        page.findViewById(R.id.btn_left).performClick();
        assertEquals(Setting.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void startWithNoCameraTickedStartsNothing() {
        // With nothing ticked the page only shows a toast, sends no service intent and keeps the
        // start button.
        page.findViewById(R.id.startservice).performClick();
        assertEquals("please select cameras first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedService());
        assertEquals(View.VISIBLE, page.findViewById(R.id.startservice).getVisibility());
    }

    @Test
    public void serviceRunsTheTickedCameraUntilStoppedFromThePage() throws Exception {
        final CameraImageView door = startDoor();
        // Once started, start is hidden, stop is shown and the ticks are locked.
        assertEquals(View.GONE, page.findViewById(R.id.startservice).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.stopService).getVisibility());
        assertFalse(box(0).isEnabled());

        Notification running = notification(SERVICE_NOTIFICATION);
        assertEquals("Running in the background", running.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop", running.actions[0].title.toString());
        // A frame from the camera server must be decoded and shown before stopping.
        Waits.until(() -> door.getDrawable() != null);

        // Stop only asks for the service to be stopped; the test then destroys it, as the system
        // would, which stops the view, removes the notification and unlocks the page.
        page.findViewById(R.id.stopService).performClick();
        assertEquals(MyService.class.getName(), shadowOf(page).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(door.is_stopped());
        assertNull(notification(SERVICE_NOTIFICATION));
        assertTrue(box(0).isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.startservice).getVisibility());
    }

    @Test
    public void notificationActionStopsTheServiceAndResetsThePage() throws Exception {
        startDoor();
        // The Stop action holds a PendingIntent; its saved intent is delivered as a second start
        // command, id 2, as tapping it would do.
        Intent stop = shadowOf(notification(SERVICE_NOTIFICATION).actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertNull(notification(SERVICE_NOTIFICATION));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The page learns of the stop through the main looper, hence the wait.
        Waits.until(() -> page.findViewById(R.id.startservice).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.stopService).getVisibility());
        assertTrue(box(0).isEnabled());
    }

    @Test
    public void motionAlertsWhenAlertsAreOn() throws Exception {
        Utils.alert_when_motion_detect = true;
        startDoor();
        // Motion alerts appear under notification id 1.
        Waits.until(() -> notification(1) != null);
        assertEquals("Motion is detected", notification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void motionRecordsInFilesSplitAtTheVideoLength() throws Exception {
        // Recording needs mounted external storage; without it the record folder is null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Utils.record_when_motion_detect = true;
        // A 300 ms video length splits the recording quickly, so three files mean at least two
        // splits.
        Utils.video_length = 300;
        CameraImageView door = startDoor();
        final File folder = FileUtils.getFolderRootRecord(Utils.MODE_RECORD);
        Waits.until(() -> folder.list().length >= 3);
        assertTrue(door.IsRecording());

        // Destroying the service ends the recording.
        service.destroy();
        assertFalse(door.IsRecording());
        // the last file may have been opened just before the stop
        assertTrue(folder.listFiles(file -> file.length() > 0).length >= 2);
    }

    @Test
    public void lostStreamIsRestartedAndMessagesRestartOrStopByCameraId() throws Exception {
        camera.stop();
        // This server ends each stream after five frames, so the view loses it and has to
        // reconnect.
        camera = new IpCamera(0, "admin", "p@ss", 5, true);
        // The ftp address can't be made into a view, so the service skips it and Short is its only
        // entry, at index 0.
        Utils.dbHelperCameraList.add_camera("Broken", "ftp://localhost", camera.port(), "admin", "p@ss", "/videostream.cgi");
        int id = (int) Utils.dbHelperCameraList.add_camera("Short", "http://localhost", camera.port(), "admin", "p@ss", "/videostream.cgi");
        // a camera that can't be made is skipped, and the short one runs
        page = Robolectric.buildActivity(BackgroundMode.class).setup().get();
        // Rows are in the order added: Door, Garage, Broken, Short.
        box(2).performClick();
        box(3).performClick();
        page.findViewById(R.id.startservice).performClick();
        service = Robolectric.buildService(MyService.class, shadowOf(page).getNextStartedService()).create().startCommand(0, 1);
        final CameraImageView shortCamera = ((List<CameraImageView>) ReflectionHelpers.getField(service.get(), "List_camera_run_background")).get(0);

        // The view logs this line when its stream ends.
        Waits.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> "Connection lost Short".equals(log.msg)));
        // With the picture cleared, a new one can only come from a reconnected stream.
        shortCamera.setImageDrawable(null);
        Waits.until(() -> shortCamera.getDrawable() != null);

        shortCamera.stop();
        // Message 19 with this camera's id restarts the stopped view, and 18 stops it again;
        // idling the looper delivers the stop before the check.
        sendWithId(19, id);
        Waits.until(() -> !shortCamera.is_stopped());
        sendWithId(18, id);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shortCamera.is_stopped());
    }

    private static void sendWithId(int what, int id) {
        // Messages go to the service's handler, with the camera id in the data bundle.
        Message message = Message.obtain(HandlerUtil.handler_service, what);
        Bundle data = new Bundle();
        data.putInt("id", id);
        message.setData(data);
        message.sendToTarget();
    }

    @Test
    public void stopActionOnANewServiceStopsIt() {
        // A service whose first command is the StopService action stops itself at once, and
        // destroying it clears the running flag.
        Intent stop = new Intent(page, MyService.class).setAction("StopService");
        ServiceController<MyService> fresh = Robolectric.buildService(MyService.class, stop).create().startCommand(0, 1);
        assertTrue(shadowOf(fresh.get()).isStoppedBySelf());
        fresh.destroy();
        assertFalse(MyService.mRunning);
    }
}
