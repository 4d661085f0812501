/*
 * Asks the server for the current version and, unless the reply says no upgrade is needed, shows a
 * dialog that leads to downloading a new APK. The download runs only after storage read and write
 * permissions are granted and shows a horizontal progress dialog while it runs. On completion the
 * file is handed to the system package installer. Every ending of the download flow (finished,
 * failed or permission denied) finishes the hosting screen, so the context given to the
 * constructor must be an Activity.
 */
package com.torritix.beethoven.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.constant.UpgradeType;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.SystemService;
import com.torritix.beethoven.tasks.AsyncDownloadTask;
import com.torritix.beethoven.tasks.listeners.AsyncDownloadListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.media.picker.model.GenericFileProvider;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UpgradeHelper {

    /**
     * Used for dialogs, strings and starting the installer, and cast to Activity when the download
     * flow ends.
     */
    private Context context;

    public UpgradeHelper(Context context) {
        this.context = context;
    }

    public void checkVersion() {
        SystemService.checkVersion(new HttpRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.i("UpgradeHelper", "version: " + result);
                Gson gson = new Gson();
                // The reply body is read as a flat JSON object of string values, and only the
                // "type" and "downloadUrl" keys are used.
                Map<String, String> versionResult = gson.fromJson((String) result, new TypeToken<Map<String, String>>() {
                }.getType());
                final String type = versionResult.get("type");
                final String downloadUrl = versionResult.get("downloadUrl");

                // A missing "type" key gives null, which is neither NO nor MUST, so it falls
                // through to the optional dialog.
                if (!UpgradeType.NO.name().equals(type)) {
                    if (UpgradeType.MUST.name().equals(type)) {
                        // Mandatory upgrade: a single-button dialog created with cancelable false,
                        // so the only way out is to start the download.
                        EasyAlertDialogHelper.showOneButtonDiolag(context, context.getString(R.string.new_version_title),
                                context.getString(R.string.new_version_content_necessary),
                                context.getString(R.string.ok), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownload(downloadUrl, StorageUtil.getWritePath("bdf.apk", StorageType.TYPE_APK));
                                    }
                                });
                    } else {
                        // Optional upgrade: cancelling does nothing and leaves the app running on
                        // its current version.
                        EasyAlertDialogHelper.createOkCancelDiolag(context,
                                context.getString(R.string.new_version_title),
                                context.getString(R.string.new_version_content_need),
                                context.getString(R.string.ok), context.getString(R.string.cancel),
                                false,
                                new EasyAlertDialogHelper.OnDialogActionListener() {

                                    @Override
                                    public void doCancelAction() {
                                    }

                                    @Override
                                    public void doOkAction() {
                                        startDownload(downloadUrl, StorageUtil.getWritePath("bdf.apk", StorageType.TYPE_APK));
                                    }
                                }).show();
                    }
                }
            }

            @Override
            public void onFail(VolleyError error) {
                Log.e("UpgradeHelper", "checkVersion fail: ", error);
            }
        });
    }

    /**
     * params[0] is the download URL and params[1] the local target path. The whole array is passed
     * on to the download task, and onFinished reads params[1] back to locate the file.
     */
    private void startDownload(final String... params) {
        // The permission request goes through the UI kit's application-level context, not the
        // helper's own context.
        Acp.getInstance(NimUIKit.getContext()).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        new AsyncDownloadTask(new AsyncDownloadListener() {
                            // Created in onStarted and used by the later callbacks, so they rely
                            // on onStarted having run first.
                            ProgressDialog dialog;

                            @Override
                            public void onStarted() {
                                dialog = new ProgressDialog(context, R.style.progress_dialog_style);
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View v = inflater.inflate(R.layout.nim_easy_alert_dialog_title, null);
                                ((TextView) v.findViewById(R.id.easy_dialog_title_text_view)).setText(R.string.download_title);
                                dialog.setCustomTitle(v);
                                dialog.setMessage(context.getString(R.string.download_content));
                                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                dialog.setProgress(30);
                                dialog.setMax(100);
                                // Not cancelable, so the user cannot leave the progress screen
                                // while the download runs.
                                dialog.setCancelable(false);
                                dialog.show();
                            }

                            @Override
                            public void onProgressChanged(int progress) {
                                dialog.setProgress(progress);
                            }

                            @Override
                            public void onFinished() {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The read-URI grant lets the installer open the content URI built
                                // below on newer platform versions.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                File file = new File(params[1]);
                                Uri uri = Uri.fromFile(file);
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    uri = GenericFileProvider.getUriForFile(context, context.getPackageName() + ".generic.file.provider", file);
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                // The Android package MIME type routes the intent to the package
                                // installer.
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                // The installer is started first, and then the current screen is
                                // finished.
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            }

                            @Override
                            public void onFailure() {
                                dialog.dismiss();
                                // After the toast the screen closes, and no retry is offered.
                                CommonToast.showLong(R.string.download_fail_simple_msg);
                                ((Activity) context).finish();
                            }
                        }).execute(params);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // Denying either permission ends the flow the same way as a failed
                        // download.
                        CommonToast.showLong(R.string.download_fail_simple_msg);
                        ((Activity) context).finish();
                    }
                });
    }
}
