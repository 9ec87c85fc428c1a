/*
 * Locates and creates the app's folders on primary external storage and in internal files storage,
 * copies and moves files, measures free space and scans the mount table for removable volumes.
 * Most folder getters share one pattern: build a path under the storage root and Utils.AppName,
 * return null unless external storage is mounted, otherwise create the folder when absent and
 * return it. The internal-storage helpers read Utils.context, so it must be set before they run.
 * The two mount scans run the same shell command and filter; one collects every match, the other
 * returns the first.
 */
package talbevan.com.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class FileUtils {


    public static File getFolderRootRecord_old() {
        String folder_root_record = Environment.getExternalStorageDirectory().getPath() + "/" + Utils.AppName
                + "/Record";

        if (isSDMounted()) {

            File folder_root_record_File = new File(folder_root_record);
            if (!folder_root_record_File.exists()) {
                folder_root_record_File.mkdirs();
                // The call that creates the Record folder returns null; only a later call, once it
                // exists, returns it.
                return null;
            } else
                return folder_root_record_File;

        } else {
            Utils.Log("getFolderRootRecord_old", "null");
            return null;
        }

    }

    public static File getFolderRootRecord(int type) {
        // Type 0 selects the older Record folder with its null-on-create rule; any other value
        // uses Videos.
        if (type == 0)
            return getFolderRootRecord_old();
        String folder_root_record;

        if (isSDMounted()) {
            folder_root_record = Environment.getExternalStorageDirectory().getPath() + "/" + Utils.AppName
                    + "/Videos";
            File folder_root_record_File = new File(folder_root_record);
            if (!folder_root_record_File.exists()) {
                folder_root_record_File.mkdirs();
            }
            Utils.Log("folder_root_record", " !null");
            return folder_root_record_File;
        } else {
            Utils.Log("folder_root_record", "null");
            return null;
        }

    }

    public static File getFolderThumbVideos() {
        String folder_thumb = Environment.getExternalStorageDirectory().getPath() + "/" + Utils.AppName
                + "/ThumbVideos";

        if (isSDMounted()) {

            File folder_videos = new File(folder_thumb);
            if (!folder_videos.exists()) {
                folder_videos.mkdirs();
            }
            return folder_videos;
        } else {
            return null;
        }

    }

    public static String getFolderSave() {
        String folder_save = Environment.getExternalStorageDirectory().getPath() + "/" + Utils.AppName
                + "/SaveImages";

        if (isSDMounted()) {

            File folder_save_File = new File(folder_save);
            if (!folder_save_File.exists()) {
                folder_save_File.mkdirs();
            }

            return folder_save_File.getAbsolutePath();
        } else
            return null;
    }

    public static String getFolderSaveImages_by_motion_detect(String folder) {
        // The folder name comes from the caller unchecked, so a value containing / creates nested
        // folders.
        String folder_save = Environment.getExternalStorageDirectory().getPath() + "/" + Utils.AppName
                + "/Motion Detect" + "/" + folder;

        if (isSDMounted()) {

            File folder_save_File = new File(folder_save);
            if (!folder_save_File.exists()) {
                folder_save_File.mkdirs();
            }

            return folder_save_File.getAbsolutePath();
        } else
            return null;
    }

    public static String getAppFolder() {
        String folder_app_name = Environment.getExternalStorageDirectory().getPath() + "/" + Utils.AppName;

        if (isSDMounted()) {

            File folder_save_File = new File(folder_app_name);
            if (!folder_save_File.exists()) {
                folder_save_File.mkdirs();
            }
            return folder_save_File.getAbsolutePath();
        } else {
            return null;
        }

    }

    public static String get_thumb_folder() {
        String thumb_folder = Utils.context.getFilesDir().getAbsolutePath() + "/thumb";
        File file = new File(thumb_folder);
        if (!file.exists()) {
            // mkdir makes one level only, which suffices because getFilesDir yields an existing
            // directory; the path is returned even when the folder could not be made.
            file.mkdir();
        }
        return thumb_folder;
    }

    /**
     * Path only; nothing checks or creates the file.
     */
    public static String get_file_data_backup() {
        return Utils.context.getFilesDir().getAbsolutePath() + "/data.json";
    }

    public static String get_file_data_backup_local() {
        return Utils.context.getFilesDir().getAbsolutePath() + "/data_backup.json";
    }

    public static boolean copyFile(File soure, File dest) {
        BufferedInputStream src = null;
        BufferedOutputStream dst = null;
        try {
            src = new BufferedInputStream(new FileInputStream(soure));
            // false truncates an existing dest rather than appending; data moves in 1 KB chunks.
            dst = new BufferedOutputStream(new FileOutputStream(dest, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = src.read(buf)) != -1) {
                dst.write(buf, 0, len);
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (IOException e) {
                // A failure while closing also reports false, even after every byte was copied.
                return false;
            }
        }
        return true;
    }

    /**
     * Takes ownership of src: the finally block closes it whatever the outcome.
     */
    public static boolean copyFile(InputStream src, File dest) {
        BufferedOutputStream dst = null;
        try {

            dst = new BufferedOutputStream(new FileOutputStream(dest, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = src.read(buf)) != -1) {
                dst.write(buf, 0, len);
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean moveFile(File src, File dest) {
        if (!copyFile(src, dest)) {
            return false;
        }
        // If deletion fails the method returns false but dest keeps the full copy, so both files
        // exist.
        return src.delete();
    }

    public static boolean isSDMounted() {
        // Read-only mounts report a different state, so they count as not mounted.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

    }

    public void createFolder(String path) {
        // Relative and absolute input both land under the storage root: "a/b" and "/a/b" both
        // become root + "/a/b".
        String fullPath = sanitizePath(path);
        File folder = new File(fullPath);
        folder.mkdirs();
    }

    private String sanitizePath(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }


    /**
     * @return in mb
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        // Before API 18 only the int getters exist; later the long getters keep large volumes from
        // overflowing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        // Bytes divided by 1048576 give whole mebibytes, truncated: 262144 free blocks of 4096
        // bytes are 1073741824 bytes, so 1024.
        return (long) (blockSize * availableBlocks / 1048576.0f);
    }

    public static String[] paths_external_storage() {
        File f_mnt = new File("/mnt/");
        if (f_mnt.isDirectory()) {
            // list yields bare entry names, not full paths, and null means /mnt is absent or not a
            // directory.
            return f_mnt.list();
        } else
            return null;
    }


    public static String Creat_name_file_data_export() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; fields are not zero-padded, so minute 7
        // appears as 7m.
        return "data_" + (cal.get(Calendar.MONTH) + 1) + "_" +
                cal.get(Calendar.DAY_OF_MONTH) + "_" +
                cal.get(Calendar.YEAR) + "_" +
                cal.get(Calendar.HOUR_OF_DAY) + "h" +
                cal.get(Calendar.MINUTE) + "m" +
                cal.get(Calendar.SECOND) + "s";
    }

    public static HashSet<String> getExternalMounts() {

        final HashSet<String> out = new HashSet<String>();

        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";

        StringBuilder s = new StringBuilder();

        try {
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            // Output is read only after the command exits. Any exception is printed and scanning
            // goes on over whatever text was read, so no output gives an empty set.
            process.waitFor();

            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];

            int read;
            while ((read = is.read(buffer)) != -1) {
                // Bytes are decoded with the platform default charset.
                s.append(new String(buffer, 0, read));
            }
            is.close();

        } catch (final Exception e) {
            e.printStackTrace();
        }

        final String[] lines = s.toString().split("\n");

        for (String line : lines) {
            // Lines naming asec, in any case, are skipped; the rest must mention vold, one of the
            // listed file systems and then rw, ignoring case.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    for (String part : line.split(" ")) {
                        // Every token starting with / and not naming vold is kept, so a line
                        // "/dev/block/vold/179:1 /mnt/media_rw/ext vfat rw" contributes only
                        // "/mnt/media_rw/ext"; the set drops duplicates across lines.
                        if (part.startsWith("/")
                                && !part.toLowerCase(Locale.US).contains("vold")) {

                            out.add(part);
                        }
                    }
                }
            }
        }
        return out;
    }

    public static String getExternalStoregrate() {

        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";

        StringBuilder s = new StringBuilder();

        try {
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            process.waitFor();

            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];

            int read;
            while ((read = is.read(buffer)) != -1) {
                s.append(new String(buffer, 0, read));
            }
            is.close();

        } catch (final Exception e) {
            e.printStackTrace();
        }

        final String[] lines = s.toString().split("\n");

        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    for (String part : line.split(" ")) {
                        if (part.startsWith("/")
                                && !part.toLowerCase(Locale.US).contains("vold")) {

                            // Returns the first token that passes the same rules as
                            // getExternalMounts; with no match, the primary external storage path
                            // is the fallback.
                            return part;
                        }
                    }
                }
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}
