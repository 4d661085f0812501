/*
 * Controls one video tile inside a shared parent container: it owns a surface renderer, shows the
 * member's name, an optional avatar cover and a pen icon, and switches the tile between normal and
 * full size on click. Callers set the account and the close, cover and portrait flags, then call
 * refresh to re-attach the renderer and update visibility. Each tile's layout carries its
 * StageWindow as its tag, which lets a tile going full size find its siblings through the shared
 * root and force them closed and hidden until it shrinks again.
 */
package com.torritix.beethoven.whiteboard.room.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torritix.beethoven.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.ui.SizeUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class StageWindow implements View.OnClickListener {

    private static final String TAG = StageWindow.class.getSimpleName();

    /**
     * Lets the owner intercept a tile click; returning true stops the built-in size toggle, and
     * index is the tile's position within root.
     */
    public interface OnClickListener {
        boolean onClick(View view, int index);
    }

    private static final int DEFAULT_AVATAR_RES_ID = R.drawable.avatar_def;
    // 参数
    private ViewGroup layout;
    private AVChatSurfaceViewRenderer render;
    private Context context;

    // 状态
    private String account;
    /**
     * Starts true, so refresh attaches no renderer until setClose(false) is called.
     */
    private boolean isClose = true;
    /**
     * Set by a full-size sibling; outside cover mode it hides this tile, and it also blocks this
     * tile's own size toggle.
     */
    private boolean forceClose = false;
    private boolean isMax = false;
    private boolean needCover;
    private boolean needPortrait;

    // 暂存
    private int right;
    /**
     * Together with right, holds the margins captured when going full size, reapplied when the
     * tile shrinks.
     */
    private int top;
    /**
     * Shared parent of all tiles; each of its children must be a layout tagged with a StageWindow,
     * since onClick casts their tags.
     */
    private ViewGroup root;

    // view
    private TextView nameArea;
    private TextView coverName;
    private ViewGroup cover;
    private OnClickListener listener;
    private ImageView penOnIcon;

    public StageWindow(ViewGroup layout, ViewGroup root, Context context, OnClickListener listener) {
        this.root = root;
        this.layout = layout;
        this.context = context;
        this.render = new AVChatSurfaceViewRenderer(context);
        this.cover = layout.findViewById(R.id.layout_cover);
        this.coverName = cover.findViewById(R.id.tv_name_cover);
        this.nameArea = layout.findViewById(R.id.tv_name);
        this.penOnIcon = layout.findViewById(R.id.icon_pen_on);
        this.listener = listener;
        this.layout.setOnClickListener(this);
        // The tag is how a sibling's onClick reaches this object to force it closed.
        this.layout.setTag(this);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
        // Reads cached user info synchronously; while it is absent, both labels show the loading
        // text until the remote fetch answers.
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
        String name = user == null ?
                context.getResources().getString(R.string.loading) :
                user.getName();
        coverName.setText(name);
        nameArea.setText(name);

        // 没有获取到则异步获取
        if (user == null) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallback<NimUserInfo>() {
                @Override
                public void onSuccess(NimUserInfo user) {
                    // A successful fetch that still returns no user shows the unknown-name text.
                    String name = user == null ?
                            context.getResources().getString(R.string.name_unknown) :
                            user.getName();
                    coverName.setText(name);
                    nameArea.setText(name);
                }

                @Override
                public void onFailed(int code) {
                    // Only code 408 produces a network-unavailable toast; every other code is just
                    // logged, leaving the loading text in place.
                    if (code == 408) {
                        CommonToast.show(R.string.network_is_not_available);
                    } else {
                        LogUtil.e(TAG, "异步获取用户信息失败:" + code);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    LogUtil.e(TAG, "on exception:" + exception.getMessage());
                }

            });
        }
    }

    public AVChatSurfaceViewRenderer getRender() {
        return render;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    public boolean isClose() {
        return isClose;
    }

    public boolean isMax(){
        return  isMax;
    }

    public void setForceClose(boolean forceClose) {
        this.forceClose = forceClose;
    }

    public void setNeedCover(boolean needCover) {
        this.needCover = needCover;
    }

    public void setNeedPortrait(boolean needPortrait) {
        this.needPortrait = needPortrait;
    }

    public void refresh() {
        try {
            // Detaching first lets the same renderer be added again below, since Android rejects
            // adding a view that already has a parent.
            if (render.getParent() != null) {
                ((ViewGroup) render.getParent()).removeView(render);
            }

            // 判断需不需要展示覆盖层
            if (needCover) {
                // 需要展示头像
                if (needPortrait && cover.getChildCount() == 2) {
                    // With a portrait wanted and exactly two children in the cover, those children
                    // are replaced by one avatar image, so later refreshes skip this step.
                    cover.removeAllViews();
                    loadPortrait();
                }
                // In cover mode the layout's own visibility is left unchanged, and the cover shows
                // only while the video is closed.
                cover.setVisibility(isClose ? View.VISIBLE : View.GONE);
            } else {
                cover.setVisibility(View.GONE);
                // Outside cover mode the whole tile hides when it is closed or forced closed by a
                // full-size sibling.
                layout.setVisibility(isClose || forceClose ? View.GONE : View.VISIBLE);
            }

            if (!isClose) {
                // Index 0 makes the renderer the first child, ahead of the name, icon and cover
                // views.
                layout.addView(render, 0);
                render.setZOrderMediaOverlay(true);
                render.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure here is only printed, leaving the tile in whatever state it had reached.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A listener returning true consumes the click; with no listener, or when it returns
        // false, the built-in toggle runs.
        if(listener == null || !listener.onClick(v, root.indexOfChild(layout))) {
            // 点击区域有效性判断
            if (!TextUtils.isEmpty(account) && !isClose && !forceClose) {
                // Only a tile with an account that is neither closed nor forced closed toggles,
                // and each such click flips between full size and width_video by height_video.
                isMax = !isMax;
                // 修改所在父容器的大小
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                // A maximized tile fills its parent.
                layoutParams.width = isMax ? RelativeLayout.LayoutParams.MATCH_PARENT : context.getResources().getDimensionPixelOffset(R.dimen.width_video);
                layoutParams.height = isMax ? RelativeLayout.LayoutParams.MATCH_PARENT : context.getResources().getDimensionPixelOffset(R.dimen.height_video);
                // Margins are captured only on the way to full size: margins right 20 and top 40
                // are saved, set to 0, then restored as (0, 40, 20, 0), so the left and bottom
                // margins end at 0 either way.
                right = isMax ? layoutParams.rightMargin : right;
                top = isMax ? layoutParams.topMargin : top;
                layoutParams.setMargins(0, isMax ? 0 : top, isMax ? 0 : right, 0);
                layout.setLayoutParams(layoutParams);

                // 修改layout的内边距
                int size = Math.round(isMax ? 0 : SizeUtil.getDIPSize(1));
                // A normal tile gets a uniform padding of SizeUtil.getDIPSize(1), rounded; full
                // size uses none.
                layout.setPadding(size, size, size, size);

                // 修改父容器的属性
                layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                // On shrinking, root is anchored to the right of layout_left again; at full size
                // -1 is passed in place of that view id.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, isMax ? -1 : R.id.layout_left);
                root.setLayoutParams(layoutParams);

                // 控制其他的显示
                for (int i = 0; i < root.getChildCount(); i++) {
                    // Every other tile is forced closed while this one is full size and released
                    // when it shrinks.
                    if (layout != root.getChildAt(i)) {
                        ViewGroup child = (ViewGroup) root.getChildAt(i);
                        ((StageWindow) child.getTag()).setForceClose(isMax);
                        // 防止第一次层级没有初始化
                        if (child.getChildAt(0) != null) {
                            // Reached only when the sibling already has a first child; otherwise
                            // only its force-close flag changes.
                            child.getChildAt(0).setVisibility(isMax ? View.GONE : View.VISIBLE);
                            child.setVisibility(isMax ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    public ViewGroup getLayout() {
        return layout;
    }

    public void toggleIcon(boolean flag) {
        penOnIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        // Refresh re-attaches the renderer and reapplies visibility after the icon changes.
        refresh();
    }

    public void destroy() {
        // Detaches this tile's layout from the shared root.
        root.removeView(layout);
    }

    private void loadPortrait() {
        // The portrait is a square whose side is the width_video dimension, truncated to int.
        int size = (int) context.getResources().getDimension(R.dimen.width_video);
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        image.setBackgroundColor(context.getResources().getColor(R.color.color_bg_portrait));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.addView(image);
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        // Without cached user info the avatar is null, and the error image, the default avatar, is
        // shown.
        doLoadImage(image, userInfo != null ? userInfo.getAvatar() : null, size);
    }

    private void doLoadImage(ImageView view, String avatar, int size) {
        // Loads through the NimUIKit context as a bitmap, center-cropped and resized to size by
        // size, with the default avatar as both placeholder and error image.
        Glide.with(NimUIKit.getContext())
                .asBitmap()
                .load(avatar)
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .placeholder(DEFAULT_AVATAR_RES_ID)
                                .error(DEFAULT_AVATAR_RES_ID)
                                .override(size, size)
                )
                .into(view);
    }
}
