/*
 * Bridges a native stream player: native methods open and play a stream, and the Java methods
 * forward events to the attached CameraImageViewFFmpeg and feed decoded PCM into an AudioTrack.
 * _StartAudio builds and starts the track before enabling native audio, and _StopAudio reverses
 * that order; didReceivedPcmData relies on a track existing in between.
 */
package talbevan.com.nativelibs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import talbevan.com.camera_imageview.CameraImageViewFFmpeg;

import java.nio.ByteBuffer;

public class FFmpegVideo {

    public native void CreatContext(int fps);

    public native int naInit(String url, int forceTCP);

    public native int naSetup(ByteBuffer bb, int width, int height);

    public native void naGetVideoFrameLoop();

    public native void naGetAudioFrameLoop();

    public native void naPlay();

    public native void naStop();

    public native int naGetVideoFrame();

    public native int[] naGetVideoRes();

    public native int naGetFrameRate();

    public native void StartAudio();

    public native void StopAudio();

    private int cdata;

    AudioTrack track;

    CameraImageViewFFmpeg cameraImageView;

    public void set_track(AudioTrack track) {
        this.track = track;
    }

    public void set_ImageViewCam(CameraImageViewFFmpeg cameraImageView) {
        this.cameraImageView = cameraImageView;
    }

    /**
     * Leaves the native context uncreated; only the fps constructor calls CreatContext.
     */
    public FFmpegVideo() {

    }

    public FFmpegVideo(int fps) {
        CreatContext(fps);

    }

    /**
     * These three forwarders do nothing until set_ImageViewCam has supplied a view.
     */
    public void set_bit_map() {
        if (cameraImageView != null)
            cameraImageView.setImage_ffmpeg();
    }

    public void stop_from_native() {
        if (cameraImageView != null)
            cameraImageView.stop_may_reconnect();
    }

    public void Enable_Audio() {
        if (cameraImageView != null)
            cameraImageView.Enable_Audio();
    }

    public void didReceivedPcmData(byte[] bytes, int len) {
        if (len == 0)
            return;
        track.write(bytes, 0, len);
    }

    /**
     * Native audio stops first, then the track is paused so that flush drops queued PCM before the
     * track stops.
     */
    public void _StopAudio() {
        StopAudio();
        track.pause();
        track.flush();
        // The stopped track is kept until the next _StartAudio releases it.
        track.stop();
    }

    /**
     * The track is created and playing before native audio starts, so the first PCM written has a
     * sink. The track of an earlier start is released first.
     */
    public void _StartAudio() {
        if (track != null) track.release();
        // 8000 Hz mono 16-bit PCM is two bytes per sample, 16000 bytes per second; the track
        // buffer is the platform minimum for that format.
        int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(
                AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO
                , AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        track.play();
        StartAudio();
    }

}
