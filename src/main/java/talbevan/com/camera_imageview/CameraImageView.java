/*
 * Runs one thread per start(), which opens the MJPEG stream, splits it into JPEG parts, decodes
 * each one and passes it to on_frame. on_frame posts the bitmap to the main thread, compares a
 * 16x16 brightness grid with the previous frame to find motion, and appends the JPEG to the open
 * recording file. The thread field tells a thread whether it is still current: stop() or restart()
 * replace it, and the old thread then drops its frames and ends quietly. Recording state is shared
 * between the reading thread and callers such as stop_record, under record_lock. Subclasses reuse
 * on_frame and lost to feed frames from another source.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.util.FileUtils;
import talbevan.com.util.NetworkUtils;
import talbevan.com.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a camera's MJPEG stream, read over HTTP on a thread of its own. Each frame is compared
 * with the one before for motion, and written to the recording while there is one. The view tells
 * its handler, by messages whose data carry "position": 2 when the stream is lost, 13 on motion
 * while alerts are on, 10 when the recording reaches Utils.video_length.
 */
public class CameraImageView extends ImageView implements Runnable {

    /** Frames are compared on a grid of GRID x GRID pixels. */
    private static final int GRID = 16;
    /** How far a grid pixel's brightness must move to count as changed. */
    private static final int PIXEL_CHANGE = 40;
    /** The share of changed grid pixels, in tenths, that is motion. */
    private static final int MOTION_TENTHS = 1;

    protected final CameraInfo cameraInfo;
    private final Handler handler;
    private final int position;
    /**
     * Posts to the main thread, because only that thread may change the image.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The thread that reads the stream now, null while the camera is stopped; a thread that is no
     * longer it stops quietly.
     */
    protected volatile Thread thread;
    /**
     * The brightness grid of the previous frame; only the reading thread uses it.
     */
    private int[] last_grid;

    /**
     * Guards record, record_start and split_asked, which the reading thread and other callers both
     * touch.
     */
    private final Object record_lock = new Object();
    private OutputStream record;
    private long record_start;
    /**
     * Set after message 10 so that only one is sent per file; start_record clears it.
     */
    private boolean split_asked;

    public CameraImageView(Context context, CameraInfo cameraInfo, Handler handler, int position) {
        super(context);
        this.cameraInfo = cameraInfo;
        this.handler = handler;
        this.position = position;
    }

    public CameraInfo getCameraInfoView() {
        return cameraInfo;
    }

    public boolean is_stopped() {
        return thread == null;
    }

    public void start() {
        // Each start makes a new thread; any older one sees it is no longer current and stops at
        // its next check.
        thread = new Thread(this, "camera " + cameraInfo.NAME);
        thread.start();
    }

    public void stop() {
        // The reading thread is not interrupted: it notices only after its current read returns,
        // which the 10 s read timeout bounds.
        thread = null;
    }

    public void restart() {
        stop();
        // Because the old thread is no longer current when it ends, its lost() sends no message 2
        // for this restart.
        start();
    }

    protected boolean is_running() {
        return thread == Thread.currentThread();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // 10000 ms is both the connect and the read timeout, so a stream that stays silent for
            // 10 s ends with an IOException and then lost().
            connection = NetworkUtils.open(cameraInfo.stream_url(), cameraInfo.USER, cameraInfo.PASS, 10000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            byte[] jpeg;
            // is_running is checked before each read, so a stopped camera reads at most the frame
            // it was waiting for.
            while (is_running() && (jpeg = read_frame(in)) != null) {
                Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // A part that does not decode is skipped without ending the stream.
                if (frame != null) on_frame(frame, jpeg);
            }
        } catch (IOException e) {
            Utils.Log("camera " + cameraInfo.NAME + ": " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Reached both when the stream ends and after an IOException, so the handler hears of
        // either.
        lost();
    }

    /**
     * Called on the reading thread when its stream has ended: the camera is stopped, and the
     * handler gets message 2 unless the camera was stopped or restarted meanwhile.
     */
    protected void lost() {
        // A thread that is no longer current was stopped or replaced on purpose, so it neither
        // clears the field nor asks for a reconnect.
        if (!is_running()) return;
        // Set before the message, so is_stopped() is already true when the handler reacts to it.
        thread = null;
        send(2);
    }

    /**
     * The next part of a multipart stream: its headers up to the blank line, then as many bytes
     * as its Content-Length. Null when the stream ends.
     */
    private static byte[] read_frame(InputStream in) throws IOException {
        // -1 means no Content-Length has been seen yet in this part.
        int length = -1;
        String line;
        while ((line = read_line(in)) != null) {
            if (line.length() == 0) {
                // A blank line ends the headers only after a Content-Length; blank lines before
                // it, such as the gap before a boundary, are skipped.
                if (length >= 0) break;
                continue;
            }
            int colon = line.indexOf(':');
            // Header names are matched without case. For the lines "--frame", "Content-Type:
            // image/jpeg", "Content-Length: 5120" and a blank line, 5120 bytes are read next.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        // The stream ended before a complete header block.
        if (line == null) return null;
        // A length of 0 gives an empty array, which decodes to null and is skipped by run.
        byte[] jpeg = new byte[length];
        for (int read = 0, n; read < length; read += n) {
            // read may return fewer bytes than asked, so the loop goes on until the whole part is
            // in; an end of stream in the middle of it ends the stream.
            n = in.read(jpeg, read, length - read);
            if (n < 0) return null;
        }
        return jpeg;
    }

    private static String read_line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Bytes are read one by one, so none of the JPEG that follows is consumed; dropping '\r'
        // lets lines end in either CRLF or LF.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        // null only at the end of the stream with nothing read; a last line without '\n' is still
        // returned.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    /**
     * Shows the frame, checks it for motion and records it, unless the camera was stopped. jpeg
     * is the frame's JPEG when the stream gave one, or null to have it compressed for the
     * recording.
     */
    protected void on_frame(final Bitmap frame, byte[] jpeg) {
        // Drops frames that arrive after a stop or restart, from this class's thread or from a
        // subclass's source.
        if (!is_running()) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(frame);
            }
        });
        // Every frame is compared, so while motion lasts message 13 is sent for each moving frame.
        if (detect_motion(frame)) {
            if (Utils.alert_when_motion_detect) send(13);
            // Motion starts a file only when none is open; a running recording goes on.
            if (Utils.record_when_motion_detect && !IsRecording()) start_record();
        }
        synchronized (record_lock) {
            if (record == null) return;
            // The decoder's path passes null, so its frames are compressed here at quality 80, and
            // only while recording.
            if (jpeg == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                jpeg = out.toByteArray();
            }
            try {
                // The file is the JPEGs one after another, with no boundaries between them.
                record.write(jpeg);
            } catch (IOException e) {
                Utils.Log("record " + cameraInfo.NAME + ": " + e);
                // A failed write closes the file and leaves recording off until motion or a call
                // opens a new one.
                stop_record(false);
                return;
            }
            // Elapsed milliseconds are compared with Utils.video_length, so that value is read as
            // milliseconds.
            if (!split_asked && System.currentTimeMillis() - record_start >= Utils.video_length) {
                split_asked = true;
                send(10);
            }
        }
    }

    private boolean detect_motion(Bitmap frame) {
        // Scaling with filtering averages each cell, so noise in single pixels counts less.
        Bitmap small = Bitmap.createScaledBitmap(frame, GRID, GRID, true);
        int[] grid = new int[GRID * GRID];
        small.getPixels(grid, 0, GRID, 0, 0, GRID, GRID);
        int changed = 0;
        for (int i = 0; i < grid.length; i++) {
            int p = grid[i];
            // Rec. 601 luma weights give 0 to 255: white 0xFFFFFF gives 255000 / 1000 = 255.
            grid[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            if (last_grid != null && Math.abs(grid[i] - last_grid[i]) > PIXEL_CHANGE) changed++;
        }
        // With 256 grid pixels, motion needs changed * 10 >= 256, so at least 26 pixels must move
        // by more than 40; the first frame has nothing to compare with and is never motion.
        boolean motion = last_grid != null && changed * 10 >= grid.length * MOTION_TENTHS;
        // Each frame is compared with the one just before it, so slow changes may never pass the
        // threshold.
        last_grid = grid;
        return motion;
    }

    /**
     * Opens a new file under the record folder; nothing is recorded when there is no folder.
     */
    private void start_record() {
        // Called from the reading thread or from stop_record, both before taking the lock.
        File folder = FileUtils.getFolderRootRecord(Utils.MODE_RECORD);
        if (folder == null) return;
        // The time goes down to milliseconds, so two files of the same camera within one second
        // get different names; Locale.US keeps the digits ASCII.
        String name = cameraInfo.NAME + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mjpeg";
        synchronized (record_lock) {
            try {
                // If the file can't be opened, record keeps its value, which on both call paths is
                // null.
                record = new BufferedOutputStream(new FileOutputStream(new File(folder, name)));
                record_start = System.currentTimeMillis();
                split_asked = false;
            } catch (IOException e) {
                Utils.Log("record " + cameraInfo.NAME + ": " + e);
            }
        }
    }

    public boolean IsRecording() {
        synchronized (record_lock) {
            return record != null;
        }
    }

    /**
     * Closes the recording's file; go_on starts the next file at once.
     */
    public void stop_record(boolean go_on) {
        synchronized (record_lock) {
            if (record != null) {
                try {
                    record.close();
                } catch (IOException e) {
                    Utils.Log("record " + cameraInfo.NAME + ": " + e);
                }
                record = null;
            }
            // The next file is opened under the same lock, which Java lets start_record take
            // again, so no frame can be written between the two files; go_on opens a file even
            // when none was open.
            if (go_on) start_record();
        }
    }

    private void send(int what) {
        // obtainMessage sets the handler as the target, so sendMessage delivers it on that
        // handler's thread.
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        // position tells the receiving page which of its views sent the message.
        data.putInt("position", position);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
