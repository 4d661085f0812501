/* Stand-in for the NIM UIKit's StorageUtil: the StorageType folders under the app's external
 * files dir (internal files dir when no external storage), created on demand. */
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;
import android.os.Environment;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.File;

public class StorageUtil {

    public static boolean isExternalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder of the type, as an absolute path ending with "/".
     */
    public static String getDirectoryByDirType(StorageType type) {
        File dir = new File(getRoot(), type.getStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The path fileName gets in the folder of the type (the folder is created, the file is not).
     */
    public static String getWritePath(String fileName, StorageType type) {
        return getDirectoryByDirType(type) + fileName;
    }

    private static File getRoot() {
        Context context = NimUIKit.getContext();
        File root = null;
        if (isExternalStorageExist()) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }
}
