/*
 * Builds the read-only brand database from an SQL script in the assets and reads brands from it.
 * CreateDataBase must run before openDataBase, which fails on a missing file, and openDataBase
 * before get_app_brand, which uses the database it opens.
 */
package talbevan.com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import talbevan.com.Object.Brand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The brand database, made once from the SQL file shipped in the assets.
 */
public class DataBaseHelper {

    private static final String DB_NAME = "brand.db";
    private static final String DB_SQL = "brand.sql";

    private final Context context;
    private SQLiteDatabase database;

    public DataBaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the database exists; a database that can't be made is removed again.
     */
    public void CreateDataBase() throws IOException {
        File file = context.getDatabasePath(DB_NAME);
        // Once the file exists the script is not run again, so a changed script reaches only new
        // installs.
        if (file.exists()) return;
        // The asset is read before any file is created, so a missing asset leaves nothing behind.
        String sql = read_asset(DB_SQL);
        // The databases folder may not exist before the first database is made.
        file.getParentFile().mkdirs();
        boolean created = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // One transaction makes the script all or nothing.
            db.beginTransaction();
            // Statements are split at every ';', so the script must not hold a semicolon inside a
            // statement's text; the empty piece after the last ';' is skipped.
            for (String statement : sql.split(";")) {
                if (statement.trim().length() > 0) db.execSQL(statement);
            }
            db.setTransactionSuccessful();
            created = true;
        } catch (SQLException e) {
            throw new IOException("unable to create " + DB_NAME, e);
        } finally {
            if (db != null) {
                // Ending a transaction that was never marked successful rolls it back.
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
            // Removing a half-made file lets the next call try again instead of finding it and
            // returning.
            if (!created) context.deleteDatabase(DB_NAME);
        }
    }

    private String read_asset(String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The script is decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void openDataBase() throws IOException {
        try {
            // Read-only, because the brands are only queried.
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            throw new IOException("unable to open " + DB_NAME, e);
        }
    }

    /**
     * The brand of that id, or null when there is none.
     */
    public Brand get_app_brand(int id) {
        // The brand table comes from the asset script.
        Cursor cursor = database.rawQuery("SELECT id, name FROM brand WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? new Brand(cursor.getInt(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }
}
