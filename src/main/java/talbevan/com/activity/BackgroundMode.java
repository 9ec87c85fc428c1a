/*
 * Screen for choosing which cameras run in the background and for starting or stopping MyService.
 * It loads cameras from Utils.dbHelperCameraList and shows only the start or the stop button,
 * based on MyService.mRunning. Start and stop both swap the buttons and reload the list, which is
 * enabled only while the service is stopped. The page publishes handler_BG through HandlerUtil for
 * a stopped service (15) or a close request (16).
 */
package talbevan.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.Object.Item_Camera;
import talbevan.com.adapter.Adapter_Item_Camera_Run_backgroud;
import talbevan.com.util.HandlerUtil;
import talbevan.com.util.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

import service.MyService;

public class BackgroundMode extends Activity {

    public static String STARTFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.startforeground";
    String msg = "Android : ";
    private ArrayList<Item_Camera> List_camera;
    private Adapter_Item_Camera_Run_backgroud Adapter;
    private ListView list_viewcamera;
    /**
     * Built with Handler(Callback), so it runs on the looper of the thread that constructs the
     * activity. Returning false lets Handler's own handleMessage run after the callback.
     */
    private final Handler handler_BG = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // service stopped
                case 15:
                    // Mirrors stopService(View): shows start, hides stop, and reloads with the
                    // list enabled.
                    findViewById(R.id.startservice).setVisibility(View.VISIBLE);
                    findViewById(R.id.stopService).setVisibility(View.GONE);
                    refresh_list(true);
                    break;
                // close this page
                case 16:
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_camera_run_background);

        findViewById(R.id.btn_right).setVisibility(View.GONE);
        TextView tille_toolbar = findViewById(R.id.tille);
        tille_toolbar.setText(getString(R.string.backgroudmode));

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setting = new Intent(getApplicationContext(), Setting.class);
                startActivity(setting);
                finish();
            }
        });
        Log.d(msg, "The onCreate() event");

        // The adapter's enable flag starts as the inverse of MyService.mRunning, which matches
        // what refresh_list later sets.
        List_camera = Utils.dbHelperCameraList.get_list_camera_for_manage();
        list_viewcamera = findViewById(R.id.list);
        Adapter = new Adapter_Item_Camera_Run_backgroud(this,
                ipcamviewer.app.for_icam.R.layout.item_list_camera_run_background, List_camera, !MyService.mRunning);
        list_viewcamera.setAdapter(Adapter);

        if (MyService.mRunning) {
            findViewById(R.id.startservice).setVisibility(View.GONE);
        } else
            findViewById(R.id.stopService).setVisibility(View.GONE);

        // Registered after Adapter exists, because case 15 calls refresh_list, which uses Adapter.
        HandlerUtil.handler_PageBackGroundMode = handler_BG;

    }

    public void startService(View v) {
        // A null id list stops here with a toast and leaves the buttons and list unchanged.
        if (Utils.dbHelperCameraList.get_list_id_camera_run_bacground() == null) {
            Toast.makeText(this, getString(R.string.please_select_cameras_first), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        Intent startIntent = new Intent(this, MyService.class);
        startIntent.setAction(STARTFOREGROUND_ACTION);
        // The Intent argument selects Context.startService(Intent), not this View overload.
        startService(startIntent);

        findViewById(R.id.startservice).setVisibility(View.GONE);
        findViewById(R.id.stopService).setVisibility(View.VISIBLE);

        refresh_list(false);
    }

    public void stopService(View v) {
        // Likewise resolves to Context.stopService(Intent), whether or not the service was
        // running.
        stopService(new Intent(getBaseContext(), MyService.class));

        findViewById(R.id.startservice).setVisibility(View.VISIBLE);
        findViewById(R.id.stopService).setVisibility(View.GONE);

        refresh_list(true);

    }

    /**
     * Re-reads cameras from the database rather than reusing List_camera, then replaces the
     * adapter contents by clear and addAll. It sets the enable flag before notifying the view.
     */
    private void refresh_list(boolean CheckStatus) {

        Adapter.clear();
        List_camera = Utils.dbHelperCameraList.get_list_camera_for_manage();
        Adapter.addAll(List_camera);
        Adapter.setEnable(CheckStatus);
        Adapter.notifyDataSetChanged();


    }

    @Override
    protected void onDestroy() {
        // A closed page takes no more messages.
        if (HandlerUtil.handler_PageBackGroundMode == handler_BG) HandlerUtil.handler_PageBackGroundMode = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both reopen Setting and finish this page, as the left toolbar button does.
        // Returning true consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                startActivity(new Intent(getApplicationContext(), Setting.class));
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


}
