/*
 * Tests the native FFmpeg path: an RTSP camera run by MyService shows frames, plays sound and
 * reconnects, and FFmpegAudio is checked alone for decoding into an AudioTrack and a queue and for
 * its stop message. Sound is observed through ShadowAudioTrack, whose data listener copies every
 * written buffer into played. The listener is added before each test and removed after it, so
 * listeners from earlier tests don't keep writing.
 */
package talbevan.com.nativelibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import service.MyService;
import talbevan.com.Waits;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.camera_imageview.CameraImageViewFFmpeg;
import talbevan.com.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDecoderTest {

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> played.write(bytes, 0, bytes.length);

    @Before
    public void listen() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void rtspCameraShowsFramesPlaysSoundAndIsReconnected() throws Exception {
        // The camera is ticked straight in the database, so the service, built without an intent,
        // picks it up when it starts.
        int yard = (int) Utils.dbHelperCameraList.add_camera("Yard", "rtsp://localhost", 554, "", "", "/live?frames=30");
        Utils.dbHelperCameraList.set_run_background(yard, true);
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        final CameraImageView camera = ((List<CameraImageView>) ReflectionHelpers.getField(service.get(), "List_camera_run_background")).get(0);
        // An rtsp address yields the FFmpeg view.
        assertTrue(camera instanceof CameraImageViewFFmpeg);

        // Both a frame and some sound must arrive before the reconnect is checked.
        Waits.until(() -> camera.getDrawable() != null && played.size() > 0);
        // The current AudioTrack is kept so that a later track can be told apart from it.
        final FFmpegVideo video = ReflectionHelpers.getField(camera, "video");
        final AudioTrack first = ReflectionHelpers.getField(video, "track");
        Waits.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> "Connection lost Yard".equals(log.msg)));
        // Clearing the picture and waiting for a different track proves the stream was opened
        // again, not only that old frames remained.
        camera.setImageDrawable(null);
        Waits.until(() -> camera.getDrawable() != null && ReflectionHelpers.getField(video, "track") != first);
        // the sound of the lost stream is released when the new one starts
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());

        service.destroy();
        // Destroying the service stops the view.
        assertTrue(camera.is_stopped());
    }

    @Test
    public void decodedAudioReachesTheTrackAndTheQueue() {
        FFmpegAudio audio = new FFmpegAudio(RuntimeEnvironment.getApplication());
        // An 8 kHz mono 16-bit stream track with a 3200-byte buffer.
        audio.set_track(new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM));
        byte[] pcm = {1, 2, (byte) 0xAB, 4};
        // Decoding raw PCM writes it to the track and also queues it.
        audio.decode_raw_data(pcm, pcm.length);

        assertArrayEquals(pcm, played.toByteArray());
        assertEquals(1, audio.get_queue_size());
        // The first read takes the queued buffer; on the now empty queue the read gives a one-byte
        // zero array.
        assertArrayEquals(pcm, audio.getDecodedData());
        assertArrayEquals(new byte[]{0}, audio.getDecodedData());
        // bytesToHex writes two uppercase hex digits per byte, so 0xAB becomes AB.
        assertEquals("0102AB04", FFmpegAudio.bytesToHex(pcm));
    }

    @Test
    public void stopRtspSendsStopAudio() {
        final List<Message> messages = new ArrayList<>();
        // Messages are recycled after dispatch, so the callback keeps copies.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));
        FFmpegAudio audio = new FFmpegAudio(RuntimeEnvironment.getApplication());
        // No track here, only the handler that receives status messages.
        audio.set_track(null, handler);
        audio.stopRtsp();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        // stopRtsp sends what 8 with stop_audio under the message key.
        assertEquals(8, messages.get(0).what);
        assertEquals("stop_audio", messages.get(0).getData().getString("message"));
    }
}
