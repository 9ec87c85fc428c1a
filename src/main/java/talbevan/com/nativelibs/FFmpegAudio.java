/*
 * Wraps a native audio library that decodes raw or RTSP audio and hands PCM back to Java. Decoded
 * chunks wait in a queue that getDecodedData drains, while didReceivedPcmData writes PCM straight
 * to the AudioTrack given through set_track. stopRtsp posts a stop message to the handler, so it
 * needs the two-argument set_track and a non-null context first.
 */
package talbevan.com.nativelibs;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import talbevan.com.util.HandlerUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import libs.ipcam.cameraapp.R;

public class FFmpegAudio {

    static {
        // Runs once when the class loads; every native method below fails to link without it.
        System.loadLibrary("audioffmpeg");
    }

    public native void CreatContext();

    public native int naInit(int a, int b, int c, int d);

    public native int naInitRtsp(String url);

    public native void getdata_from_native();

    public native void decode(ByteBuffer ptByteBuffer, int size);

    public native void playRtsp();

    public native void finish();

    public native void finish_rtsp();

    private int cdata;

    private Context context;

    boolean play = false;

    private AudioTrack track;

    private Handler handler;

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * One shared one-byte array is returned whenever the queue is empty, so getDecodedData never
     * returns null and callers must check length or get_queue_size instead.
     */
    byte[] default_byte = new byte[]{0};

    BlockingQueue<byte[]> q = new LinkedBlockingQueue<byte[]>();

    public byte[] getDecodedData() {

        if (q.size() > 0) {

            return q.poll();
        }

        return default_byte;
    }

    public int get_queue_size() {
        return q.size();
    }

    public void set_track(AudioTrack track) {
        this.track = track;
    }

    public void set_track(AudioTrack track, Handler handler) {
        this.track = track;
        this.handler = handler;
    }

    public FFmpegAudio(Context context) {
        this.context = context;
    }

    public void decode_raw_data(byte[] bytes, int len) {
        ByteBuffer buf = ByteBuffer.allocateDirect(len);

        // put throws BufferOverflowException when bytes is longer than len; the capacity, not the
        // buffer position, is what goes to the native decode as size.
        buf.put(bytes);

        if (buf == null) {
            Log.e("inbuffer null", "");
        }
        decode(buf, buf.capacity());


    }

    public void didReceivedPcmData(byte[] bytes, int len) {
        if (len == 0)
            return;
        Log.e("pcmLength", len + "");
        // Needs a track set through set_track before the first call.
        track.write(bytes, 0, len);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        // Each byte becomes two characters, high nibble first: byte -81 masks to 175, giving 'A'
        // then 'F'.
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public void stopRtsp() {
        // The message carries the stop_audio string with code 8 for the handler to act on.
        HandlerUtil.sendStringMessage(handler, context.getResources().getString(R.string.stop_audio), 8);
    }


}
