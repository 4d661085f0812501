/* Stand-in for the NIM UIKit's PickImageActivity: asks the system for one image (gallery or
 * camera), copies it to the requested path (cropped and scaled when asked) and returns RESULT_OK
 * with extras "file_path" and "from_local". */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.media.picker.model.GenericFileProvider;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one image from the system gallery picker or the camera app, copies it to the output path
 * and returns that path. With crop, it cuts the largest centred region with the output's aspect
 * ratio on its own, without asking the user. The UIKit's PickImageActivity does this differently:
 * local photos are chosen in the kit's own album screen rather than the system picker.
 */
public class PickImageActivity extends Activity {
    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;

    public static final String RESULT_FILE_PATH = "file_path";
    public static final String RESULT_FROM_LOCAL = "from_local";

    private static final String TAG = "PickImageActivity";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_OUT_PATH = "out_path";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_OUT_X = "out_x";
    private static final String EXTRA_OUT_Y = "out_y";
    private static final String STATE_CAPTURE_PATH = "capture_path";
    private static final int REQUEST_SYSTEM_PICK = 1;

    private int from;
    private String outPath;
    private boolean crop;
    private int outX;
    private int outY;
    private String capturePath;

    /**
     * Only one image is picked (multiSelect/maxCount/isSupportOriginal do not change that).
     */
    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
                             int maxCount, boolean isSupportOriginal, boolean crop, int outX, int outY) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        intent.putExtra(EXTRA_CROP, crop);
        intent.putExtra(EXTRA_OUT_X, outX);
        intent.putExtra(EXTRA_OUT_Y, outY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        from = intent.getIntExtra(EXTRA_FROM, FROM_LOCAL);
        outPath = intent.getStringExtra(EXTRA_OUT_PATH);
        crop = intent.getBooleanExtra(EXTRA_CROP, false);
        outX = intent.getIntExtra(EXTRA_OUT_X, 0);
        outY = intent.getIntExtra(EXTRA_OUT_Y, 0);
        if (outPath == null) {
            outPath = StorageUtil.getWritePath(System.currentTimeMillis() + ".jpg", StorageType.TYPE_TEMP);
        }
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
            return;
        }
        try {
            if (from == FROM_CAMERA) {
                capturePath = StorageUtil.getWritePath("capture_" + System.currentTimeMillis() + ".jpg", StorageType.TYPE_TEMP);
                File captureFile = new File(capturePath);
                Uri uri = Build.VERSION.SDK_INT >= 24
                        ? GenericFileProvider.getUriForFile(this, getPackageName() + ".generic.file.provider", captureFile)
                        : Uri.fromFile(captureFile);
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(capture, REQUEST_SYSTEM_PICK);
            } else {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, REQUEST_SYSTEM_PICK);
            }
        } catch (ActivityNotFoundException e) {
            fail();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAPTURE_PATH, capturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        InputStream in = null;
        try {
            if (from == FROM_CAMERA) {
                in = new FileInputStream(capturePath);
            } else if (data != null && data.getData() != null) {
                in = getContentResolver().openInputStream(data.getData());
            }
            if (in == null || !save(in)) {
                fail();
                return;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot read the picked image", e);
            fail();
            return;
        } finally {
            close(in);
            if (capturePath != null) {
                new File(capturePath).delete();
            }
        }
        Intent result = new Intent();
        result.putExtra(RESULT_FILE_PATH, outPath);
        result.putExtra(RESULT_FROM_LOCAL, from == FROM_LOCAL);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Copies the image to outPath; with crop, as a centre crop scaled to outX x outY (JPEG).
     */
    private boolean save(InputStream in) throws IOException {
        File out = new File(outPath);
        if (out.getParentFile() != null && !out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        if (!crop || outX <= 0 || outY <= 0) {
            copy(in, out);
            return true;
        }
        File raw = new File(outPath + ".raw");
        copy(in, raw);
        try {
            Bitmap source = ImageUtil.decodeScaled(raw.getAbsolutePath(), Math.max(outX, outY) * 2);
            if (source == null) {
                return false;
            }
            // the largest centred part of the source with the output's aspect ratio
            int w = source.getWidth();
            int h = source.getHeight();
            int cropW = w;
            int cropH = (int) ((long) w * outY / outX);
            if (cropH > h) {
                cropH = h;
                cropW = (int) ((long) h * outX / outY);
            }
            int left = (w - cropW) / 2;
            int top = (h - cropH) / 2;
            Bitmap target = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
            new Canvas(target).drawBitmap(source, new Rect(left, top, left + cropW, top + cropH),
                    new Rect(0, 0, outX, outY), new Paint(Paint.FILTER_BITMAP_FLAG));
            source.recycle();
            OutputStream stream = new FileOutputStream(out);
            try {
                target.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
                target.recycle();
            }
            return true;
        } finally {
            raw.delete();
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        OutputStream stream = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                stream.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void fail() {
        CommonToast.show(R.string.picker_image_error);
        setResult(RESULT_CANCELED);
        finish();
    }
}
