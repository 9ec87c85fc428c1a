/*
 * Runs a chosen set of cameras in the background as an Android service, with an ongoing
 * notification whose stop action sends a stop intent back to this same service. On a start command
 * it reads the background camera ids from the camera-list database and builds one CameraImageView
 * per id through CameraFactory. Each camera gets handler_service_mode, so camera events come back
 * as messages. That handler, also published in HandlerUtil.handler_service by onCreate, restarts
 * or stops cameras by position or id and raises a motion alert. onDestroy ends recording and
 * streaming on every built camera, and the static mRunning flag tells whether the service is live.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.Object.Camera_for_list;
import talbevan.com.activity.Hint_at_Start;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class MyService extends Service {

    public MyService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it is driven only by start
        // commands.
        return null;
    }

    private ArrayList<Camera_for_list> ListCameraShort = null;
    // Empty until a start command fills it, so a service that only gets the stop action can be
    // destroyed.
    private ArrayList<CameraImageView> List_camera_run_background = new ArrayList<>();
    /**
     * Stays 0 in this class, so each camera is created with 1 as its reconnect argument.
     */
    private int count_reconnect = 0;
    private CameraImageView ImageView;
    private CameraInfo camera_view_in_service;
    /**
     * Allows at most one motion alert per second or so: case 13 sets it, and a helper thread
     * clears it 1000 ms later.
     */
    private boolean alarm = false;
    /**
     * Static so other classes can read it. It is set on each start command and cleared in
     * onDestroy, and do_reconnect restarts a camera only while it is true.
     */
    public static boolean mRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so the handler is published before any camera
        // is built with it.
        HandlerUtil.handler_service = handler_service_mode;
    }

    private final String ACTION_STOP_SERVICE = "StopService";
    /**
     * The same id is used to post and to cancel, so repeated start commands replace one
     * notification instead of stacking new ones.
     */
    private final int NOTIFCATION_ID_FOR_STOP_SERVICE = 1111111111;
    private File folder_record = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fetched here, not in onCreate; both branches and onDestroy use it.
        if(mNotifyMgr == null) mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A null intent, which the system passes when it restarts a sticky service, takes the
        // start branch.
        if (intent != null && ACTION_STOP_SERVICE.equals(intent.getAction())) {
            Utils.Log("called to cancel service");
            mNotifyMgr.cancel(NOTIFCATION_ID_FOR_STOP_SERVICE);
            stopSelf();
            // Tells HandlerUtil.handler_PageBackGroundMode, with what 15, that the service is
            // stopping.
            HandlerUtil.sendMessage(HandlerUtil.handler_PageBackGroundMode, 15);

            // START_NOT_STICKY keeps the system from recreating the service after the user stops
            // it.
            return START_NOT_STICKY;
        }
        else {
            /////////////// Notification////////////////////
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(getString(R.string.running_in_the_background));
            mBuilder.setContentText(getString(R.string.press_below_button_to_stop));
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setSmallIcon(R.drawable.ic_play_circle_outline_white_24dp);

            Intent stopIntent = new Intent(this, MyService.class);
            stopIntent.setAction(ACTION_STOP_SERVICE);

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this intent, so only the
            // newest stop action is live.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(R.drawable.ic_stop_black_24dp, getString(R.string.stop), pendingIntent);

            mNotifyMgr.notify(NOTIFCATION_ID_FOR_STOP_SERVICE, mBuilder.build());

            mRunning = true;

            Toast.makeText(this,getString(R.string.start_running_in_the_background), Toast.LENGTH_LONG).show();

            // The loop below rewrites this array in place, and get_pos reads it afterwards.
            list_id_camera_run_background = Utils.dbHelperCameraList.get_list_id_camera_run_bacground();

            nums_camera = list_id_camera_run_background.length;
            List_camera_run_background = new ArrayList<>();

            Utils.Log("abc " + nums_camera);
            // A camera whose creation throws is skipped and not added to List_camera_run_background.
            // The list's size is passed as the position, and the ids of the cameras that run move up,
            // so that a camera's position, list index and id index stay the same.
            for (int i = 0; i<nums_camera; i++) {
                try {
                    List_camera_run_background.add(CameraFactory.creat(getApplicationContext(), new CameraInfo(list_id_camera_run_background[i]),handler_service_mode, List_camera_run_background.size(), count_reconnect + 1, 6));
                    // Example: ids {5, 8, 9}, and camera 8 throws. Camera 5 gets position 0 and
                    // camera 9 gets position 1, so the array becomes {5, 9, 9}, and only its first
                    // two entries match list entries.
                    list_id_camera_run_background[List_camera_run_background.size() - 1] = list_id_camera_run_background[i];
                } catch (IOException ie) {
                    ie.printStackTrace();
                } catch (SocketException se) {
                    se.printStackTrace();
                }
            }

        }
        // With START_STICKY the system may recreate the service and call this method with a null
        // intent, which rebuilds the cameras from the database.
        return START_STICKY;
    }

    private NotificationManager mNotifyMgr;
    int nums_camera;

    /**
     * Messages carry "position" (an index into List_camera_run_background) and "id" (a camera id)
     * in their data Bundle; missing keys read as 0. Codes 10 and 2 use position, and codes 19 and
     * 18 turn the id into a position with get_pos.
     */
    private final Handler handler_service_mode = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int position = msg.getData().getInt("position");
            int id = msg.getData().getInt("id");

            switch (msg.what) {

                case 10:
                    // Stops recording on the camera at position, passing true; onDestroy passes
                    // false.
                    List_camera_run_background.get(position).stop_record(true);
                    break;

                case 2: {
                    Utils.Log("Connection lost " + List_camera_run_background.get(position).getCameraInfoView().NAME);
                    do_reconnect(position);
                    break;
                }

                case 13: {
                    if (!alarm) {
                        alarm = true;
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Intent contentIntent = new Intent(getApplicationContext(), Hint_at_Start.class);
                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Request code 0 with flags 0 reuses a matching PendingIntent if one
                        // exists.
                        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, 0);
                        Notification.Builder mBuilder =
                                new Notification.Builder(getApplicationContext())
                                        .setSmallIcon(R.drawable.ic_warning_black_24dp)
                                        .setContentTitle(getString(R.string.alert))
                                        .setContentText(getString(R.string.motion_is_detected))
                                        .setSound(soundUri)
                                        .setContentIntent(pi);

                        // Id 1 differs from NOTIFCATION_ID_FOR_STOP_SERVICE, so an alert never
                        // replaces the running notification, but a new alert replaces the last
                        // one.
                        mNotifyMgr.notify(1, mBuilder.build());
                        // The one-second wait runs on its own thread so that the handler's thread
                        // is never blocked.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                alarm = false;
                            }
                        }).start();
                    }
                    break;
                }
                case 19: {
                    int pos = get_pos(id);
                    do_reconnect(pos);
                    break;
                }
                case 18 : {
                    int pos = get_pos(id);
                    stop_camera(pos);
                }
            }
            return false;
        }
    });
    private int[] list_id_camera_run_background;

    private void do_reconnect(int position) {
        // Restarts only a camera that reports stopped, and only while the service is running, so a
        // live camera is never restarted.
        if (List_camera_run_background.get(position).is_stopped() && mRunning) List_camera_run_background.get(position).restart();
        Utils.Log("Start camera in background");
    }

    private void stop_camera(int pos) {
        // Skips a camera that already reports stopped.
        if(!List_camera_run_background.get(pos).is_stopped()) List_camera_run_background.get(pos).stop();
        Utils.Log("Stop camera in background");

    }

    @Override
    public void onDestroy() {
        for (CameraImageView cameraImageView : List_camera_run_background) {
            // Recording is stopped before the stream, for each camera that is recording.
            if (cameraImageView.IsRecording()) cameraImageView.stop_record(false);
            cameraImageView.stop();
        }
        // Drops pending camera messages so that none act on cameras that have just been stopped.
        handler_service_mode.removeCallbacksAndMessages(null);
        mRunning = false;
        Toast.makeText(this, getString(R.string.press_below_button_to_stop), Toast.LENGTH_LONG).show();
        mNotifyMgr.cancel(NOTIFCATION_ID_FOR_STOP_SERVICE);
        super.onDestroy();
    }

    // Index of the camera with the given id in the background list
    private int get_pos(int id) {
        int i = 0;

       // The id must appear in list_id_camera_run_background, because the loop ends only on a
       // match.
       while (list_id_camera_run_background[i] != id) {
           i++;
       }
        // Example: with the array {5, 9, 9} and id 9, returns 1.
        return i;
    }
}
