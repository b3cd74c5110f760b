/*
 * Resolves where the app reads and writes its media files across app-private internal storage, a
 * removable SD card, public external Music storage and two older layouts, all chosen by
 * Define.StorageType. Removable storage is found by scanning the app's external Movies directories
 * and taking the first one whose path does not contain "emulated"; isExistedSDCard, getSDCardDir
 * and getSDCardDirOld each repeat this scan. getFile, getFileName and getFreeSpace switch on the
 * same storage types, so a new type needs a case in each. getAudioContentUri maps a file path to a
 * MediaStore audio URI, and isPhoneRooted probes for the su binary.
 */
package com.teltezo.treadmilltrails.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.teltezo.treadmilltrails.global.Define;

import java.io.File;

public class StorageHelper {
    /**
     * Reports true only when primary external storage is mounted, a non-"emulated" Movies
     * directory exists, and that directory's own volume also reports mounted.
     */
    public static boolean isExistedSDCard(Context context) {
        boolean extStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        File externalMedia = null;
        boolean extMediaAvailable = false;

        // Null entries are skipped because a volume that is not available shows up as null in this
        // array.
        File[] files = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_MOVIES);
        for (File file : files) {
            if (file == null)
                continue;
            if (!file.getAbsolutePath().contains("emulated")) {
                externalMedia = file;
                extMediaAvailable = true;
                break;
            }
        }

        boolean sdAvailable;
        try {
            // The per-path state query can throw for paths it does not recognise, so any exception
            // counts as not available.
            sdAvailable = (externalMedia != null) ? Environment.getExternalStorageState(externalMedia).equals(Environment.MEDIA_MOUNTED) : false;
        } catch (Exception e) {
            sdAvailable = false;
        }

        if (extStorageAvailable && extMediaAvailable && sdAvailable)
            return true;
        return false;
    }

    /**
     * Returns free bytes as block size times available blocks, e.g. 4096-byte blocks with 1000
     * available give 4,096,000; SDCARD gives 0 when no removable directory is found.
     */
    public static double getFreeSpace(Context context, Define.StorageType storageType) {
        StatFs statFs = null;
        switch (storageType) {
            case INTERNAL_MEMORY:
                statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                break;

            case SDCARD:
                String sdCardDir = getSDCardDir(context);
                if (sdCardDir == null)
                    return 0;
                statFs = new StatFs(sdCardDir);
                break;

            case PUBLIC_EXTERNAL_STORAGE:
                statFs = new StatFs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
                break;
        }

        // Only the three switch cases above assign statFs, so the older storage types are not
        // handled here.
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }

    /**
     * Returns the app's Movies directory on the first non-"emulated" volume, creating it if
     * needed, or null when there is no such volume.
     */
    public static String getSDCardDir(Context context) {
        File[] files = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_MOVIES);
        File existedSDcard = null;
        for (File file : files) {
            if (file != null && !file.getAbsolutePath().contains("emulated")) {
                existedSDcard = file;
                break;
            }
        }

        if (existedSDcard == null)
            return null;

        // mkdirs also returns false when the directory already exists, so this log line does not
        // by itself mean the directory is missing.
        if (!existedSDcard.mkdirs())
            Log.e(context.toString(), "Failed to create directory");
        return existedSDcard.getAbsolutePath();
    }
    /**
     * Locates the same removable volume as getSDCardDir, but returns a "TT Movies" folder two
     * levels above the app's Movies directory, so a path ending in files/Movies becomes the
     * package folder plus "/TT Movies".
     */
    public static String getSDCardDirOld(Context context) {
        File[] files = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_MOVIES);

        File existedSDcard = null;
        for (File file : files) {
            if (file != null && !file.getAbsolutePath().contains("emulated")) {
                existedSDcard = file;
                break;
            }
        }
        if (existedSDcard == null)
            return null;

        File old = null;
        try{
            // Either getParentFile call can return null near a filesystem root, which the catch
            // turns into a null result.
            String path = existedSDcard.getParentFile().getParentFile().getAbsolutePath() + "/TT Movies";
            old = new File(path);
        }
        catch (Exception e){
            Log.e(context.toString(), e.getLocalizedMessage());
            return null;
        }

        if (!old.mkdirs())
            Log.e(context.toString(), "Failed to create directory");
        return old.getAbsolutePath();
    }

    /**
     * Builds a File for fileName under the storage type's base directory; SDCARD and SDCARD_OLD
     * return null when no removable volume is found.
     */
    public static File getFile(Context context, Define.StorageType storageType, String fileName) {
        File file = null;
        switch (storageType) {
            case INTERNAL_MEMORY:
                file = new File(context.getDir(Environment.DIRECTORY_MOVIES, Context.MODE_PRIVATE), fileName);
                break;

            case SDCARD:
                String sdCardDir = getSDCardDir(context);
                if (sdCardDir == null)
                    return null;
                file = new File(sdCardDir, fileName);
                break;

            case PUBLIC_EXTERNAL_STORAGE:
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(), fileName);
                break;

            case PUBLIC_EXTERNAL_STORAGE_OLD:
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MOVIES, fileName);
                break;

            case SDCARD_OLD:
                String sdCardDirOld = getSDCardDirOld(context);
                if (sdCardDirOld == null)
                    return null;
                file = new File(sdCardDirOld, fileName);
                break;
        }

        return file;
    }

    /**
     * Mirrors getFile but returns the path as a string, and for PUBLIC_EXTERNAL_STORAGE also
     * creates the public Music directory first.
     */
    public static String getFileName(Context context, Define.StorageType storageType, String fileName) {
        String filePath = null;
        switch (storageType) {

            case INTERNAL_MEMORY:
                filePath = context.getDir(Environment.DIRECTORY_MOVIES, Context.MODE_PRIVATE).getAbsolutePath() + "/" + fileName;
                break;
            case SDCARD:
                String sdCardDir = getSDCardDir(context);
                if (sdCardDir == null)
                    return null;
                filePath = sdCardDir + "/" + fileName;
                break;

            case PUBLIC_EXTERNAL_STORAGE:
                File pMusicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                if (pMusicDir == null)
                    return null;

                if (!pMusicDir.mkdirs())
                    Log.e(context.toString(), "Failed to create directory");
                filePath = pMusicDir.getAbsolutePath() + "/" + fileName;
                break;
            // The older public layout is built by hand as the primary external root plus the
            // Movies directory name, not through the public-directory call.
            case PUBLIC_EXTERNAL_STORAGE_OLD:
                File pDir = Environment.getExternalStorageDirectory();
                filePath = pDir.getAbsolutePath() + "/" + Environment.DIRECTORY_MOVIES + "/" + fileName;
                break;
            case SDCARD_OLD:
                String sdCardDirOld = getSDCardDirOld(context);
                if (sdCardDirOld == null)
                    return null;
                filePath = sdCardDirOld + "/" + fileName;
                break;

        }

        return filePath;
    }

    public static String getMusicDirectoryPath () {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        return file.getPath();
    }

    /**
     * Takes a full path, not a bare name, and checks it directly on the filesystem.
     */
    public static boolean isExisted(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Uses the same "emulated" path test as the volume scan, so any path without that word,
     * including a public one, is classed as SDCARD.
     */
    public static Define.StorageType getStorageType(String filePath) {
        if (filePath.contains("emulated")) {
            return Define.StorageType.INTERNAL_MEMORY;
        } else {
            return Define.StorageType.SDCARD;
        }
    }

    /**
     * Looks up a MediaStore audio row whose DATA column equals filePath; the cursor is closed by
     * try-with-resources on every path out.
     */
    public static Uri getAudioContentUri(Context context, String filePath) {
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{filePath}, null)) {

            // A matching row gives EXTERNAL_CONTENT_URI with its _ID appended, e.g. id 42 gives
            // that base URI followed by "/42".
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return Uri.withAppendedPath(baseUri, Integer.toString(id));
            } else if (!filePath.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        }
    }

    /**
     * Returns true when starting su succeeds and false when it throws; the started process is
     * destroyed in finally, so su is never left running.
     */
    public static boolean isPhoneRooted(){
        Process process = null;
        try
        {
            process = Runtime.getRuntime().exec("su");
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if(process != null){
                try{
                    process.destroy();
                }
                catch (Exception e){
                    Log.i("Treadmill Trails", e.getLocalizedMessage());
                }
            }
        }
        return true;
    }
}
