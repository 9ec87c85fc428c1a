/*
 * Owns the camera table in camera_list.db: open() must run first, because every other method uses
 * the database it sets. Rows are added with run_background at its default 0, which
 * set_run_background changes. The list of all cameras feeds the management page, the ids of the
 * marked ones feed the background cameras, and get_camera returns a whole row for CameraInfo.
 */
package talbevan.com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talbevan.com.Object.Item_Camera;

import java.util.ArrayList;

/**
 * The user's cameras. A camera's address is "http://host" or "rtsp://host", its port apart, and
 * path is what follows the port in the stream's URL.
 */
public class CameraListDatabase {

    private static final String DB_NAME = "camera_list.db";
    private static final String TABLE = "camera";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public CameraListDatabase(Context context) {
        // Version 1 with an empty onUpgrade: a later schema change has to add its own steps here.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids of deleted cameras from being given out again, so a
                // stored id never points at another camera.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                        + " url TEXT NOT NULL, port INTEGER NOT NULL, user TEXT, pass TEXT, path TEXT,"
                        + " run_background INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // Creates the file and table on first use; until this runs, database is null.
        database = helper.getWritableDatabase();
    }

    public long add_camera(String name, String url, int port, String user, String pass, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        values.put("port", port);
        values.put("user", user);
        values.put("pass", pass);
        values.put("path", path);
        // SQLite's insert returns the new row id, or -1 when the row could not be inserted, for
        // example with a null name.
        return database.insert(TABLE, null, values);
    }

    /**
     * The ids of the cameras marked to run in the background, or null when none is marked.
     */
    public int[] get_list_id_camera_run_bacground() {
        // The bound text "1" is compared with an INTEGER column, so SQLite converts it to the
        // number 1 and marked rows match.
        Cursor cursor = database.rawQuery("SELECT id FROM " + TABLE + " WHERE run_background = ? ORDER BY id", new String[]{"1"});
        try {
            // Callers get null instead of an empty array when no camera is marked.
            if (cursor.getCount() == 0) return null;
            int[] ids = new int[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getInt(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }

    public ArrayList<Item_Camera> get_list_camera_for_manage() {
        ArrayList<Item_Camera> cameras = new ArrayList<Item_Camera>();
        Cursor cursor = database.rawQuery("SELECT id, name, run_background FROM " + TABLE + " ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                // Any value other than 1 reads as not marked.
                cameras.add(new Item_Camera(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) == 1));
            }
        } finally {
            cursor.close();
        }
        return cameras;
    }

    public void set_run_background(int id, boolean run_background) {
        ContentValues values = new ContentValues();
        values.put("run_background", run_background ? 1 : 0);
        // An unknown id updates no row and raises no error.
        database.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The camera's row by column name, or null when there is no camera of that id.
     */
    public ContentValues get_camera(int id) {
        // SELECT * makes the keys the column names: id, name, url, port, user, pass, path and
        // run_background.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE + " WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            if (!cursor.moveToFirst()) return null;
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        } finally {
            cursor.close();
        }
    }
}
