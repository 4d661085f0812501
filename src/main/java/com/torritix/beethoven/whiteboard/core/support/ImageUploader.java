/*
 * Sets up the shared storage SDK used to upload files and resolve their download URLs, and hashes
 * file contents. init builds the SDK configuration, taking the host from the bdf.storage.host
 * system property or a default. It also registers a signing callback that reads the logged-in
 * user's id and keys afresh on every call. uploadImage and getImageUrl delegate to the SDK
 * instance that init configured, so init is expected to run before them.
 */
package com.torritix.beethoven.whiteboard.core.support;

import android.util.Log;

import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.url.Server;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.net.SignHelper;
import com.torritix.beethoven.storage.sdk.InitCallback;
import com.torritix.beethoven.storage.sdk.StorageSDK;
import com.torritix.beethoven.storage.sdk.StorageSDKConfig;
import com.torritix.beethoven.storage.sdk.StorageSDKSignCallback;
import com.torritix.beethoven.storage.sdk.UploadCallback;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUploader {
    private static final String TAG = ImageUploader.class.getSimpleName();
    public static void init() {
        StorageSDKConfig sdkConfig = StorageSDKConfig.build();
        sdkConfig.host(System.getProperty("bdf.storage.host", "https://classroom.example/"));
        sdkConfig.platform("ANDROID");
        sdkConfig.system("TEACHING");
        sdkConfig.terminal(AppType.getType());
        sdkConfig.terminalVersion(Server.getVersionName(NimUIKit.getContext()));
        sdkConfig.tempDir(StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP));

        // Any exception during initialization is only printed, not rethrown. Success is reported
        // solely through the InitCallback log line.
        try {
			StorageSDK.init(sdkConfig, new StorageSDKSignCallback() {
				@Override
				public String getUserId() {
                    return String.valueOf(HttpRequestUtil.getInstance().getUserInfo().getId());
				}

				@Override
				public String getAccessKey() {
                    return HttpRequestUtil.getInstance().getUserInfo().getAccessKey();
				}

                @Override
                public String getAccessTimestamp() {
                    return System.currentTimeMillis() + "";
                }

                @Override
                public String getSignAlgorithm() {
                    return "HmacSHA256";
                }

                @Override
                public String getSign(String signTimestamp, String queryString) {

                    // the host part of the storage URL is signed
                    return SignHelper.getSignString(getUserId(),
                            getAccessKey(),
                            HttpRequestUtil.getInstance().getUserInfo().getSecretKey(),
                            "https://classroom.example/".split("/")[2],
                            queryString,
                            getSignAlgorithm(),
                            signTimestamp);
                }
			}, new InitCallback() {
                @Override
                public void success() {
                    Log.i(TAG, "上传下载SDK初始化完成！");
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

    public static void uploadImage(File file, String targetUrlPath, UploadCallback callback) {
        StorageSDK.instance().upload(file, targetUrlPath, callback);
    }

    public static String getImageUrl(String targetUrlPath) {
        return StorageSDK.instance().getDownloadUrl(targetUrlPath);
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns MD5.getMD5 of its contents.
     * A missing or unreadable file yields null instead of an exception.
     */
    public static String getFileMD5(File file){
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            return MD5.getMD5(bos.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
