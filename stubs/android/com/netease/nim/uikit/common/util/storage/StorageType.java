/* Stand-in for the (modified) NIM UIKit StorageType: the app's file folders, TYPE_APK included. */
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_LOG("log/"),
    TYPE_TEMP("temp/"),
    TYPE_APK("apk/"),
    TYPE_THUMB_IMAGE("thumb/");

    private final String storagePath;

    StorageType(String storagePath) {
        this.storagePath = storagePath;
    }

    /**
     * The folder's path below the storage root, ending with "/".
     */
    public String getStoragePath() {
        return storagePath;
    }
}
