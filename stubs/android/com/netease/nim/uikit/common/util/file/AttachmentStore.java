/* Stand-in for the NIM UIKit's AttachmentStore: file removal for picked attachments. */
package com.netease.nim.uikit.common.util.file;

import android.text.TextUtils;

import java.io.File;

public class AttachmentStore {

    /**
     * Deletes the file; true when it is gone afterwards.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
