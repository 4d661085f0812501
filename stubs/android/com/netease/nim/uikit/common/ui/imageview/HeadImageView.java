/* Stand-in for the NIM UIKit's HeadImageView: an ImageView that shows a user's avatar (from the
 * user-info cache, fetched when missing) with Glide, or a default avatar. */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class HeadImageView extends ImageView {
    private static final int DEFAULT_AVATAR_RES_ID = R.drawable.nim_avatar_default;

    private String account;

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the account's avatar. When the profile is not cached yet, the default avatar shows
     * until the profile has been fetched.
     */
    public void loadBuddyAvatar(final String account) {
        this.account = account;
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        if (user != null || TextUtils.isEmpty(account)) {
            loadAvatar(user == null ? null : user.getAvatar());
            return;
        }
        loadAvatar(null);
        NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallback<NimUserInfo>() {
            @Override
            public void onSuccess(NimUserInfo result) {
                // the view may have been rebound to someone else meanwhile
                if (result != null && account.equals(HeadImageView.this.account)) {
                    loadAvatar(result.getAvatar());
                }
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    private void loadAvatar(String url) {
        Context appContext = getContext().getApplicationContext();
        if (TextUtils.isEmpty(url)) {
            Glide.with(appContext).clear(this);
            setImageResource(DEFAULT_AVATAR_RES_ID);
            return;
        }
        Glide.with(appContext)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(DEFAULT_AVATAR_RES_ID)
                        .error(DEFAULT_AVATAR_RES_ID))
                .into(this);
    }
}
