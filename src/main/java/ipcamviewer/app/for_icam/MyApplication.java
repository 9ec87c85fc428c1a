/*
 * Runs once per process, before any activity or service is created, filling the static fields of
 * Utils and then configuring the app through Utils.Init_App.
 */
package ipcamviewer.app.for_icam;

import android.app.Application;

import talbevan.com.util.Utils;

/**
 * The app's start: sets the shared context and runs Init_App before any page or the background
 * service, which reads Utils.dbHelperCameraList even when the system restarts it alone.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // These are set before Init_App is called, so anything reached from it sees this
        // application's context and package.
        Utils.context = getApplicationContext();
        Utils.PACKAGE_NAME = getPackageName();
        // The iCam one-brand lite app: its purchase check stays in force.
        Utils.Init_App(Utils.CAMVIEWER_1BRAND_LITE, 225, "YOUR_LICENSE_KEY_ICAM_LITE", Utils.Test_Version);
    }
}
