/*
 * Loads one camera's row from the camera list when constructed and copies its columns into public
 * fields, which the viewers use to build the stream address and the basic-auth header.
 */
package talbevan.com.camera_control;

import android.content.ContentValues;

import talbevan.com.util.Utils;

/**
 * A camera of the camera list, read by its id.
 */
public class CameraInfo {

    public int ID;
    public String NAME;
    public String URL;
    public int PORT;
    public String USER;
    public String PASS;
    public String PATH;

    public CameraInfo(int id) {
        // The id must exist: get_camera returns null for an unknown id, and the reads below would
        // then fail.
        ContentValues row = Utils.dbHelperCameraList.get_camera(id);
        ID = id;
        NAME = row.getAsString("name");
        URL = row.getAsString("url");
        // The port column is NOT NULL, so the value here can be unboxed.
        PORT = row.getAsInteger("port");
        USER = row.getAsString("user");
        PASS = row.getAsString("pass");
        // A missing path becomes empty, so stream_url never holds the text null.
        PATH = row.getAsString("path") == null ? "" : row.getAsString("path");
    }

    /**
     * The address of the camera's stream: URL:PORT followed by the path.
     */
    public String stream_url() {
        return URL + ":" + PORT + PATH;
    }
}
