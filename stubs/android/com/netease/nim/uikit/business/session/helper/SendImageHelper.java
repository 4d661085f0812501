/* Stand-in for the NIM UIKit's SendImageHelper: turns the image PickImageActivity returned into a
 * scaled copy and hands it to the caller's Callback. */
package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;

public class SendImageHelper {

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    /**
     * Reads "file_path" from the picker's result, scales the image (the picked copy is removed)
     * and calls back with the scaled file; a toast and no callback when that fails.
     */
    public static void sendImageAfterSelfImagePicker(Context context, Intent data, Callback callback) {
        String path = data.getStringExtra(PickImageActivity.RESULT_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            CommonToast.showLong(R.string.picker_image_error);
            return;
        }
        File scaled = ImageUtil.getScaledImageFileWithMD5(new File(path), "image/jpeg");
        if (scaled == null) {
            CommonToast.showLong(R.string.picker_image_error);
            return;
        }
        ImageUtil.makeThumbnail(context, scaled);
        if (!scaled.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            AttachmentStore.delete(path);
        }
        callback.sendImage(scaled, false);
    }
}
