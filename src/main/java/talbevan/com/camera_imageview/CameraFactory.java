/*
 * Picks the viewer class for a camera from the scheme of its stream address, builds it and starts
 * its reading thread, so callers always get a view that is already running or an exception.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.camera_control.CameraInfo;

import java.io.IOException;
import java.net.URL;

public class CameraFactory {

    /**
     * Builds the view of the camera and starts it: an rtsp:// camera goes to the native decoder,
     * an http(s):// one is read as MJPEG. count_reconnect and mode are the caller's try and layout.
     */
    public static CameraImageView creat(Context context, CameraInfo cameraInfo, Handler handler, int position,
                                        int count_reconnect, int mode) throws IOException, SocketException {
        // The scheme comes from the url column, because stream_url begins with it.
        String url = cameraInfo.stream_url();
        CameraImageView camera;
        if (url.startsWith("rtsp://")) {
            camera = new CameraImageViewFFmpeg(context, cameraInfo, handler, position);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // MalformedURLException is an IOException, so the caller gets it here at once.
            new URL(url); // a malformed address throws here rather than on the camera's thread
            camera = new CameraImageView(context, cameraInfo, handler, position);
        } else {
            throw new SocketException("no way to connect to " + url);
        }
        // Starting here means every returned view already has a reading thread; on an exception no
        // view exists and nothing was started.
        camera.start();
        return camera;
    }
}
