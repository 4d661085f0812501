/* Stand-in for the NIM UIKit's ImageUtil: scaled copies of picked images (named by their MD5, in
 * the temp folder) and their thumbnails. */
package com.netease.nim.uikit.common.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /** Longest side of a scaled image. */
    private static final int MAX_SIDE = 1280;
    /** Longest side of a thumbnail. */
    private static final int THUMB_MAX_SIDE = 320;

    /**
     * A copy of the image with its longest side at most 1280 px, encoded as mimeType (JPEG unless
     * "image/png"), written to the temp folder as &lt;md5 of the bytes&gt;.jpg|png. Null when the
     * file is not a readable image.
     */
    public static File getScaledImageFileWithMD5(File imageFile, String mimeType) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        Bitmap bitmap = decodeScaled(imageFile.getAbsolutePath(), MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        boolean png = "image/png".equals(mimeType);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, bytes);
        bitmap.recycle();
        byte[] data = bytes.toByteArray();
        File out = new File(StorageUtil.getWritePath(MD5.getMD5(data) + (png ? ".png" : ".jpg"), StorageType.TYPE_TEMP));
        return write(data, out) ? out : null;
    }

    /**
     * Writes a thumbnail (longest side at most 320 px, JPEG) of the image into the thumbnail
     * folder under the image's file name; returns it, or null on failure.
     */
    public static File makeThumbnail(Context context, File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        Bitmap bitmap = decodeScaled(imageFile.getAbsolutePath(), THUMB_MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        bitmap.recycle();
        File out = new File(StorageUtil.getWritePath(imageFile.getName(), StorageType.TYPE_THUMB_IMAGE));
        return write(bytes.toByteArray(), out) ? out : null;
    }

    /**
     * Decodes the image so that its longest side is at most maxSide (sampled, then scaled).
     */
    public static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / (float) longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean write(byte[] data, File out) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            stream.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot write " + out, e);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
