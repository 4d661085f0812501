/* Stand-in for the NIM UIKit's PickImageHelper: a "take photo / choose from album" dialog that
 * starts PickImageActivity for the caller's request code. */
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Context;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.util.UUID;

public class PickImageHelper {

    public static class PickImageOption {
        /** Title of the choice dialog; 0 for none. */
        public int titleResId = R.string.nim_choose_image;
        public boolean multiSelect = false;
        /** Crop to cropOutputImageWidth x cropOutputImageHeight. */
        public boolean crop = false;
        public int cropOutputImageWidth;
        public int cropOutputImageHeight;
        /** Where the picked image is written; a fresh file in the temp folder by default. */
        public String outputPath = StorageUtil.getWritePath(UUID.randomUUID().toString().replace("-", "") + ".jpg",
                StorageType.TYPE_TEMP);
    }

    /**
     * The result reaches the activity's onActivityResult(requestCode) with extras "file_path" and
     * "from_local".
     */
    public static void pickImage(final Context context, final int requestCode, final PickImageOption option) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(option.titleResId);
        dialog.addItem(context.getString(R.string.nim_take_photo), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                start(context, requestCode, PickImageActivity.FROM_CAMERA, option);
            }
        });
        dialog.addItem(context.getString(R.string.nim_choose_from_album), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                start(context, requestCode, PickImageActivity.FROM_LOCAL, option);
            }
        });
        dialog.show();
    }

    private static void start(Context context, int requestCode, int from, PickImageOption option) {
        PickImageActivity.start((Activity) context, requestCode, from, option.outputPath, option.multiSelect, 1,
                false, option.crop, option.cropOutputImageWidth, option.cropOutputImageHeight);
    }
}
