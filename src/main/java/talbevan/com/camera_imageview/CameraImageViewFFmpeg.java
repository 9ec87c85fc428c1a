/*
 * Replaces the HTTP reader with the native decoder: run() opens the stream, sizes a direct buffer
 * to the video and lets the decoder loop on the camera's thread. For each frame, the decoder is
 * handed this view and calls setImage_ffmpeg, which copies the buffer into a bitmap and hands it
 * to the shared on_frame path for display, motion and recording. stop() ends that loop, waits for
 * the thread and stops any sound.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.FFmpegVideo;

import java.nio.ByteBuffer;

/**
 * A camera whose rtsp:// stream the native decoder reads. The decoder's frame loop runs on the
 * camera's thread and calls back set_bit_map for each frame it has put in the buffer.
 */
public class CameraImageViewFFmpeg extends CameraImageView {

    static {
        System.loadLibrary("audioffmpeg");
    }

    private static final int FPS = 25;

    private final FFmpegVideo video;
    private ByteBuffer buffer;
    private int width;
    private int height;
    /**
     * volatile because Enable_Audio and stop may run on different threads.
     */
    private volatile boolean audio = false;

    public CameraImageViewFFmpeg(Context context, CameraInfo cameraInfo, Handler handler, int position) {
        super(context, cameraInfo, handler, position);
        video = new FFmpegVideo(FPS);
        // Gives the decoder this view, so it can call setImage_ffmpeg and stop_may_reconnect.
        video.set_ImageViewCam(this);
    }

    /**
     * A URL that the decoder refuses leaves the camera stopped, without asking for a reconnect.
     */
    @Override
    public void run() {
        if (video.naInit(cameraInfo.stream_url(), 1) < 0) {
            // Clears the field only when this thread is still current, and sends no message 2,
            // unlike lost().
            if (is_running()) super.stop();
            return;
        }
        int[] resolution = video.naGetVideoRes();
        width = resolution[0];
        height = resolution[1];
        // 4 bytes per pixel, to match ARGB_8888 in setImage_ffmpeg: 640 x 480 needs 1228800 bytes.
        buffer = ByteBuffer.allocateDirect(width * height * 4);
        video.naSetup(buffer, width, height);
        // Holds the camera's thread while the decoder delivers frames.
        video.naGetVideoFrameLoop();
    }

    /**
     * Ends the decoder's loop and waits for the camera's thread, then stops the sound.
     */
    @Override
    public void stop() {
        // Taken before super.stop clears the field, so the thread can still be joined.
        Thread old = thread;
        super.stop();
        video.naStop();
        if (old != null) {
            try {
                // Waits at most 2 s; restart() also runs this stop, so the old decoder loop has
                // usually ended before the new thread starts.
                old.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
        }
        if (audio) {
            audio = false;
            video._StopAudio();
        }
    }

    public void setImage_ffmpeg() {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's position, so it must start at 0 each frame.
        buffer.rewind();
        frame.copyPixelsFromBuffer(buffer);
        on_frame(frame, null);
    }

    public void stop_may_reconnect() {
        // lost() checks the calling thread, so this sends message 2 only when called on the
        // camera's current thread.
        lost();
    }

    public void Enable_Audio() {
        audio = true;
        video._StartAudio();
    }
}
