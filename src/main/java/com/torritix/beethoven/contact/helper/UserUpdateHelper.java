/*
 * Updates the signed-in user's profile on the app server and then reloads the user's info from the
 * remote source. A progress dialog covers each request. setAvatar first uploads the image file,
 * then submits its URL through updateProfile, so an avatar change shows two progress dialogs one
 * after the other.
 */
package com.torritix.beethoven.contact.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.UserService;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料：提交到服务端后重新获取云信用户资料，资料的观察者随之刷新界面
 */
public class UserUpdateHelper {

    public static void updateProfile(final Activity activity, JSONObject params, final HttpRequestCallback callback) {
        DialogMaker.showProgressDialog(activity, activity.getString(R.string.submiting), false);
        UserService.setProfile(params, new HttpRequestCallback() {
            @Override
            public void onSuccess(Object response) {
                // The dialog is dismissed before the callbacks, on success and on failure alike.
                DialogMaker.dismissProgressDialog();
                // The null callback means nothing waits on this refresh. Observers of user info
                // pick up the new profile.
                NimUserInfoCache.getInstance().getUserInfoFromRemote(NimUIKit.getAccount(), null);
                // callback may be null, as setAvatar passes.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFail(VolleyError error) {
                DialogMaker.dismissProgressDialog();
                // -1 stands in for a failure that has no HTTP response, such as a timeout.
                CommonToast.show(activity.getString(R.string.update_profile_fail,
                        error.networkResponse != null ? error.networkResponse.statusCode : -1));
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 头像先上传，得到地址后作为资料的 avatar 提交
     */
    public static void setAvatar(final Activity activity, String path) {
        File file = new File(path);
        // A missing file returns silently, with no dialog or message.
        if (!file.exists()) {
            return;
        }
        DialogMaker.showProgressDialog(activity, activity.getString(R.string.submiting), false);
        // The file is uploaded as image/jpeg whatever its real format.
        NIMClient.getService(NosService.class).upload(file, "image/jpeg").setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {
                // This dialog is dismissed before updateProfile shows its own.
                DialogMaker.dismissProgressDialog();
                // The URL is submitted only when the code is 200 and the URL is non-empty.
                // Otherwise the code is shown in a toast.
                if (code == 200 && !TextUtils.isEmpty(url)) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("avatar", url);
                        // With no callback, the only result the user sees is updateProfile's toast
                        // or dialog.
                        updateProfile(activity, params, null);
                    } catch (JSONException e) {
                        // A JSON error is only printed, and the profile is left unchanged.
                        e.printStackTrace();
                    }
                } else {
                    CommonToast.show(activity.getString(R.string.update_profile_fail, code));
                }
            }
        });
    }
}
